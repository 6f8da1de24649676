/*
 * Supplies list rows for ChooserOption items, each row inflated from crop_selector and filled with
 * the option's icon and title. Rows are recycled through convertView. The list given to the
 * constructor is the same object the ArrayAdapter base reads, so both see the same items.
 */
package com.ralviza.chat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.system.menu.ChooserOption;

import java.util.ArrayList;

public class IconNameAdapter extends ArrayAdapter<ChooserOption> {

	private ArrayList<ChooserOption> items;
    private LayoutInflater inflater;
    
	public IconNameAdapter(Context context, ArrayList<ChooserOption> items) {
		super(context, R.layout.crop_selector, items);
		this.items = items;
        this.inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        // A recycled row is reused as is, and its icon and title are overwritten below for any
        // non-null item, so no earlier content stays visible.
        if (v == null) {
            v = inflater.inflate(R.layout.crop_selector, null);
        }

        // Items are read from the stored list rather than through getItem, so position must be a
        // valid index into that list.
        ChooserOption item = items.get(position);

        if (item != null) {
            ((ImageView) v.findViewById(R.id.iv_icon)).setImageDrawable(item.icon);
            ((TextView) v.findViewById(R.id.tv_name)).setText(item.title);
        } else {
            v = null;
        }

        return v;
    }
}
