/*
 * Carries out the accept or reject choice from a request row's popup menu. Both paths first
 * require XmppConnectionManager to report ready; otherwise only a toast is shown. Accept sends a
 * subscribe presence, marks the Friend "both" in the database, records a contact update and posts
 * notifications 128 and 123. Reject sends unsubscribe, removes the roster entry and deletes the
 * Friend row. Each path then removes the entry at position from the fragment's friends and
 * refreshes the list through a runnable.
 */
package com.ralviza.chat.view;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.RecentUpdateFactory;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

class FriendRequestMenuListener implements PopupMenu.OnMenuItemClickListener{

    final FriendRequestItemClickListener itemListener;
    /**
     * Index into fragment.friends captured when the popup opened; every read of the list below
     * uses it.
     */
    final int position;

    FriendRequestMenuListener(FriendRequestItemClickListener itemListener, int position){
        this.itemListener = itemListener;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch(menuItem.getItemId()){
            case R.id.action_accept:
                if(XmppConnectionManager.getInstance().isReady()){

                    try {
                        Presence packet = new Presence(Presence.Type.subscribe);
                        packet.setTo(itemListener.fragment.friends.get(position).getUsername());
                        XmppConnectionManager.getInstance().getConnection().sendPacket(packet);

                        // The Friend is fetched before remove(position) so it can still be
                        // updated, recorded and posted after it leaves the list.
                        Friend friend = itemListener.fragment.friends.get(position);
                        friend.setType("both");

                        itemListener.fragment.dbHelper.friendDao.update(friend);
                        // Removed here, before notification 123 is posted, so
                        // FriendRequestFragment's 123 handler finds no entry with this username
                        // unless a second one shares it.
                        itemListener.fragment.friends.remove(position);

                        itemListener.fragment.dbHelper.recentUpdateDao.create(RecentUpdateFactory.createContactUpdate(friend));

                        AndroidUtilities.runOnUIThread(new AcceptRefreshRunnable(this));

                        // Posted after the database writes, so observers that reload from the
                        // database, as TimelineFragment does for 123, see the new contact update.
                        NotificationCenter.getInstance().postNotification(128, new Object[]{friend});
                        NotificationCenter.getInstance().postNotification(123, new Object[]{friend});

                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(itemListener.fragment.context, itemListener.fragment.getString(R.string.friend_not_connect), Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.action_reject:

                if(XmppConnectionManager.getInstance().isReady()){
                    Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
                    RosterEntry entry = roster.getEntry(itemListener.fragment.friends.get(position).getUsername());

                    try {
                        Presence packet = new Presence(Presence.Type.unsubscribe);
                        packet.setTo(itemListener.fragment.friends.get(position).getUsername());
                        XmppConnectionManager.getInstance().getConnection().sendPacket(packet);

                        // The roster entry goes only after the unsubscribe packet is sent; an
                        // exception from either step skips the database delete and the list
                        // removal.
                        roster.removeEntry(entry);

                        itemListener.fragment.dbHelper.friendDao.delete(itemListener.fragment.friends.get(position));
                        itemListener.fragment.friends.remove(position);
                        AndroidUtilities.runOnUIThread(new RejectRefreshRunnable(this));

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
                }else{
                    Toast.makeText(itemListener.fragment.context, itemListener.fragment.getString(R.string.friend_not_connect), Toast.LENGTH_LONG).show();
                }

                break;
        }

        return false;
    }
}
