package com.ralviza.chat.view;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.android.NotificationObserver;
import com.ralviza.chat.core.venue.VenueExplorer;
import com.ralviza.chat.core.venue.VenueListener;
import com.ralviza.chat.entity.message.ContentLocation;
import com.ralviza.chat.system.LocationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a location to send: the current fix or a place near it. Each fix (notification 996 from
 * LocationService) enables the current-location button and looks up the venues around it; the
 * choice is posted as 997 with a ContentLocation.
 */
public class ActivityMap extends Activity implements VenueListener, NotificationObserver {

    LocationService locationHelper;
    ListView placesList;
    SimpleAdapter placesAdapter;
    // In the order of the list rows: MapPlaceClickListener indexes it by row position.
    ArrayList<ContentLocation> places = new ArrayList<ContentLocation>();
    Button currentLocationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        placesList = findViewById(R.id.map_places);
        placesList.setOnItemClickListener(new MapPlaceClickListener(this));
        currentLocationButton = findViewById(R.id.map_current);
        // Enabled once a fix has arrived, since the click sends that fix.
        currentLocationButton.setEnabled(false);
        findViewById(R.id.map_refresh).setOnClickListener(new MapRefreshListener(this));
        findViewById(R.id.map_close).setOnClickListener(new MapCloseListener(this));

        // The observer goes first: LocationService posts a cached fix while it is constructed.
        NotificationCenter.getInstance().addObserver(this, 996);
        locationHelper = new LocationService(this);
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, 996);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationHelper);
        super.onDestroy();
    }

    @Override
    public void onNotification(int id, Object... args) {
        if (id == 996) {
            Location location = (Location) args[0];
            currentLocationButton.setOnClickListener(new CurrentLocationClickListener(this, location));
            currentLocationButton.setEnabled(true);
            new VenueExplorer(this, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                    String.valueOf(location.getAccuracy())).fetchVenues();
        }
    }

    /**
     * Reads the venues of an explore answer (groups[].items[].venue with its name and location)
     * into places, then shows them.
     */
    @Override
    public void onVenuesLoaded(JSONObject response) {
        ArrayList<ContentLocation> found = new ArrayList<ContentLocation>();
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        try {
            JSONArray groups = response.getJSONArray("groups");
            for (int g = 0; g < groups.length(); g++) {
                JSONArray items = groups.getJSONObject(g).getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject venue = items.getJSONObject(i).getJSONObject("venue");
                    JSONObject location = venue.getJSONObject("location");
                    ContentLocation place = new ContentLocation();
                    place.setName(venue.getString("name"));
                    place.setDistance(location.getString("distance"));
                    place.setLatitude(location.getString("lat"));
                    place.setLongitude(location.getString("lng"));
                    found.add(place);

                    Map<String, String> row = new HashMap<String, String>();
                    row.put("name", place.getName());
                    row.put("distance", getString(R.string.media_map_distance, place.getDistance()));
                    rows.add(row);
                }
            }
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        places = found;
        placesAdapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[] {"name", "distance"}, new int[] {android.R.id.text1, android.R.id.text2});
        runOnUiThread(new MapSetAdapterRunnable(this));
    }
}
