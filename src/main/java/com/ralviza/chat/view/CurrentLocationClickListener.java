/*
 * Sends the device's current location back as a chosen place when clicked, then closes the map
 * screen.
 */
package com.ralviza.chat.view;

import android.location.Location;
import android.view.View;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.entity.message.ContentLocation;

class CurrentLocationClickListener
    implements android.view.View.OnClickListener
{

    final Location location;
    final ActivityMap map;

    CurrentLocationClickListener(ActivityMap activitymap, Location location)
    {
        map = activitymap;
        this.location = location;
    }

    public void onClick(View view)
    {
        ContentLocation contentLocation = new ContentLocation();
        contentLocation.setName("Lokasi Sekarang");
        // The location's accuracy, a radius in metres, goes into the distance field; all three
        // numbers are stored as their decimal strings.
        contentLocation.setDistance(String.valueOf(location.getAccuracy()));
        contentLocation.setLatitude(String.valueOf(location.getLatitude()));
        contentLocation.setLongitude(String.valueOf(location.getLongitude()));
        // Posted under id 997 with the ContentLocation as the only argument, the same id the place
        // list uses for a picked place.
        NotificationCenter.getInstance().postNotification(997, new Object[] {
            contentLocation
        });
        map.finish();
    }
}
