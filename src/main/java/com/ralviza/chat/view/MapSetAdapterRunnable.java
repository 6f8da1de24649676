/*
 * Attaches the places adapter to the map's list when run.
 */
package com.ralviza.chat.view;

class MapSetAdapterRunnable
    implements Runnable
{

    final ActivityMap map;

    MapSetAdapterRunnable(ActivityMap activitymap)
    {
        map = activitymap;
    }

    public void run()
    {
        map.placesList.setAdapter(map.placesAdapter);
    }
}
