/*
 * Builds the rows of a navigation drawer list from a fixed array of strings, picking the layout
 * for each row by its position. Positions 0, 2 and 5 are title rows, position 4 is the
 * auto-connection row with a checkbox, and every other position uses the plain item layout. Row 0
 * also shows the earned points. Each row's views are found once, kept in a ViewHolder stored as
 * the row's tag, and reused when the list hands back a recycled row. The font and the preferences
 * file are loaded once in the constructor and shared by all rows.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;

public class DrawerAdapter extends ArrayAdapter<String> {

    private String[] itemList;
    private LayoutInflater mInflater;
    SharedPreferences pref;
    private Typeface font;

    public DrawerAdapter(Context context, int resource, String[] itemList, LayoutInflater mInflater) {
        super(context, resource, itemList);
        this.itemList = itemList;
        this.mInflater = mInflater;
        // The same preferences file supplies both the earned points for row 0 and the
        // auto-connection flag for row 4.
        pref = context.getSharedPreferences(Constants.MY_PREFERENCIAS, Context.MODE_PRIVATE);
        // The font is loaded from assets once here rather than on every getView call, and is
        // applied to every row.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Caveat-Regular.ttf");
    }

    // Rows are recycled only into rows of the same layout: titles, the auto-connection row, and
    // the rest.
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 2 gives type 0 (title), position 4 gives type 1 and position 7
        // gives type 2.
        return (position == 0 || position == 2 || position == 5) ? 0 : (position == 4 ? 1 : 2);
    }

    @Override
    public @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        ViewHolder holder;
        String item = itemList[position];

        if (convertView == null)
        {
            holder = new ViewHolder();

            // The layout is picked from the position only when a new row is inflated; a recycled
            // row keeps the layout it was built with.
            switch (position){
                case 0: {
                    convertView = mInflater.inflate(R.layout.drawer_list_item_title, null, false);
                    break;
                }
                case 2:
                case 5:
                    convertView = mInflater.inflate(R.layout.drawer_list_item_title, null, false);
                    break;

                case 4: {
                    convertView = mInflater.inflate(R.layout.drawer_list_item_auto_bluetooth, null, false);
                    holder.checkBox = convertView.findViewById(R.id.checkBox);
                    // The checkbox state is read only when this row is first inflated, and it
                    // defaults to checked when the key has never been stored.
                    holder.checkBox.setChecked(pref.getBoolean(Constants.AUTO_CONNECTION_CHECKED, true));
                    break;
                }

                default:
                    convertView = mInflater.inflate(R.layout.drawer_list_item, null, false);
                    break;
            }

            // The points views exist only in some layouts, so findViewById can return null here;
            // the null checks below depend on that.
            holder.textPuntos = convertView.findViewById(R.id.textViewPuntos);
            holder.layoutPuntos = convertView.findViewById(R.id.layoutPuntos);
            holder.item = convertView.findViewById(R.id.textViewItem);
            convertView.setTag(holder);

        }
        else
            holder = (ViewHolder) convertView.getTag();


        holder.item.setTypeface(font);
        if (holder.textPuntos !=null)
            holder.textPuntos.setTypeface(font);

        // Row 0 shows the stored point count, which is 0 when nothing is saved, instead of the
        // text from the array.
        if (position == 0){ // Mostrar segundo layout
            holder.layoutPuntos.setVisibility(View.VISIBLE);
            String points = String.valueOf(pref.getInt(Constants.MY_EARNED_POINTS, 0));
            holder.textPuntos.setText(points);
        }
        else{ // Mostrar primer layout
            if (holder.layoutPuntos!=null)
                holder.layoutPuntos.setVisibility(View.GONE);

            // Every other row shows the array string at its own index.
            holder.item.setText(item);
        }


        return convertView;
    }

    private class ViewHolder{
        TextView item, textPuntos;
        LinearLayout layoutPuntos;
        CheckBox checkBox;
    }
}
