/*
 * Receives the response object of a venue search, called on the UI thread by AsyncVenueTask.
 */
package com.ralviza.chat.core.venue;

import org.json.JSONObject;

public interface VenueListener {
    void onVenuesLoaded(JSONObject response);
}
