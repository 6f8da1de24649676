/*
 * Reads straight from the Menu on every call, so count, items and ids always follow the menu. Ids
 * are the menu item ids, not positions.
 */
package com.ralviza.chat.view.component.menu.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviza.chat.android.AndroidUtilities;

/**
 * The rows of an IconContextMenu: one per menu item, its icon left of its title.
 */
class IconMenuAdapter extends BaseAdapter {

	final Context context;
	final Menu menu;

	IconMenuAdapter(Context context, Menu menu) {
		this.context = context;
		this.menu = menu;
	}

	@Override
	public int getCount() {
		return menu.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return menu.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return menu.getItem(position).getItemId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView, or else inflates the platform simple_list_item_1 layout, whose root
		// is a TextView, so the cast holds.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		MenuItem item = menu.getItem(position);
		row.setText(item.getTitle());
		// The icon is drawn at its intrinsic size on the left; a null icon leaves only the title.
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// Leaves 16 dp between the icon and the title.
		row.setCompoundDrawablePadding(AndroidUtilities.dp(16));
		return row;
	}
}
