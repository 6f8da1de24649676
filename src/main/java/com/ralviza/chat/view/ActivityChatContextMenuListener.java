/*
 * Routes a tap on the chat screen's icon context menu to the matching action of the owning
 * ActivityChat, chosen by the item's resource id. Camera, gallery, file, video and lay items call
 * the activity directly. Audio opens the recording screen for the current friend. Location opens
 * the map only when a location is available. Ids without a case do nothing.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MenuItem;

import com.ralviza.chat.R;
import com.ralviza.chat.system.LocationService;
import com.ralviza.chat.view.component.menu.context.IconContextMenu;

class ActivityChatContextMenuListener implements IconContextMenu.IconContextItemSelectedListener{
    final ActivityChat activity;

    ActivityChatContextMenuListener(ActivityChat activity) {
        this.activity = activity;
    }

    @Override
    public void onIconContextItemSelected(MenuItem item, Object info) {
        switch (item.getItemId()){
            case R.id.action_camera :
                activity.capturePhoto();
                break;
            case R.id.action_picture :
                activity.openGallery();
                break;
            case R.id.action_file :
                activity.openFilePicker();
                break;
            case R.id.action_video :
                activity.recordVideo();
                break;
            case R.id.action_audio :
                Intent intent = new Intent(activity.context, ActivityRecording.class);
                // The recording screen gets the friend's username under the "username" extra.
                intent.putExtra("username", activity.friend.getUsername());
                activity.startActivity(intent);
                break;
            case R.id.action_location :
                LocationService locationService = new LocationService(activity.context);
                ((LocationManager) activity.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationService);
                if (locationService.isLocationAvailable()) {
                    activity.startActivity(new Intent(activity.context, ActivityMap.class));
                } else {
                    locationService.promptEnableGps();
                }
                break;
            case R.id.action_lay :
                activity.sendLay();
                break;
        }
    }
}
