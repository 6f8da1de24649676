/*
 * Builds RecentUpdate records that describe a change to a friend, each stamped with the current
 * time and tagged with a type code: C for contact, S for status, N for name and DP for picture.
 * The status, name and picture updates keep the old and new values they are given; the contact
 * update has no values to record.
 */
package com.ralviza.chat.mapper;

import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.RecentUpdate;

import java.util.Calendar;

public class RecentUpdateFactory
{
    public static RecentUpdate createContactUpdate(Friend friend)
    {
        RecentUpdate contactUpdate = new RecentUpdate();
        contactUpdate.setFrom(friend);
        // The time is taken when the record is built.
        contactUpdate.setTime(Calendar.getInstance().getTime());
        contactUpdate.setType("C");
        // Empty strings, not null, fill both value fields.
        contactUpdate.setValue_old("");
        contactUpdate.setValue_new("");
        return contactUpdate;
    }

    public static RecentUpdate createStatusUpdate(Friend friend, String oldValue, String newValue)
    {
        RecentUpdate statusUpdate = new RecentUpdate();
        statusUpdate.setFrom(friend);
        statusUpdate.setTime(Calendar.getInstance().getTime());
        statusUpdate.setType("S");
        statusUpdate.setValue_old(oldValue);
        statusUpdate.setValue_new(newValue);
        return statusUpdate;
    }

    public static RecentUpdate createNameUpdate(Friend friend, String oldValue, String newValue)
    {
        RecentUpdate nameUpdate = new RecentUpdate();
        nameUpdate.setFrom(friend);
        nameUpdate.setTime(Calendar.getInstance().getTime());
        nameUpdate.setType("N");
        nameUpdate.setValue_old(oldValue);
        nameUpdate.setValue_new(newValue);
        return nameUpdate;
    }

    public static RecentUpdate createPictureUpdate(Friend friend, String oldValue, String newValue)
    {
        RecentUpdate pictureUpdate = new RecentUpdate();
        pictureUpdate.setFrom(friend);
        pictureUpdate.setTime(Calendar.getInstance().getTime());
        pictureUpdate.setType("DP");
        pictureUpdate.setValue_old(oldValue);
        pictureUpdate.setValue_new(newValue);
        return pictureUpdate;
    }
}
