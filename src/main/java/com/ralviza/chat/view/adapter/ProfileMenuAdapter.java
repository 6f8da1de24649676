/*
 * Draws a profile menu from ProfileItem entries and picks the row layout from each item's type.
 * Type 0 gives a title-only row, type 1 a title with an icon, and any other value a separator with
 * no data bound. The item list is held by reference, and rows are inflated fresh on each call.
 */
package com.ralviza.chat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;
import com.ralviza.chat.db.ProfileItem;

import java.util.List;

public class ProfileMenuAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater;
    List<ProfileItem> items;

    public ProfileMenuAdapter(Context context, List<ProfileItem> items){
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View item;
        if (items.get(i).getType() == 0)
        {
            item = inflater.inflate(R.layout.item_profile_text, null);
            TextView txtTitle = item.findViewById(R.id.txt_title);
            txtTitle.setText(String.valueOf(items.get(i).getTitle()));
        }
        else if (items.get(i).getType() == 1){
            item = inflater.inflate(R.layout.item_profile_texticon, null);
            TextView txtTitle = item.findViewById(R.id.txt_title);
            ImageView imgIcon = item.findViewById(R.id.img_icon);
            txtTitle.setText(String.valueOf(items.get(i).getTitle()));
            // For type 1 items, getIconRes must return a valid drawable resource id.
            imgIcon.setImageResource(items.get(i).getIconRes());
        }
        else {
            // Any type other than 0 or 1, such as 2 or -1, lands here.
            item = inflater.inflate(R.layout.item_profile_sparator, null);
        }
        return item;
    }
}
