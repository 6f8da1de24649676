/*
 * Brings a friend's stored profile in line with the vCard they publish, after a presence arrives.
 * refresh loads the card, reads the friend row, works out which of name, status, picture and
 * details differ, writes all changes with one friendDao.update, and only then creates a recent
 * update and posts a notification for each of the first three. The static lock runs one refresh at
 * a time across all instances, so the read, compare and write steps of two presences never
 * interleave.
 */
package com.ralviza.chat.system.vcard;

import android.content.Context;

import com.ralviza.chat.android.NotificationCenter;
import com.ralviza.chat.db.DatabaseHelper;
import com.ralviza.chat.entity.Friend;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.RecentUpdateFactory;
import com.ralviza.chat.system.AvatarStore;

import java.sql.SQLException;
import java.util.Arrays;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Runs on ChatService's executor after a friend's presence. It loads the friend's vCard and
 * compares it with the stored friend: each changed name, status or picture is stored, saved as a
 * recent update and posted, 124 for the name, 125 for the status and 126 for the picture, each
 * with the friend. The email, birthday, gender, faculty and department are stored as well.
 */
public class PresenceVCardUpdater implements Runnable {

    Context context;
    Presence presence;
    XMPPConnection connection;
    DatabaseHelper databaseHelper;

    public PresenceVCardUpdater(Context context, Presence presence, XMPPConnection connection, DatabaseHelper databaseHelper) {
        this.context = context;
        this.presence = presence;
        this.connection = connection;
        this.databaseHelper = databaseHelper;
    }

    // Refreshes run one at a time, so a change seen by two presences in a row is recorded once.
    static final Object LOCK = new Object();

    @Override
    public void run() {
        synchronized (LOCK) {
            refresh();
        }
    }

    void refresh() {
        // The sender's address becomes the jid used both to load the card and as the Friend key.
        String jid = AccountUtils.buildJid(presence.getFrom());
        try {
            // The friend is read once the card is in, so a presence stored during the load is kept.
            VCard vcard = VCardManager.getInstanceFor(connection).loadVCard(jid);
            Friend friend = databaseHelper.friendDao.queryForId(jid);
            if (friend == null) {
                // A presence from someone not stored as a friend changes nothing.
                return;
            }

            // A card without a name keeps the stored one. The old name recorded is the one that
            // was shown: the normalized username when no name was stored.
            String newName = vcard.getFirstName();
            // Example: a stored null name and a non-empty card name count as a change; an empty or
            // missing card name never does.
            boolean nameChanged = !StringUtils.isNullOrEmpty(newName) && !newName.equals(friend.getName());
            String oldName = StringUtils.isNullOrEmpty(friend.getName()) ? AccountUtils.normalizeUsername(jid) : friend.getName();

            // getStatus gives "" for no status, so a missing STATUS field compares as "".
            String newStatus = vcard.getField("STATUS") == null ? "" : vcard.getField("STATUS");
            // Unlike the name, a card without a status does replace a stored one.
            boolean statusChanged = !newStatus.equals(friend.getStatus());
            // Read before setStatus, so the recent update records the earlier value.
            String oldStatus = friend.getStatus();

            // The picture is compared by its hash; a removed picture gives an empty hash.
            String newHash = vcard.getAvatarHash() == null ? "" : vcard.getAvatarHash();
            String oldHash = friend.getPic_hash() == null ? "" : friend.getPic_hash();
            // A stored null hash and a card without a picture compare equal, so no picture update
            // is made.
            boolean pictureChanged = !newHash.equals(oldHash);

            // The details that the profile shows are stored as published, with no recent update.
            String[] details = {vcard.getEmailHome(), vcard.getField("BDAY"), vcard.getField("GENDER"), vcard.getField("FAKULTY"), vcard.getField("DEPARTMENT")};
            // Arrays.equals compares element by element and treats two nulls as equal, so a field
            // that is unpublished and also unset in the row is no change.
            boolean detailsChanged = !Arrays.equals(details, new String[] {friend.getEmail(), friend.getBday(), friend.getGender(), friend.getFakulty(), friend.getDepartment()});

            // When nothing differs, the row is not written and nothing is posted.
            if (!nameChanged && !statusChanged && !pictureChanged && !detailsChanged) {
                return;
            }
            // The details are copied whenever anything changed; when they themselves did not
            // change, the same values are written back.
            friend.setEmail(details[0]);
            friend.setBday(details[1]);
            friend.setGender(details[2]);
            friend.setFakulty(details[3]);
            friend.setDepartment(details[4]);
            if (nameChanged) {
                friend.setName(newName);
            }
            if (statusChanged) {
                friend.setStatus(newStatus);
            }
            if (pictureChanged) {
                // the file is named by the normalized username, as AvatarStore and the views read it
                if (vcard.getAvatarHash() != null) {
                    // The file is written before the row update that records the new hash.
                    AvatarStore.getInstance(context).saveAvatar(AccountUtils.normalizeUsername(jid), vcard.getAvatar());
                }
                // A removed picture stores null as the hash, not the normalized value used for
                // comparing.
                friend.setPic_hash(vcard.getAvatarHash());
            }
            // One update writes every changed column before any recent update or notification, so
            // listeners that read the friend see the new values.
            databaseHelper.friendDao.update(friend);

            if (nameChanged) {
                databaseHelper.recentUpdateDao.create(RecentUpdateFactory.createNameUpdate(friend, oldName, newName));
                NotificationCenter.getInstance().postNotification(124, friend);
            }
            if (statusChanged) {
                databaseHelper.recentUpdateDao.create(RecentUpdateFactory.createStatusUpdate(friend, oldStatus, newStatus));
                NotificationCenter.getInstance().postNotification(125, friend);
            }
            if (pictureChanged) {
                // Both hashes are the normalized forms, so neither is null even for a first or
                // removed picture.
                databaseHelper.recentUpdateDao.create(RecentUpdateFactory.createPictureUpdate(friend, oldHash, newHash));
                NotificationCenter.getInstance().postNotification(126, friend);
            }
        } catch (SQLException e) {
            // Any network or database failure is logged and ends this refresh; steps after the
            // failing one do not run.
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }
}
