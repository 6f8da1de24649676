/*
 * Fetches nearby venues from the Foursquare explore endpoint on a background thread and passes the
 * reply's "response" object to the owner's VenueListener on the UI thread. doInBackground builds
 * the query from the owner's coordinates, accuracy, client credentials and today's date, and reads
 * the whole body as one string; onPostExecute parses it. A failed request leaves the result null,
 * which fails in parsing and shows an error toast instead of reaching the listener.
 */
package com.ralviza.chat.core.venue;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

class AsyncVenueTask extends AsyncTask {
    final VenueExplorer owner;
    String result;

    AsyncVenueTask(VenueExplorer explorer) {
        owner = explorer;
    }

    private StringBuilder readStream(InputStream inputStream) {
        StringBuilder total = new StringBuilder();
        // Lines are joined without their line breaks, which JSON parsing does not need.
        BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
        try {

            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }


    protected String requestVenues(String... strings) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // The 30 s timeout applies both to connecting and to waiting for data.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
        // The radius is fixed at 500, and the date parameter comes from currentDate as yyyyMMdd.
        String url = "https://api.foursquare.com/v2/venues/explore?ll=" + owner.latitude + "," + owner.longitude + "" +
                "&client_id=" + owner.clientId + "&client_secret=" + owner.clientSecret + "&v=" + owner.currentDate() + "&llAcc=" + owner.accuracy + "&radius=500";
        HttpGet searchRequest = new HttpGet(url);

        try {
            result = readStream(httpClient.execute(searchRequest).getEntity().getContent()).toString();
        } catch (ConnectTimeoutException e) {
            // Toasts must be shown from the UI thread
            owner.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner.activity.getApplicationContext(),"Connection timeout", Toast.LENGTH_LONG).show();
                }
            });
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The client is shut down on every path, since none of the catches rethrow.
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    protected void parseResponse(String response) {
        try {
            JSONObject parent = new JSONObject(response);
            JSONObject venues = parent.getJSONObject("response");
            owner.listener.onVenuesLoaded(venues);
        } catch (Exception e) {
            // onPostExecute runs on the UI thread, so the toast can be shown directly here.
            Toast.makeText(owner.activity.getApplicationContext(),"Error:"+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // fetchVenues passes an empty array, so no parameter reaches the request.
        return requestVenues((String[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        parseResponse((String) result);
    }
}
