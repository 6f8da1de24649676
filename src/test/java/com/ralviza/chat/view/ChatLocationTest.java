/*
 * Drives the location attachment in a ChatScreen chat through ShadowLocationManager. With both
 * providers off, the menu item shows a GPS prompt toast and opens location settings. Once a
 * network fix is set, openMap builds ActivityMap from the started intent. The test checks the
 * map's listener, picks the first nearby venue, then switches to GPS, refreshes and sends the
 * current position. Finally the friend sends the venue back, and its map picture must open a geo:
 * view intent.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.ralviza.chat.R;
import com.ralviza.chat.entity.message.ContentLocation;
import com.ralviza.chat.mapper.MessageUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The attachment menu's location: GPS prompt while location is off, else ActivityMap with the
 * venues near the fix; a pick or the current position reaches the friend, and a location's map
 * picture shows and opens a geo: view.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {

	@Test
	public void pickedVenueAndCurrentPositionReachTheFriendAndAReceivedLocationOpensAMap() throws Exception {
		ChatScreen screen = new ChatScreen("penjelajah", "penunggu");
		// Both location permissions are granted, so only the providers' on and off state steers
		// the flow.
		shadowOf(screen.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager device = shadowOf((LocationManager) screen.app.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		screen.attach(R.id.action_location);
		assertEquals(screen.app.getString(R.string.gps_on), ShadowToast.getTextOfLatestToast());
		// The settings screen is recorded on the application's shadow rather than the chat's, so
		// it is read from there.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen.app).getNextStartedActivity().getAction());

		// At the campus, by the network provider.
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(-7.9210);
		fix.setLongitude(112.5990);
		fix.setAccuracy(20);
		// The first venue is expected near this fix, at latitude -7.9212, and the current position
		// sent later carries this fix's longitude.
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

		ActivityMap map = openMap(screen);
		// Exactly one listener, the map's locationHelper, must be registered; a second or leftover
		// registration fails the list comparison.
		assertEquals(Arrays.asList(map.locationHelper), device.getLocationUpdateListeners());
		ListView places = (ListView) map.findViewById(R.id.map_places);
		ChatScreen.until(() -> places.getAdapter() != null);
		// Position 0 is the first venue; tapping it sends that venue to the friend and finishes
		// the map.
		places.performItemClick(null, 0, 0);
		assertTrue(map.isFinishing());
		ContentLocation venue = MessageUtils.parseLocation(screen.nextReceived().getBody());
		assertEquals("Gedung Rektorat", venue.getName());
		assertEquals("-7.9212", venue.getLatitude());

		map = openMap(screen);
		// with the network off, a refresh asks GPS
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		map.findViewById(R.id.map_refresh).performClick();
		// After refresh, the helper must be listening on GPS, because the network provider is now
		// off.
		assertTrue(device.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(map.locationHelper));
		map.findViewById(R.id.map_current).performClick();
		ContentLocation here = MessageUtils.parseLocation(screen.nextReceived().getBody());
		assertEquals("Lokasi Sekarang", here.getName());
		// The fix's longitude 112.5990 is expected in the tag as the text 112.599, without the
		// trailing zero.
		assertEquals("112.599", here.getLongitude());
		View sent = screen.lastRow().findViewById(R.id.img_content);
		ChatScreen.until(() -> sent.getVisibility() == View.VISIBLE);

		screen.friendSends("penjelajah@messenger.example", MessageUtils.toLocationTag(venue));
		// Three rows: the picked venue, the current position and the venue the friend sent back.
		ChatScreen.until(() -> screen.chat.messageList.getAdapter().getCount() == 3);
		View received = screen.lastRow().findViewById(R.id.img_content);
		ChatScreen.until(() -> received.getVisibility() == View.VISIBLE);
		received.performClick();
		Intent geo = shadowOf(screen.chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The geo: uri joins the venue's latitude and longitude with a comma, so -7.9212 and
		// 112.5992 give geo:-7.9212,112.5992.
		assertEquals(Uri.parse("geo:-7.9212,112.5992"), geo.getData());
	}

	private static ActivityMap openMap(ChatScreen screen) {
		screen.attach(R.id.action_location);
		Intent intent = shadowOf(screen.chat).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityMap.class, intent).setup().get();
	}
}
