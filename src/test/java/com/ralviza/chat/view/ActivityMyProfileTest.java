/*
 * Checks the own-profile screen from start to finish. The form is filled from the profile the
 * login saved, and a save while offline is refused. A chosen birthday, a cropped camera photo and
 * a new name, status and presence are then saved, and the peer sees the new presence and vCard. A
 * second connection as kawan9, befriended with saya9, observes all this: its listener queues every
 * presence it receives, and it loads saya9's vCard. The screen is reached from MainActivity's
 * drawer header through open(), headerPhotoWidth() waits for the image loader, and
 * takeAndCropPhoto() plays the camera, the chooser and the crop app.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;
import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.db.UserPrefs;
import com.ralviza.chat.entity.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyProfileTest {

	@Test
	public void theSavedProfileReachesThePeerAndComesBackInTheForm() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both accounts are prepared through ActivityAddFriendTest.fresh before any connection
		// logs in.
		ActivityAddFriendTest.fresh("kawan9", "rahasia1");
		ActivityAddFriendTest.fresh("saya9", "rahasia1");
		XMPPTCPConnection peer = LocalServers.peer("kawan9", "rahasia1");
		// befriend disconnects the saya9 connection once the friendship holds both ways, which
		// leaves kawan9 connected as the observer.
		ActivityProfileTest.befriend(LocalServers.peer("saya9", "rahasia1"), peer);
		final LinkedBlockingQueue<Presence> presences = new LinkedBlockingQueue<Presence>();
		// An async listener runs off the test thread, which is why it fills a thread-safe queue
		// that the assertions poll.
		peer.addAsyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				presences.add((Presence) stanza);
			}
		}, new StanzaTypeFilter(Presence.class));
		// The profile as the login saved it from the user's vCard
		VCard login = new VCard();
		login.setFirstName("Nama Lama");
		login.setField("STATUS", "Status lama");
		login.setField("GENDER", "FEMALE");
		login.setField("FAKULTY", "Teknik");
		login.setField("DEPARTMENT", "Informatika");
		login.setEmailHome("saya9@kampus.example");
		login.setAvatar(ActivityProfileTest.photo());
		// The session user is set before saveProfile runs, so the profile is saved while the
		// session names saya9.
		SessionState.username = "saya9";
		UserPrefs.saveProfile(app, login);

		MainActivity main = ActivityAddFriendTest.signIn("saya9", "rahasia1");
		// The 40-pixel photo saved in the profile is shown at its own width.
		assertEquals(40, headerPhotoWidth(main));
		ActivityMyProfile screen = open(main);
		assertEquals("saya9@kampus.example", text(screen, R.id.edt_myprofile_email));
		assertEquals("Nama Lama", text(screen, R.id.edt_myprofile_name));
		assertEquals("Status lama", text(screen, R.id.edt_myprofile_status));
		assertEquals("FEMALE", selected(screen, R.id.spn_myprofile_gender));
		assertEquals("Teknik", selected(screen, R.id.spn_myprofile_faculty));
		assertEquals("Informatika", selected(screen, R.id.spn_myprofile_department));
		// With Teknik as the faculty, the department spinner offers 6 entries, Informatika among
		// them.
		assertEquals(6, ((Spinner) screen.findViewById(R.id.spn_myprofile_department)).getCount());
		assertEquals("Available", selected(screen, R.id.spn_myprofile_presence));

		screen.findViewById(R.id.btn_myprofile_save).performClick();
		// The chat service has not been started yet, so this save is refused. startChatService
		// follows, which lets the later saves go through.
		assertEquals("Tidak terhubung ke server, coba lagi nanti", ShadowToast.getTextOfLatestToast());
		ActivityAddFriendTest.startChatService();

		screen.findViewById(R.id.edt_myprofile_birthday).performClick();
		ShadowLooper.idleMainLooper();
		Dialog picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("")).getDialog();
		// DatePicker counts months from 0, so month 1 is February. Because 2000 is a leap year,
		// the 29th is a valid day and the field reads 2000-02-29.
		ChatScreen.find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2000, 1, 29);
		((android.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2000-02-29", text(screen, R.id.edt_myprofile_birthday));

		takeAndCropPhoto(screen);

		((EditText) screen.findViewById(R.id.edt_myprofile_name)).setText("");
		screen.findViewById(R.id.btn_myprofile_save).performClick();
		assertEquals("Nama harus diisi", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.edt_myprofile_name)).setText("Nama Baru");
		((EditText) screen.findViewById(R.id.edt_myprofile_status)).setText("Sibuk kuliah");
		((Spinner) screen.findViewById(R.id.spn_myprofile_presence)).setSelection(2);
		// Empties the queue of started activities, so the poll after saving sees only what the
		// save starts.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// the camera and the crop app, started before
		}
		screen.findViewById(R.id.btn_myprofile_save).performClick();
		Intent next = null;
		// Waits up to 200 rounds of 100 ms, about 20 s, for the save to finish and start
		// MainActivity.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = shadowOf(screen).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());

		Presence sent = presences.poll(20, TimeUnit.SECONDS);
		// Presences the peer received earlier are skipped until the dnd one arrives.
		while (sent.getMode() != Presence.Mode.dnd) {
			sent = presences.poll(20, TimeUnit.SECONDS);
		}
		// Only the part before the slash is compared, because the resource belongs to the
		// connection.
		assertEquals("saya9@messenger.example", sent.getFrom().split("/")[0]);
		VCard seen = VCardManager.getInstanceFor(peer).loadVCard("saya9@messenger.example");
		assertEquals("Nama Baru", seen.getFirstName());
		assertEquals("Sibuk kuliah", seen.getField("STATUS"));
		assertEquals("2000-02-29", seen.getField("BDAY"));
		// The email field was not edited, so the save must keep it unchanged.
		assertEquals("saya9@kampus.example", seen.getEmailHome());
		assertNotNull(seen.getAvatar());

		// MainActivity is rebuilt from the intent the save started.
		main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// the new 200-pixel photo, halved for the 64-pixel view
		assertEquals(100, headerPhotoWidth(main));
		screen = open(main);
		assertEquals("Nama Baru", text(screen, R.id.edt_myprofile_name));
		assertEquals("saya9@kampus.example", text(screen, R.id.edt_myprofile_email));
		assertEquals("DND", selected(screen, R.id.spn_myprofile_presence));
		Friend saved = UserPrefs.loadProfileFriend(app);
		assertEquals("Sibuk kuliah", saved.getStatus());

		// ChatScreen.find locates an ImageButton in the toolbar. Clicking it starts MainActivity
		// and finishes the screen.
		ChatScreen.find(screen.findViewById(R.id.toolbar), ImageButton.class).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// a second save keeps the email that the form was filled with
		final ActivityMyProfile again = screen;
		again.findViewById(R.id.btn_myprofile_save).performClick();
		// ChatScreen.until waits on the condition while the save runs.
		ChatScreen.until(() -> shadowOf(again).getNextStartedActivity() != null);
		assertEquals("saya9@kampus.example", VCardManager.getInstanceFor(peer).loadVCard("saya9@messenger.example").getEmailHome());
		peer.disconnect();
	}

	/**
	 * Android's part of taking the photo: the camera answers, the system offers its crop app, the
	 * user picks it, and the crop app returns a square picture.
	 */
	private static void takeAndCropPhoto(ActivityMyProfile screen) throws Exception {
		ComponentName cropApp = new ComponentName("com.android.gallery3d", "com.android.gallery3d.filtershow.crop.CropActivity");
		IntentFilter crops = new IntentFilter("com.android.camera.action.CROP");
		crops.addCategory(Intent.CATEGORY_DEFAULT);
		crops.addDataType("image/*");
		// Registers the crop activity with a CROP filter for images, so the app's crop intent
		// resolves to it and the system offers it.
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(cropApp);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(cropApp, crops);

		screen.findViewById(R.id.img_myprofile_photo).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The camera answers OK with no data, and the choice dialog read next is the one that
		// follows this answer.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking the first entry chooses the registered crop app, as the next assertion checks.
		choice.getListView().performItemClick(null, 0, 0);
		Intent cropping = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("com.android.gallery3d.filtershow.crop.CropActivity", cropping.getComponent().getClassName());
		// The crop result carries a 200 × 200 bitmap under "data", which is the size later checked
		// in the drawer header.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		shadowOf(screen).receiveResult(cropping, Activity.RESULT_OK, cropped);
	}

	private static ActivityMyProfile open(MainActivity main) {
		main.findViewById(R.id.rl_menu_head).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The screen is built from the intent that the header click started, so it receives the
		// same extras the app passes.
		ActivityMyProfile screen = Robolectric.buildActivity(ActivityMyProfile.class, next).setup().get();
		// Idles the main looper so the form is filled before the caller reads it.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	/** The width of the picture in the drawer header, once the image loader has shown it. */
	private static int headerPhotoWidth(MainActivity main) throws Exception {
		ImageView photo = (ImageView) main.findViewById(R.id.img_photo);
		// Waits up to 100 rounds of 50 ms, about 5 s, while the image loader still holds a pending
		// URI for the view.
		for (int i = 0; i < 100 && ImageLoader.getInstance().getLoadingUriForView(photo) != null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	private static String selected(Activity screen, int id) {
		return ((Spinner) screen.findViewById(id)).getSelectedItem().toString();
	}
}
