/*
 * Cancels one pending friend from the tap popup. When the XMPP connection is ready, it removes the
 * roster entry and sends an unsubscribe presence. It then deletes the database row, drops the
 * friend from the fragment's list and posts PendingCancelRefreshTask. A toast reports either a
 * connection that is not ready or a caught failure.
 */
package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.Friend;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

class PendingMenuListener implements PopupMenu.OnMenuItemClickListener {

    final PendingItemClickListener parentListener;
    final int position;
    // The row's friend, kept as a notification may shift the list before an entry is chosen.
    final Friend friend;

    PendingMenuListener (PendingItemClickListener itemClickListener, int position) {
        this.parentListener = itemClickListener;
        this.position = position;
        // friends.get(position) runs when the row is tapped, before menu.show(), so an
        // out-of-range position throws here and no menu appears.
        this.friend = itemClickListener.fragment.friends.get(position);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel:
                // A friend no longer pending (accepted meanwhile) has nothing to cancel.
                if (!parentListener.fragment.friends.contains(friend)) {
                    break;
                }
                // isReady gates all roster and database work; when it is false, only the toast
                // below is shown and nothing changes.
                if (XmppConnectionManager.getInstance().isReady()) {
                    Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
                    // The roster is looked up by the stored username. With no entry, the XMPP
                    // steps are skipped but the local row is still deleted.
                    RosterEntry rosterEntry = roster.getEntry(friend.getUsername());
                    boolean cancelled = false;
                    try {
                        if (rosterEntry != null) {
                            roster.removeEntry(rosterEntry);
                            // The unsubscribe presence is sent after the entry is removed,
                            // addressed to the same username.
                            Presence unsubscribePresence = new Presence(Presence.Type.unsubscribe);
                            unsubscribePresence.setTo(friend.getUsername());
                            XmppConnectionManager.getInstance().getConnection().sendPacket(unsubscribePresence);
                        }
                        // Local cleanup comes after the XMPP calls inside the same try, so a Smack
                        // exception thrown above leaves the database row and the list row in
                        // place.
                        parentListener.fragment.dbHelper.friendDao.delete(friend);
                        parentListener.fragment.friends.remove(friend);
                        AndroidUtilities.runOnUIThread(new PendingCancelRefreshTask(this));
                        // Set last, so any exception above skips it and leads to the toast below.
                        cancelled = true;
                    } catch (SmackException.NotLoggedInException e) {
                        e.printStackTrace();
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // After a caught failure the request stays pending and the user is told.
                    if (!cancelled) {
                        Toast.makeText(parentListener.fragment.context, parentListener.fragment.getString(R.string.friend_not_connect), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(parentListener.fragment.context, parentListener.fragment.getString(R.string.friend_not_connect), Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Returns false for every item.
        return false;
    }
}
