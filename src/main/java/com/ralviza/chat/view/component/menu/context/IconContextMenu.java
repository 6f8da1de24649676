/*
 * The constructor inflates the menu resource into a MenuBuilder, wraps it in IconMenuAdapter and
 * builds the dialog once. show() can then be called any number of times on that same dialog. This
 * object is the dialog's click listener, and the which index it receives is the adapter row, so
 * adapter.getItem(which) is the tapped item.
 */
package com.ralviza.chat.view.component.menu.context;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

/**
 * A dialog listing the items of a menu resource, each with its icon and title. Tapping an item
 * closes the dialog and hands the item to the IconContextItemSelectedListener (no info: null).
 */
public class IconContextMenu implements DialogInterface.OnClickListener {

	public interface IconContextItemSelectedListener {
		void onIconContextItemSelected(MenuItem item, Object info);
	}

	private final IconMenuAdapter adapter;
	private final AlertDialog dialog;
	/**
	 * Optional; without it, a tap only closes the dialog.
	 */
	private IconContextItemSelectedListener listener;

	public IconContextMenu(Activity activity, int menuId) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.getMenuInflater().inflate(menuId, menu);
		adapter = new IconMenuAdapter(activity, menu);
		dialog = new AlertDialog.Builder(activity).setAdapter(adapter, this).create();
	}

	public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (listener != null) {
			listener.onIconContextItemSelected(adapter.getItem(which), null);
		}
	}
}
