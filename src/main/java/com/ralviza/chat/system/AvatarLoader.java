/*
 * Fills contact rows from vCards, with a per-loader cache in front of the server. showProfile
 * looks the username up in cards under its lock. A hit posts the fill straight to the UI thread; a
 * miss starts a thread running LoadTask, which loads the card, saves the avatar through
 * AvatarStore, caches the card and then posts the same fill. The network and disk work runs off
 * the UI thread, and FillViewsRunnable touches the views only on it.
 */
package com.ralviza.chat.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviza.chat.android.AndroidUtilities;
import com.ralviza.chat.mapper.AccountUtils;
import com.ralviza.chat.mapper.MessageUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Fills a row's photo, name and status views from the friend's vCard, for friends without a
 * stored name. The card is loaded off the UI thread over the connection given at construction,
 * its avatar is saved in AvatarStore under the normalized username, and the views are set on the
 * UI thread. Loaded cards are kept by this loader, so later rows for the same friend are filled
 * without asking the server again.
 */
public class AvatarLoader {

    /**
     * Each LoadTask uses it with VCardManager; when it is not connected, loads fail with
     * NotConnectedException and the views keep their fallbacks.
     */
    XMPPConnection connection;
    AvatarStore avatarStore;
    /**
     * Guarded by its own monitor, because LoadTask threads write it while showProfile reads it on
     * the caller's thread. Entries are never removed, so a card stays as first loaded for the
     * lifetime of this loader.
     */
    final Map<String, VCard> cards = new HashMap<String, VCard>();

    public AvatarLoader(Context context, XMPPConnection connection) {
        this.connection = connection;
        // also sets AvatarStore.avatarDir, which the adapters read
        this.avatarStore = AvatarStore.getInstance(context);
    }

    /**
     * Fills the views for the friend with this username (a bare jid). The views are set after
     * the calling getView has returned, so the vCard values replace the fallbacks set there. A
     * card without a name, status or picture leaves that view as it is.
     */
    public void showProfile(String username, ImageView photo, TextView name, TextView status) {
        VCard vcard;
        synchronized (cards) {
            // Two misses for the same username before the first load finishes each start a thread;
            // the later put replaces the earlier card.
            vcard = cards.get(username);
        }
        if (vcard != null) {
            // Even a cached card is posted rather than applied at once, so the fill always runs
            // after the calling getView returns and overwrites its fallbacks.
            AndroidUtilities.runOnUIThread(new FillViewsRunnable(vcard, photo, name, status));
        } else {
            // One new thread per miss; there is no pool and no limit.
            new Thread(new LoadTask(this, username, photo, name, status)).start();
        }
    }

    static class LoadTask implements Runnable {
        final AvatarLoader loader;
        final String username;
        final ImageView photo;
        final TextView name;
        final TextView status;

        LoadTask(AvatarLoader loader, String username, ImageView photo, TextView name, TextView status) {
            this.loader = loader;
            this.username = username;
            this.photo = photo;
            this.name = name;
            this.status = status;
        }

        @Override
        public void run() {
            try {
                // A blocking network call, which is why this runs off the UI thread.
                VCard vcard = VCardManager.getInstanceFor(loader.connection).loadVCard(username);
                // the avatar file is named by the normalized username, as AvatarStore reads it
                if (vcard.getAvatarHash() != null) {
                    loader.avatarStore.saveAvatar(AccountUtils.normalizeUsername(username), vcard.getAvatar());
                }
                // The card is cached only after a successful load; after an exception nothing is
                // cached, and the next showProfile tries again.
                synchronized (loader.cards) {
                    loader.cards.put(username, vcard);
                }
                AndroidUtilities.runOnUIThread(new FillViewsRunnable(vcard, photo, name, status));
            } catch (SmackException.NoResponseException e) {
                // Failures are only logged, and the views keep whatever getView set.
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    static class FillViewsRunnable implements Runnable {
        final VCard vcard;
        final ImageView photo;
        final TextView name;
        final TextView status;

        FillViewsRunnable(VCard vcard, ImageView photo, TextView name, TextView status) {
            this.vcard = vcard;
            this.photo = photo;
            this.name = name;
            this.status = status;
        }

        @Override
        public void run() {
            // No hash means the card has no picture; the photo then keeps its current image, as it
            // also does when decoding fails.
            if (vcard.getAvatarHash() != null) {
                Bitmap bitmap = AvatarStore.decodeBitmap(vcard.getAvatar());
                if (bitmap != null) {
                    photo.setImageBitmap(bitmap);
                }
            }
            if (!StringUtils.isNullOrEmpty(vcard.getFirstName())) {
                // The name goes through MessageUtils.createSpannable with this view's font metrics
                // rather than as plain text.
                name.setText(MessageUtils.createSpannable(vcard.getFirstName(), name.getPaint().getFontMetricsInt()));
            }
            String statusText = vcard.getField("STATUS");
            if (!StringUtils.isNullOrEmpty(statusText)) {
                // Made visible only when there is a status; an empty status leaves the visibility
                // as getView set it.
                status.setVisibility(View.VISIBLE);
                status.setText(MessageUtils.createSpannable(statusText, status.getPaint().getFontMetricsInt()));
            }
        }
    }
}
