package com.ralviza.chat.view;

import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.core.XmppConnectionManager;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

class ConfirmDeleteListener implements View.OnClickListener {
    final PopupMenuItemListener popupItem;

    ConfirmDeleteListener(PopupMenuItemListener popupItem) {
        this.popupItem = popupItem;
    }

    @Override
    public void onClick(View v) {
        // Close the confirmation dialog
        popupItem.longClickListener.fragment.dialog.dismiss();
        // Offline, nothing is changed and the user only gets a toast.
        if (XmppConnectionManager.getInstance().isReady()) {
            Presence packet = new Presence(Presence.Type.unsubscribe);
            packet.setTo(popupItem.longClickListener.fragment.friends.get(popupItem.position).getUsername());
            try {
                Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
                boolean removed = false;
                try {
                    // Order: remove the roster entry (if the roster still has one), send the
                    // unsubscribe presence, then delete the stored friend and its messages. A
                    // caught failure skips the remaining steps.
                    RosterEntry entry = roster.getEntry(
                            popupItem.longClickListener.fragment.friends.get(
                                    popupItem.position).getUsername());
                    if (entry != null) {
                        roster.removeEntry(entry);
                    }
                    XmppConnectionManager.getInstance().getConnection().sendStanza(packet);

                    popupItem.longClickListener.fragment.database.friendDao.
                            delete(popupItem.longClickListener.fragment.friends.get(popupItem.position));
                    popupItem.longClickListener.fragment.database.deleteMessagesFrom(
                            popupItem.longClickListener.fragment.friends.get(popupItem.position));
                    removed = true;
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                }
                // After a caught failure the friend stays listed and the user is told.
                if (!removed) {
                    Toast.makeText(popupItem.longClickListener.fragment.context,
                            popupItem.longClickListener.fragment.getString(R.string.friend_not_connect),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Runs once every step above went through: removes the friend from the displayed
                // list and from the full set the search refills it from (by username: the two
                // lists may hold distinct objects).
                String username = popupItem.longClickListener.fragment.friends.remove(popupItem.position).getUsername();
                for (int i = 0; i < popupItem.longClickListener.fragment.allFriends.size(); i++) {
                    if (username.equals(popupItem.longClickListener.fragment.allFriends.get(i).getUsername())) {
                        popupItem.longClickListener.fragment.allFriends.remove(i);
                        break;
                    }
                }
                // The adapter refresh has to run on the UI thread.
                AndroidUtilities.runOnUIThread(new RosterRefreshRunnable(this));
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(popupItem.longClickListener.fragment.context,
                    popupItem.longClickListener.fragment.getString(R.string.friend_not_connect),
                    Toast.LENGTH_LONG).show();
        }
    }
}
