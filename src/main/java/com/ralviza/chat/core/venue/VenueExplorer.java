/*
 * Holds an activity and a location, then starts an AsyncVenueTask that looks up venues near that
 * location and reports them to the activity. The activity must implement VenueListener, since the
 * constructor casts it to one.
 */
package com.ralviza.chat.core.venue;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VenueExplorer {
    Activity activity;
    int timeoutMs = 10000;
    VenueListener listener;
    String clientId = "YOUR_FOURSQUARE_CLIENT_ID";
    String clientSecret = "YOUR_FOURSQUARE_CLIENT_SECRET";
    String date = "";
    String accuracy = "";
    String latitude = "";
    String longitude = "";
    String extra = "";

    public VenueExplorer(Activity activity, String lat, String lon, String acc) {
        this.activity = activity;
        date = currentDate();
        latitude = lat;
        longitude = lon;
        accuracy = acc;
        // An activity that does not implement VenueListener fails here with ClassCastException.
        listener = (VenueListener) activity;
    }

    public String currentDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(cal.getTime());
    }

    public void fetchVenues() {
        new AsyncVenueTask(this).execute(new String[0]);
    }
}
