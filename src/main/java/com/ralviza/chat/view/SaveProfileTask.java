/*
 * Saves the edited profile. It copies the form values into profile.currentFriend, builds a new
 * vCard from them and stores it on the server and in local preferences. Then it sends a presence
 * matching the spinner and records that presence for UserPrefs. The three Smack failures are
 * turned into a message string. Back on the UI thread, an empty message opens the main screen, and
 * any other message is shown while the form stays open.
 */
package com.ralviza.chat.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralviza.chat.core.XmppConnectionManager;
import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.mapper.PresenceUtils;

import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

class SaveProfileTask extends AsyncTask
{

    final ActivityMyProfile profile;

    SaveProfileTask(ActivityMyProfile activitymyprofile)
    {
        profile = activitymyprofile;
    }

    // Returns an error message, or an empty string on success
    protected Object doInBackground(Object params[])
    {
        // This is the value returned when every step succeeds.
        String error = "";
        try
        {
            // The currentFriend fields are set before any network call, so a later failure leaves
            // them changed while the server still holds the old data.
            profile.currentFriend.setName(profile.nameEdit.getText().toString());
            profile.currentFriend.setStatus(profile.statusEdit.getText().toString());
            profile.currentFriend.setPresence(PresenceUtils.getStatusFromIndex(profile.presenceSpinner.getSelectedItemPosition()));
            profile.currentFriend.setBday(profile.birthdayEdit.getText().toString());
            profile.currentFriend.setDepartment(profile.departmentSpinner.getSelectedItem().toString());
            profile.currentFriend.setFakulty(profile.facultySpinner.getSelectedItem().toString());
            profile.currentFriend.setGender(profile.genderSpinner.getSelectedItem().toString());
            profile.currentFriend.setEmail(profile.emailEdit.getText().toString());
            // A fresh vCard is built, so anything not set here is not part of the saved card.
            VCard vcard = new VCard();
            vcard.setFirstName(profile.nameEdit.getText().toString());
            vcard.setAvatar(profile.photoBytes);
            vcard.setField("STATUS", profile.currentFriend.getStatus());
            vcard.setField("BDAY", profile.currentFriend.getBday());
            vcard.setField("DEPARTMENT", profile.currentFriend.getDepartment());
            vcard.setField("FAKULTY", profile.currentFriend.getFakulty());
            vcard.setField("GENDER", profile.currentFriend.getGender());
            vcard.setEmailHome(profile.currentFriend.getEmail());
            profile.vCardManager.saveVCard(vcard);
            // The local copy is written only after saveVCard returns without an exception.
            UserPrefs.saveProfile(profile.appContext, vcard);
            Presence presence = new Presence(Type.available);
            // Spinner position 0 maps to available and 1 to away; any other position maps to dnd.
            // The presence type is always available.
            if(profile.presenceSpinner.getSelectedItemPosition() == 0)
                presence.setMode(Mode.available);
            else
            if(profile.presenceSpinner.getSelectedItemPosition() == 1)
                presence.setMode(Mode.away);
            else
                presence.setMode(Mode.dnd);
            // The stanza goes through the shared connection from XmppConnectionManager, not
            // through the vCard manager's own connection.
            XmppConnectionManager.getInstance().getConnection().sendStanza(presence);
            // Kept where UserPrefs.getPresence reads it: this form, the main screen and ChatService.
            profile.appContext.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().putString("presence", profile.currentFriend.getPresence().toString()).apply();
        }
        catch(NotConnectedException notconnectedexception)
        {
            // The exception's message becomes the result, and no later step in the try block runs.
            error = notconnectedexception.getMessage();
            notconnectedexception.printStackTrace();
        }
        catch(XMPPErrorException xmpperrorexception)
        {
            xmpperrorexception.printStackTrace();
            error = xmpperrorexception.getMessage();
        }
        catch(NoResponseException noresponseexception)
        {
            noresponseexception.printStackTrace();
            error = noresponseexception.getMessage();
        }
        return error;
    }

    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // With an error the progress dialog is only hidden, so the form stays open for another
        // attempt. On success it is dismissed, and the main screen replaces the form.
        if(result.toString().length() > 0)
        {
            Toast.makeText(profile.appContext, result.toString(), Toast.LENGTH_LONG).show();
            profile.progressDialog.hide();
            return;
        } else
        {
            profile.progressDialog.dismiss();
            profile.startActivity(new Intent(profile.appContext, MainActivity.class));
            profile.finish();
            return;
        }
    }
}
