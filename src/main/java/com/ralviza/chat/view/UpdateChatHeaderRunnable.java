/*
 * Fills the chat screen header from the current friend when the detail layout is visible: cached
 * avatar, display name, status line and presence icon. When that layout is hidden, it posts
 * UpdateChatTitleRunnable with a 300 ms delay instead. That runnable writes the same display name
 * into the action bar, with presence and status as the subtitle.
 */
package com.ralviza.chat.view;

import android.view.View;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.PresenceUtils;
import com.ralviza.chat.system.AvatarStore;

class UpdateChatHeaderRunnable implements Runnable {
    final ActivityChat activity;

    UpdateChatHeaderRunnable(ActivityChat activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.detailLayout.getVisibility() == View.VISIBLE) {
            // Only a friend with a picture hash loads the cached avatar file, named by the
            // normalized username inside the avatar directory.
            if (!StringUtils.isNullOrEmpty(activity.friend.getPic_hash())){
                String savePath = new File(AvatarStore.avatarDir, AccountUtils.normalizeUsername(activity.friend.getUsername())).getAbsolutePath();
                activity.imageLoader.displayImage("file://" + savePath, activity.photoImage);
            }

            // The normalized username stands in when the friend has no name.
            String name = StringUtils.isNullOrEmpty(activity.friend.getName()) ? AccountUtils.normalizeUsername(activity.friend.getUsername()) : activity.friend.getName();
            activity.nameText.setText(name);

            if (StringUtils.isNullOrEmpty(activity.friend.getStatus()))
                activity.statusText.setVisibility(View.GONE);
            else {
                activity.statusText.setVisibility(View.VISIBLE);
                activity.statusText.setText(activity.friend.getStatus());
            }

            activity.statusImage.setImageResource(PresenceUtils.getStatusIcon(activity.friend.getPresence().toString()));
        } else {
            AndroidUtilities.runOnUIThread(new UpdateChatTitleRunnable(UpdateChatHeaderRunnable.this), 300L);
        }
    }
}
