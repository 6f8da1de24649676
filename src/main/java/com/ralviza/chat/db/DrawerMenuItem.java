/*
 * Holds one drawer menu row: a row type, optional texts and icon, and the Fragment the row belongs
 * to. The three constructors fill more fields in turn and leave the rest at their Java defaults;
 * newFlag is the only field that changes after construction.
 */
package com.ralviza.chat.db;

import android.support.v4.app.Fragment;

/**
 * Data for one menu row. MenuAdapter decides the row layout from type.
 */
public class DrawerMenuItem {
	//type 0=header, 1=item, 2=separator
	private int type;
	private String title;
	private String subtitle;
	private int iconRes;
	private boolean enabled;
	private boolean newFlag;
	/**
	 * Only the reference is held, so getFragment returns the same instance that was passed in.
	 */
	private Fragment fragment;
	
	/**
	 * Used for rows with no text: the title is null and iconRes is 0.
	 */
	public DrawerMenuItem(int type) {
		this.type = type;
	}
	
	/**
	 * Header form: subtitle stays null and iconRes stays 0.
	 */
	public DrawerMenuItem(int type, String title, Fragment fragment) {
		this.type = type;
		this.title = title;
		this.fragment = fragment;
	}
				
	public DrawerMenuItem(int type, String title, String subtitle, int iconRes, Fragment fragment) {		
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.iconRes = iconRes;
		this.fragment = fragment;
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
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public Fragment getFragment() {
		return fragment;
	}
	
	public String getSubtitle() {
		return subtitle;
	}

	public boolean isNew() {
		return newFlag;
	}
	
	/**
	 * The only setter; every other field is fixed by the constructor.
	 */
	public void setNewFlag(boolean newFlag) {
		this.newFlag = newFlag;
	}
}
