/*
 * Flips the shown friend's favorite flag on each click, writes the friend back to the database and
 * swaps the star icon to match the new state.
 */
package com.ralviza.chat.view;

import android.view.View;

import com.ralviza.chat.R;

import java.sql.SQLException;

class FavoriteToggleListener
    implements android.view.View.OnClickListener
{

    final ActivityProfile profile;

    FavoriteToggleListener(ActivityProfile activityprofile)
    {
        profile = activityprofile;
    }

    public void onClick(View view)
    {
        // The branch is chosen by the flag's state before the click. A true flag is cleared, saved
        // and shown with the unfavorite icon, and the other branch does the reverse.
        if(profile.friend.isFavorite())
        {
            profile.friend.setFavorite(false);
            try
            {
                profile.dbHelper.friendDao.update(profile.friend);
            }
            catch(SQLException sqlexception)
            {
                // A failed database update is only printed, and the icon below still changes.
                sqlexception.printStackTrace();
            }
            profile.favoriteButton.setImageResource(R.drawable.ic_action_unfavorite);
        } else
        {
            profile.friend.setFavorite(true);
            try
            {
                profile.dbHelper.friendDao.update(profile.friend);
            }
            catch(SQLException sqlexception)
            {
                sqlexception.printStackTrace();
            }
            profile.favoriteButton.setImageResource(R.drawable.ic_action_favorite);
        }
    }
}
