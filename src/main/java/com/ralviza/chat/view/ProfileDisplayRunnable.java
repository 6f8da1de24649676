/*
 * Fills the read-only friend profile screen from profile.friend. It loads the avatar from local
 * storage, sets the name, status and presence icon, rebuilds the shared items list shown in the
 * detail list, and sets the favorite icon. It writes only to views and fields of ActivityProfile,
 * so it needs to run on the UI thread once friend is set.
 */
package com.ralviza.chat.view;

import android.view.View;

import com.ralviza.chat.R;
import com.ralviza.chat.db.ProfileItem;
import com.ralviza.chat.system.AvatarStore;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.mapper.PresenceUtils;
import com.ralviza.chat.view.adapter.ProfileMenuAdapter;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

class ProfileDisplayRunnable
    implements Runnable
{

    final ActivityProfile profile;

    ProfileDisplayRunnable(ActivityProfile activityprofile)
    {
        profile = activityprofile;
    }

    public void run()
    {
        // The list is cleared first, so running again rebuilds it instead of adding duplicate
        // rows.
        profile.items.clear();
        // The avatar is shown only when a picture hash is stored. The file is named by the
        // normalized username inside AvatarStore.avatarDir, and the same path is handed to the
        // zoom listener.
        if(!StringUtils.isNullOrEmpty(profile.friend.getPic_hash()))
        {
            String avatarPath = (new File(AvatarStore.avatarDir, AccountUtils.normalizeUsername(profile.friend.getUsername()))).getAbsolutePath();
            profile.photoView.setOnClickListener(new ProfileImageZoomListener(this, avatarPath));
            profile.imageLoader.displayImage("file://" + avatarPath, profile.photoView);
        }
        String name;
        // With no name set, the normalized username is shown instead.
        if(StringUtils.isNullOrEmpty(profile.friend.getName()))
            name = AccountUtils.normalizeUsername(profile.friend.getUsername());
        else
            name = profile.friend.getName();
        // createSpannable gets the view's font metrics, which it needs to size any inline content
        // to the text line.
        profile.nameView.setText(MessageUtils.createSpannable(name, profile.nameView.getPaint().getFontMetricsInt()));
        if(StringUtils.isNullOrEmpty(profile.friend.getStatus()))
        {
            // Hidden with GONE, so no empty line is left.
            profile.statusView.setVisibility(View.GONE);
        } else
        {
            profile.statusView.setVisibility(View.VISIBLE);
            profile.statusView.setText(MessageUtils.createSpannable(profile.friend.getStatus(), profile.statusView.getPaint().getFontMetricsInt()));
        }
        // The presence icon is looked up by the presence's string form.
        profile.statusIcon.setImageResource(PresenceUtils.getStatusIcon(profile.friend.getPresence().toString()));
        // Items are added in a fixed order: id, email, a type-2 item, birthday, gender, another
        // type-2 item, faculty, then department only if one is set. Type 1 items carry an icon and
        // type 0 items do not.
        profile.items.add(new ProfileItem(1, AccountUtils.normalizeUsername(profile.friend.getUsername()), R.drawable.ic_profile_id));
        if(StringUtils.isNullOrEmpty(profile.friend.getEmail()))
            profile.items.add(new ProfileItem(0, "Email tidak tersedia"));
        else
            profile.items.add(new ProfileItem(0, profile.friend.getEmail()));
        profile.items.add(new ProfileItem(2));
        if(StringUtils.isNullOrEmpty(profile.friend.getBday()))
            profile.items.add(new ProfileItem(1, "-", R.drawable.ic_profile_social));
        else
            profile.items.add(new ProfileItem(1, profile.friend.getBday(), R.drawable.ic_profile_social));
        if(StringUtils.isNullOrEmpty(profile.friend.getGender()))
            profile.items.add(new ProfileItem(0, "MALE"));
        else
            profile.items.add(new ProfileItem(0, profile.friend.getGender()));
        profile.items.add(new ProfileItem(2));
        if(StringUtils.isNullOrEmpty(profile.friend.getFakulty()))
            profile.items.add(new ProfileItem(1, "Fakultas tidak di setting", R.drawable.ic_profile_campus));
        else
            profile.items.add(new ProfileItem(1, profile.friend.getFakulty(), R.drawable.ic_profile_campus));
        // An empty department adds no row, so the list has nine items or eight.
        if(!StringUtils.isNullOrEmpty(profile.friend.getDepartment()))
            profile.items.add(new ProfileItem(0, profile.friend.getDepartment()));
        // A new adapter is built on each run over the rebuilt list.
        profile.adapter = new ProfileMenuAdapter(profile.appContext, profile.items);
        profile.listView.setAdapter(profile.adapter);
        // The icon reflects the stored flag; FavoriteToggleListener changes it afterwards on each
        // click.
        if(profile.friend.isFavorite())
            profile.favoriteButton.setImageResource(R.drawable.ic_action_favorite);
        else
            profile.favoriteButton.setImageResource(R.drawable.ic_action_unfavorite);
    }
}
