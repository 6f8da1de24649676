package com.ralviza.chat.mapper;

import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.entity.RecentUpdate;

import java.util.Calendar;

public class RecentUpdateFactory
{
    /**
     * Type "C" marks a contact update. The old and new values are empty strings rather than null,
     * and the time is the current moment.
     */
    public static RecentUpdate createContactUpdate(Friend friend)
    {
        RecentUpdate contactUpdate = new RecentUpdate();
        contactUpdate.setFrom(friend);
        contactUpdate.setTime(Calendar.getInstance().getTime());
        contactUpdate.setType("C");
        contactUpdate.setValue_old("");
        contactUpdate.setValue_new("");
        return contactUpdate;
    }

    public static RecentUpdate createStatusUpdate(Friend friend, String oldValue, String newValue)
    {
        RecentUpdate contactUpdate = new RecentUpdate();
        contactUpdate.setFrom(friend);
        contactUpdate.setTime(Calendar.getInstance().getTime());
        // The factories differ only in their type code: "S" status, "N" name, "DP" picture.
        contactUpdate.setType("S");
        contactUpdate.setValue_old(oldValue);
        contactUpdate.setValue_new(newValue);
        return contactUpdate;
    }

    public static RecentUpdate createNameUpdate(Friend friend, String oldValue, String newValue)
    {
        RecentUpdate contactUpdate = new RecentUpdate();
        contactUpdate.setFrom(friend);
        contactUpdate.setTime(Calendar.getInstance().getTime());
        contactUpdate.setType("N");
        contactUpdate.setValue_old(oldValue);
        contactUpdate.setValue_new(newValue);
        return contactUpdate;
    }

    public static RecentUpdate createPictureUpdate(Friend friend, String oldValue, String newValue)
    {
        RecentUpdate contactUpdate = new RecentUpdate();
        contactUpdate.setFrom(friend);
        contactUpdate.setTime(Calendar.getInstance().getTime());
        contactUpdate.setType("DP");
        contactUpdate.setValue_old(oldValue);
        contactUpdate.setValue_new(newValue);
        return contactUpdate;
    }
}
