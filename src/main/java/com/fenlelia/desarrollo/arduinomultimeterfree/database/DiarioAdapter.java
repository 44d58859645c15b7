/*
 * Binds each saved reading to a row of the list_content layout, showing its time, value and name
 * and giving the time and name the app's main font. Rows are recycled: a new row is inflated only
 * when the list offers none, and the views found in it are cached in a holder stored as the row's
 * tag.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.database;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;

import java.util.List;

public class DiarioAdapter extends ArrayAdapter<AdapterListItemClass> {
    private Typeface font_main;
    private LayoutInflater mInflater;
    private List<AdapterListItemClass> dayList;

    public DiarioAdapter(Context context, int resource, List<AdapterListItemClass> objects, LayoutInflater inflater) {
        super(context, resource, objects);
        this.dayList = objects;
        mInflater = inflater;
        // The font is read from assets once here and shared by every row, rather than loaded on
        // each bind.
        font_main = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_main));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final AdapterListItemClass content = dayList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_content, null, false);
            holder = new ViewHolder();
            holder.time = convertView.findViewById(R.id.textListTime);
            holder.value = convertView.findViewById(R.id.textListValue);
            holder.name = convertView.findViewById(R.id.textListName);
            convertView.setTag(holder);
        }else{
            // A recycled row carries a holder because each row inflated above gets one set as its
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null) {
            holder.time.setText(content.getTime());
            holder.value.setText(content.getValue());
            holder.name.setText(content.getName());
            holder.name.setTypeface(font_main);
            holder.time.setTypeface(font_main);
        }
        return convertView;
    }

    private class ViewHolder{
        TextView time, value, name;
    }
}
