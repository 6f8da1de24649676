package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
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

/**
 * Cancels the pending request at position, but only while XmppConnectionManager reports a ready
 * connection; otherwise a toast is shown.
 */
class PendingMenuListener implements PopupMenu.OnMenuItemClickListener {

    final PendingItemClickListener parentListener;
    final int position;

    PendingMenuListener (PendingItemClickListener itemClickListener, int position) {
        this.parentListener = itemClickListener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cancel:
                if (XmppConnectionManager.getInstance().isReady()) {
                    Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
                    RosterEntry rosterEntry = roster.getEntry(parentListener.fragment.friends.get(position).getUsername());
                    try {
                        // Roster removal and the unsubscribe presence run only if the roster has
                        // an entry. The database row and list item are removed either way.
                        if (rosterEntry != null) {
                            roster.removeEntry(rosterEntry);
                            Presence unsubscribePresence = new Presence(Presence.Type.unsubscribe);
                            unsubscribePresence.setTo(parentListener.fragment.friends.get(position).getUsername());
                            XmppConnectionManager.getInstance().getConnection().sendPacket(unsubscribePresence);
                        }
                        // The row is deleted using the object at position before remove(position)
                        // shifts the indices.
                        parentListener.fragment.dbHelper.friendDao.delete(parentListener.fragment.friends.get(position));
                        parentListener.fragment.friends.remove(position);
                        AndroidUtilities.runOnUIThread(new PendingCancelRefreshTask(this));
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
                } else {
                    Toast.makeText(parentListener.fragment.context, parentListener.fragment.getString(R.string.friend_not_connect), Toast.LENGTH_LONG).show();
                }
                break;
        }
        // Returns false for every item id.
        return false;
    }
}
