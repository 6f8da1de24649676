/*
 * Holds one profile menu row: its row type, an optional title and an optional icon resource, all
 * fixed once constructed.
 */
package com.ralviza.chat.db;

/**
 * Data for one profile row. ProfileMenuAdapter decides the row layout from type.
 */
public class ProfileItem {
	//type 0=text, 1=text with icon, 2=separator
	private int type;
	private String title;
	/**
	 * 0 means no icon, as the shorter constructors leave it.
	 */
	private int iconRes;

	/**
	 * Separator form: the title is null and iconRes is 0.
	 */
	public ProfileItem(int type) {
		this.type = type;
	}

	/**
	 * Text form: iconRes stays 0.
	 */
	public ProfileItem(int type, String title) {
		this.type = type;
		this.title = title;
	}

	public ProfileItem(int type, String title, int iconRes) {
		this.type = type;
		this.title = title;
		this.iconRes = iconRes;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}
}
