/*
 * Returns the place the user taps in the map's list to whoever listens for id 997, then closes the
 * map.
 */
package com.ralviza.chat.view;

import android.view.View;
import android.widget.AdapterView;

import com.ralviza.chat.android.NotificationCenter;

class MapPlaceClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final ActivityMap map;

    MapPlaceClickListener(ActivityMap activitymap)
    {
        map = activitymap;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // The position i indexes map.places directly, so that list must hold the same order as the
        // list view's adapter.
        NotificationCenter.getInstance().postNotification(997, new Object[] {
            map.places.get(i)
        });
        map.finish();
    }
}
