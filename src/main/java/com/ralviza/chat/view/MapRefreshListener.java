/*
 * Asks the map screen's location helper for a fresh location on each click.
 */
package com.ralviza.chat.view;

import android.view.View;

class MapRefreshListener
    implements android.view.View.OnClickListener
{

    final ActivityMap map;

    MapRefreshListener(ActivityMap activitymap)
    {
        map = activitymap;
    }

    public void onClick(View view)
    {
        map.locationHelper.updateLocation();
    }
}
