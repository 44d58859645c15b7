/*
 * Adapts a list of BtDeviceList entries to rows that show each entry's name in the my_text_list
 * layout. getView reuses recycled row views through a tag-held ViewHolder, so findViewById runs
 * only when a row is first inflated.
 */
package com.fenlelia.desarrollo.arduinomultimeterfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlelia.desarrollo.arduinomultimeterfree.R;

import java.util.List;

public class MyAdapter extends ArrayAdapter<BtDeviceList> {


    private LayoutInflater mInflater;
    private List<BtDeviceList> deviceList;
    private SharedPreferences pref;

    /**
     * Keeps its own reference to the same list passed to the superclass, and getView reads rows
     * from it.
     */
    public MyAdapter(Context context, int resource, List<BtDeviceList> deviceList, LayoutInflater inflater) {
        super(context, resource, deviceList);
        this.deviceList = deviceList;
        this.mInflater = inflater;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BtDeviceList element = deviceList.get(position);
        ViewHolder holder;
        View v = convertView;
        // Whether the view is "viewed" for the first time or reviewed
        if (v == null) {
            v = mInflater.inflate(R.layout.my_text_list, null, false);
            holder = new ViewHolder();
            holder.name = v.findViewById(R.id.textList);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.name.setText(element.getName());

        return v;
    }

    /**
     * Caches the row's text view so a recycled row is not searched again.
     */
    private class ViewHolder {
        TextView name;
    }
}
