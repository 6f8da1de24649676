/*
 * Handles the submit button of the add-friend screen. It takes the typed username and builds a jid
 * on the XMPP service the user is connected to. It then adds a roster entry, stores a Friend
 * locally with type "to", posts notification 122 and returns to the main screen. A caught Smack or
 * SQL failure skips the remaining steps, prints its stack trace and shows the exception message as
 * a toast. When the connection is not ready, it only shows a toast.
 */
package com.ralviza.chat.view;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.entity.Friend;

import java.sql.SQLException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.util.StringUtils;

class AddFriendSubmitListener implements View.OnClickListener {
    final ActivityAddFriend addFriendActivity;

    AddFriendSubmitListener(ActivityAddFriend addFriendActivity) {
        this.addFriendActivity = addFriendActivity;
    }

    @Override
    public void onClick(View v) {
        String username = addFriendActivity.usernameEdit.getText().toString();
        // The typed name must be non-empty and differ from SessionState.username. Otherwise the
        // click does nothing, with no message.
        if (!username.equals(SessionState.username) && !StringUtils.isNullOrEmpty(username)) {
            if (XmppConnectionManager.getInstance().isReady()) {
                AndroidUtilities.runOnUIThread(new ShowViewRunnable(this));
                Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
                try {
                    // The friend's jid is on the XMPP service the user is connected to.
                    String jid = username + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName();
                    roster.createEntry(jid, "", null);

                    Friend friend = new Friend();
                    friend.setUsername(jid);
                    // Stored with type "to", not "both", so this row is not among those
                    // FriendListFragment loads in onCreate, which match type "both".
                    friend.setType("to");
                    addFriendActivity.database.friendDao.createIfNotExists(friend);

                    // Announce the newly added friend
                    NotificationCenter.getInstance().postNotification(122, friend);

                    String successMessage = addFriendActivity.getString(R.string.add_friend_success);
                    // The search-clearing runnable is queued before the main screen starts and
                    // this activity finishes.
                    AndroidUtilities.runOnUIThread(new ClearSearchRunnable(this));
                    addFriendActivity.startActivity(new Intent(addFriendActivity.getBaseContext(), MainActivity.class));
                    addFriendActivity.finish();
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                    AndroidUtilities.runOnUIThread(new ToastRunnable(this, e.getMessage()));
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                    AndroidUtilities.runOnUIThread(new ToastRunnable(this, e.getMessage()));
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                    AndroidUtilities.runOnUIThread(new ToastRunnable(this, e.getMessage()));
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    AndroidUtilities.runOnUIThread(new ToastRunnable(this, e.getMessage()));
                } catch (SQLException e) {
                    e.printStackTrace();
                    AndroidUtilities.runOnUIThread(new ToastRunnable(this, e.getMessage()));
                }
            } else {
                // Not connected: no roster or database call is made, and a long toast tells the
                // user.
                Toast.makeText(addFriendActivity.context,
                        addFriendActivity.getString(R.string.friend_not_connect),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
