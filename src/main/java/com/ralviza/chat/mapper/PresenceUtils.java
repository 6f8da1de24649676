/*
 * Converts presence between the forms the app uses: status text to an icon or picker index, a
 * picker index to PresenceStatus, and a Smack Presence packet to PresenceStatus. The text-based
 * methods lower-case their input and test substrings, so the order of the checks decides which
 * match wins.
 */
package com.ralviza.chat.mapper;

import com.ralviza.chat.R;
import com.ralviza.chat.db.PresenceStatus;

import org.jivesoftware.smack.packet.Presence;

public class PresenceUtils
{
    public static int getStatusIcon(String presence)
    {
        String newpresence = presence.toLowerCase();
        int image_id;
        // Text matching none of available, away or dnd, such as "offline", gets the offline icon.
        if(newpresence.contains("available"))
        {
            image_id = R.drawable.ic_chat_available;
        }
        else if(newpresence.contains("away"))
        {
            image_id = R.drawable.ic_chat_away;
        }
        else if(newpresence.contains("dnd"))
        {
            image_id = R.drawable.ic_chat_busy;
        }
        else
        {
            image_id = R.drawable.ic_chat_offline;
        }
        return image_id;
    }

    public static PresenceStatus getStatusFromIndex(int statusIndex)
    {
        PresenceStatus presence;
        // 0 is available, 1 is away, and every other value, negative ones included, is dnd.
        if(statusIndex == 0)
        {
            presence = PresenceStatus.available;
        }
        else if(statusIndex == 1)
        {
            presence = PresenceStatus.away;
        }
        else
        {
            presence = PresenceStatus.dnd;
        }
        return presence;
    }
    public static PresenceStatus getStatusFromPresence(Presence p)
    {
        PresenceStatus presence;
        // An unavailable packet is offline whatever its mode, and an available packet without a
        // mode counts as available.
        if(p.getType().equals(Presence.Type.unavailable))
        {
            presence = PresenceStatus.offline;
        }
        else
        {
            if(p.getMode() == null)
            {
                presence = PresenceStatus.available;
            }
            else
            {
                if(p.getMode().equals(Presence.Mode.available))
                {
                    presence = PresenceStatus.available;
                }
                else if(p.getMode().equals(Presence.Mode.away))
                {
                    presence = PresenceStatus.away;
                }
                else if(p.getMode().equals(Presence.Mode.dnd))
                {
                    presence = PresenceStatus.dnd;
                }
                else
                {
                    // The remaining modes, such as chat and xa, are shown as available.
                    presence = PresenceStatus.available;
                }
            }
        }
        return presence;
    }
    public static int getStatusIndex(String presence)
    {
        int index;
        String newpresence = presence.toLowerCase();

        // Mirrors getStatusFromIndex: available gives 0, away gives 1, and anything else, offline
        // included, gives 2.
        if(newpresence.contains("available"))
        {
            index = 0;
        }
        else if(newpresence.contains("away"))
        {
            index = 1;
        }
        else
        {
            index = 2;
        }

        return index;
    }

    public static int getGenderIndex(String gender)
    {
        String genderf = gender.toLowerCase();
        // "male" does not contain "female", so it gives 0, as does any other text.
        if(genderf.contains("female"))
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
