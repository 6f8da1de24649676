/*
 * Runs after a successful XMPP login. In the background it loads the user's own vCard, waits, then
 * copies every roster entry into the local friends table, and it returns the stored gender. Back
 * on the UI thread it registers an Android account for the username, answers a waiting
 * authenticator if there is one, and opens either the main screen or the profile form. The task
 * reads and writes shared state on ActivityLogin, including vCardManager, dbHelper, accountManager
 * and authResponse.
 */
package com.ralviza.chat.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.ralviza.chat.R;
import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.Codec;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

class LoginAccountTask extends AsyncTask
{

    /**
     * The login activity that owns the task; its context, database helper and account fields are
     * used on both threads.
     */
    final ActivityLogin login;
    XMPPTCPConnection connection;
    // Set when the own vCard could not be read (no answer, or an error other than item-not-found).
    boolean vCardFailed;

    public LoginAccountTask(ActivityLogin activitylogin, XMPPTCPConnection xmpptcpconnection)
    {
        login = activitylogin;
        connection = xmpptcpconnection;
    }

    // Loads the own vCard and stores the roster; returns the stored gender
    protected Object doInBackground(Object params[])
    {
        String gender = "";
        try
        {
            // The manager is kept on the activity as well as being used here.
            login.vCardManager = VCardManager.getInstanceFor(connection);
            VCard vcard = login.vCardManager.loadVCard();
            // The gender stays "" if any of the exceptions below is thrown, and it can be null
            // when the vCard has no GENDER field.
            gender = vcard.getField("GENDER");
            // The profile is saved locally only when the vCard loaded without an exception.
            UserPrefs.saveProfile(login.appContext, vcard);
        }
        catch(NoResponseException noresponseexception)
        {
            noresponseexception.printStackTrace();
            vCardFailed = true;
        }
        catch(XMPPErrorException xmpperrorexception)
        {
            xmpperrorexception.printStackTrace();
            // item-not-found is the answer for a user who has no vCard yet: a new profile.
            vCardFailed = xmpperrorexception.getXMPPError().getCondition() != XMPPError.Condition.item_not_found;
        }
        catch(NotConnectedException notconnectedexception)
        {
            notconnectedexception.printStackTrace();
            vCardFailed = true;
        }
        // The roster is stored whether or not the vCard loaded.
        Roster roster = Roster.getInstanceFor(connection);
        try
        {
            // The roster entries are read after a fixed three-second pause. An interrupt only cuts
            // the pause short, and the task still goes on to read the entries.
            Thread.sleep(3000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
        List<RosterEntry> entries = new ArrayList<RosterEntry>();
        // The current entries are copied into a list before the loop.
        entries.addAll(roster.getEntries());
        for(RosterEntry entry : entries)
        {
            try
            {
                // createIfNotExists leaves friends that are already stored untouched. A failing
                // insert is printed and the loop moves on to the next entry.
                login.dbHelper.friendDao.createIfNotExists(new Friend(entry));
            }
            catch(SQLException sqlexception)
            {
                sqlexception.printStackTrace();
            }
        }
        return gender;
    }

    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread. It stops this activity from receiving connection callbacks before
        // the account work begins.
        XmppConnectionManager.getInstance().removeListener(login);
        login.accountManager = AccountManager.get(login);
        // If an account with this username already exists, the task only shows a toast and
        // finishes. No account is added and no next screen is opened.
        if(AccountUtils.getAccountByName(login.appContext, SessionState.username) != null)
        {
            Toast.makeText(login.appContext, "already exits", Toast.LENGTH_SHORT).show();
            login.finish();
        } else
        {
            Account account = new Account(SessionState.username, login.getResources().getString(R.string.account_type));
            String encoded;
            try
            {
                // The password is stored in its encoded form; if encoding throws, the account is
                // added with a null password.
                encoded = Codec.encode(SessionState.password);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                encoded = null;
            }
            login.accountManager.addAccountExplicitly(account, encoded, null);
            // The set authResponse gets the new account's name and type. The keys "authAccount"
            // and "accountType" are the values of AccountManager.KEY_ACCOUNT_NAME and
            // KEY_ACCOUNT_TYPE.
            if(login.authResponse != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString("authAccount", SessionState.username);
                bundle.putString("accountType", login.getString(R.string.account_type));
                login.authResponse.onResult(bundle);
            }
            // Without a stored gender the profile is new, so the profile form is shown; a vCard
            // that could not be read tells nothing of the profile, and the main screen is shown
            if(vCardFailed || result != null && result.toString().length() != 0)
            {
                login.startActivity(new Intent(login.appContext, MainActivity.class));
            } else
            {
                login.startActivity(new Intent(login.appContext, ActivityMyProfile.class));
            }
            // The username is saved and the stored email is reset to "", whichever screen was
            // opened.
            UserPrefs.setUsername(login.appContext, SessionState.username);
            UserPrefs.setEmail(login.appContext, "");
            login.finish();
        }
    }
}
