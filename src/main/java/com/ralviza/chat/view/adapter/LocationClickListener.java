/*
 * Opens a map for a shared location by building a geo: URI and starting an ACTION_VIEW intent from
 * the adapter's activity. If any step throws, a long toast with the location_donthave_map text is
 * shown instead.
 */
package com.ralviza.chat.view.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.message.ContentLocation;

class LocationClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final ContentLocation location;

    LocationClickListener(ChatAdapter adapter, ContentLocation location) {
        super();
        this.adapter = adapter;
        this.location = location;
    }


    public void onClick(View view) {
        try {
            // Commas become dots so decimal commas still form a valid URI, e.g. latitude "48,85"
            // and longitude "2,35" give "geo:48.85,2.35".
            String uri = "geo:"
                    + location.getLatitude().replaceAll(",", ".")
                    + "," + location.getLongitude().replaceAll(",", ".");

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));
            adapter.activity.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(adapter.activity,
                    R.string.location_donthave_map, Toast.LENGTH_LONG)
                    .show();
        }
    }
}
