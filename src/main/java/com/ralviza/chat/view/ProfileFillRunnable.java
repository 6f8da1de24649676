/*
 * Loads the user's own stored profile, profile.currentFriend, into the edit form. It fills the
 * avatar, name, status, email and birthday fields and selects matching entries in the presence,
 * gender, faculty and department spinners. Fields that are empty in the profile leave their
 * widgets untouched. The presence comes from UserPrefs, not from the profile, and the faculty and
 * department lists must be loaded before this runs.
 */
package com.ralviza.chat.view;

import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.system.AvatarStore;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.MessageUtils;
import com.ralviza.chat.mapper.PresenceUtils;

import java.io.File;

import org.jivesoftware.smack.util.StringUtils;

class ProfileFillRunnable
    implements Runnable
{

    final ActivityMyProfile profile;

    ProfileFillRunnable(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    public void run()
    {
        // The index used for the department search further down.
        int i = 0;
        // The avatar is read from the file named by the normalized username, only when a picture
        // hash is set.
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getPic_hash()))
        {
            String avatarPath = (new File(AvatarStore.avatarDir, AccountUtils.normalizeUsername(profile.currentFriend.getUsername()))).getAbsolutePath();
            profile.imageLoader.displayImage("file://" + avatarPath, profile.photoView);
        }
        String name;
        if(StringUtils.isNullOrEmpty(profile.currentFriend.getName()))
            name = AccountUtils.normalizeUsername(profile.currentFriend.getUsername());
        else
            name = profile.currentFriend.getName();
        profile.nameEdit.setText(MessageUtils.createSpannable(name, profile.nameEdit.getPaint().getFontMetricsInt()));
        // An empty status leaves the edit box with whatever it already holds.
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getStatus()))
            profile.statusEdit.setText(MessageUtils.createSpannable(profile.currentFriend.getStatus(), profile.statusEdit.getPaint().getFontMetricsInt()));
        // The presence index comes from the value kept in preferences, which SaveProfileTask
        // writes after each save.
        profile.presenceSpinner.setSelection(PresenceUtils.getStatusIndex(UserPrefs.getPresence(profile.appContext)));
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getEmail()))
            profile.emailEdit.setText(profile.currentFriend.getEmail());
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getBday()))
            profile.birthdayEdit.setText(profile.currentFriend.getBday());
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getGender()))
            profile.genderSpinner.setSelection(PresenceUtils.getGenderIndex(profile.currentFriend.getGender()));
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getFakulty()))
        {
            int j = 0;
            // The comparison ignores case, and the loop does not stop at a match, so the last
            // matching faculty is the one selected. With no match, the spinner keeps its current
            // selection.
            while(j < profile.faculties.size()) 
            {
                if(profile.faculties.get(j).getFakultas().toLowerCase().equals(profile.currentFriend.getFakulty().toLowerCase()))
                    profile.facultySpinner.setSelection(j);
                j++;
            }
        }
        if(!StringUtils.isNullOrEmpty(profile.currentFriend.getDepartment()))
        {
            // The department search works the same way: it ignores case, the last match wins, and
            // with no match the spinner stays as it was.
            while(i < profile.departments.size()) 
            {
                if(profile.departments.get(i).getJurusan().toLowerCase().equals(profile.currentFriend.getDepartment().toLowerCase()))
                    profile.departmentSpinner.setSelection(i);
                i++;
            }
        }
    }
}
