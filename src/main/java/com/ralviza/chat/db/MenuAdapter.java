/*
 * List adapter for the drawer menu that renders each DrawerMenuItem by its type. Type 0 becomes a
 * header with a title; type 1 becomes an icon row with title, subtitle, icon and a "new" badge;
 * any other value becomes a separator.
 */
package com.ralviza.chat.db;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.R;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
	Context context;
	List<DrawerMenuItem> items;							
	LayoutInflater inflater;
	
	public MenuAdapter(Context context, List<DrawerMenuItem> items) {
		this.context = context;
		this.items = items;	
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every item reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is never reused; every call inflates a new view for the row's type.
		View v = null;
				
		if (items.get(pos).getType() == 0) {   //HEADER ITEMS
			// Inflating with a null parent means the layout parameters of the layout's root are
			// not applied.
			v = inflater.inflate(R.layout.item_menu_header, null);
			TextView txtTitle = v.findViewById(R.id.txt_title);
			txtTitle.setText(items.get(pos).getTitle());				
		} 
		else if (items.get(pos).getType() == 1) {   //ICON ITEMS
			
			v = inflater.inflate(R.layout.item_menu_icon, null);
			TextView txtTitle = v.findViewById(R.id.txt_title);
			TextView txtSubTitle = v.findViewById(R.id.txt_subtitle);
			ImageView imgIcon = v.findViewById(R.id.img_icon);
			ImageView imgNew = v.findViewById(R.id.img_new);
			
			
			if (items.get(pos).isEnabled()) {
				txtTitle.setText(items.get(pos).getTitle());
				txtSubTitle.setText(items.get(pos).getSubtitle());				
				imgIcon.setImageResource(items.get(pos).getIconRes());
			}
			else {
				txtTitle.setText(items.get(pos).getTitle());
				txtSubTitle.setText(items.get(pos).getSubtitle());				
				imgIcon.setImageResource(items.get(pos).getIconRes());				
			}
			// The badge shows only for items flagged as new; GONE also removes the space it would
			// take.
			if (items.get(pos).isNew()) {
				imgNew.setVisibility(View.VISIBLE);
			}
			else {
				imgNew.setVisibility(View.GONE);
			}
		}
		else { //SEPARATOR
			v = inflater.inflate(R.layout.item_menu_sparator, null);
		}
		
		return v;
	}
}
