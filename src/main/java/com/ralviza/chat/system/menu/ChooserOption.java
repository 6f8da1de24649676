/*
 * Plain holder with public fields for one chooser entry; the fields are set directly and stay null
 * until they are filled.
 */
package com.ralviza.chat.system.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One option of a chooser dialog: the icon and title IconNameAdapter shows, and the intent
 * ProfileOptionClickListener starts when the option is tapped.
 */
public class ChooserOption {
    public CharSequence title;
    public Drawable icon;
    public Intent intent;
}
