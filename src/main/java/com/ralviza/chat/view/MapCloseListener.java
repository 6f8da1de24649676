/*
 * Closes the map screen when its view is clicked.
 */
package com.ralviza.chat.view;

import android.view.View;

class MapCloseListener
    implements android.view.View.OnClickListener
{

    final ActivityMap map;

    MapCloseListener(ActivityMap activitymap)
    {
        map = activitymap;
    }

    public void onClick(View view)
    {
        map.finish();
    }
}
