/*
 * Checks the sign-up screen ActivityDaftar against the local servers, and offers sign-up helpers
 * to the other screen tests. The form is typed through fill() and type() and submitted with
 * clickForToast(), which waits for the backend's answer to appear as a toast. mailed() then reads
 * what the mail log holds for the user, which shows whether a request reached the backend.
 * newUser() supplies names not seen before, since accounts outlive a run.
 * useAndroidHostnameVerifier is applied before each test.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ralviza.chat.LocalServers;
import com.ralviza.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ActivityDaftarTest {

	/**
	 * The path is relative to the test run's working directory. Each line holds three
	 * space-separated fields: the second is the user name and the third is the mailed text.
	 */
	private static final Path MAIL_LOG = Paths.get("target/servers/mail.log");

	@Before
	public void useLocalServers() {
		LocalServers.useAndroidHostnameVerifier();
	}

	@Test
	public void aValidFormIsPostedAndTheSignUpLeadsOnToVerification() throws Exception {
		String user = newUser();
		ActivityDaftar daftar = Robolectric.buildActivity(ActivityDaftar.class).setup().get();
		fill(daftar, user, "rahasia1", "rahasia1");

		assertEquals("Pendaftaran berhasil, kode verifikasi telah dikirim ke " + user + "@example.org",
				clickForToast(daftar, R.id.register_submit));
		// Exactly one mail for this fresh user shows that a single sign-up request reached the
		// backend.
		assertEquals(1, mailed(user).size());
		assertEquals(View.GONE, daftar.findViewById(R.id.register_progress).getVisibility());
		// A successful sign-up starts no screen by itself. The user moves on to verification
		// through the button below, or through the start screen.
		assertNull(shadowOf(daftar).getNextStartedActivity());

		daftar.findViewById(R.id.register_verification).performClick();
		assertEquals(ActivityVerifikasi.class.getName(), shadowOf(daftar).getNextStartedActivity().getComponent().getClassName());
		ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(R.id.start_continue).performClick();
		assertEquals(ActivityVerifikasi.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachClickToastsOnlyTheFirstProblemAndPostsNothing() throws Exception {
		String user = newUser();
		ActivityDaftar daftar = Robolectric.buildActivity(ActivityDaftar.class).setup().get();
		assertEquals("NIM harus diisi", clickForToast(daftar, R.id.register_submit));
		type(daftar, R.id.register_username, user);
		assertEquals("PIC harus diisi", clickForToast(daftar, R.id.register_submit));
		type(daftar, R.id.register_pic, "Pak Dosen");
		assertEquals("Nama harus diisi", clickForToast(daftar, R.id.register_submit));
		type(daftar, R.id.register_name, "Mahasiswa Baru");
		assertEquals("Email harus diisi", clickForToast(daftar, R.id.register_submit));
		type(daftar, R.id.register_email, user + "@example.org");
		assertEquals("Password harus diisi", clickForToast(daftar, R.id.register_submit));
		type(daftar, R.id.register_password, "abc");
		assertEquals("Ulangi password harus diisi", clickForToast(daftar, R.id.register_submit));
		// The length check comes before the match check: "abc" is too short, and that is the error
		// shown even though the two fields also differ.
		type(daftar, R.id.register_password_confirm, "abcdeX");
		assertEquals("Password minimal 6 karakter", clickForToast(daftar, R.id.register_submit));
		// Both fields are now six characters long but differ in the last one, so only the mismatch
		// remains.
		type(daftar, R.id.register_password, "abcdef");
		assertEquals("Password dan ulangi password tidak sama", clickForToast(daftar, R.id.register_submit));

		// Gives any request that was posted by mistake time to reach the mail log before the log
		// is read.
		Thread.sleep(500);
		assertEquals(0, mailed(user).size());
		assertEquals(View.GONE, daftar.findViewById(R.id.register_progress).getVisibility());
	}

	/** A user name the stand-in has not seen yet (its accounts outlive a run). */
	static String newUser() {
		// Joins "m", the current milliseconds in base 36 and a number from 0 to 999. For example,
		// 1000 ms gives "rs", so with 42 the name is "mrs42".
		return "m" + Long.toString(System.currentTimeMillis(), 36) + new Random().nextInt(1000);
	}

	/** Signs a new user up on the sign-up screen, with the email user@example.org and password rahasia1. */
	static String signUp() throws Exception {
		String user = newUser();
		ActivityDaftar daftar = Robolectric.buildActivity(ActivityDaftar.class).setup().get();
		fill(daftar, user, "rahasia1", "rahasia1");
		// The toast is awaited so the request has been answered before the caller goes on, but its
		// text is not checked here.
		clickForToast(daftar, R.id.register_submit);
		return user;
	}

	private static void fill(ActivityDaftar daftar, String user, String password, String confirmation) {
		type(daftar, R.id.register_username, user);
		type(daftar, R.id.register_pic, "Pak Dosen");
		type(daftar, R.id.register_name, "Mahasiswa Baru");
		type(daftar, R.id.register_email, user + "@example.org");
		type(daftar, R.id.register_password, password);
		type(daftar, R.id.register_password_confirm, confirmation);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the text of the toast that follows (waits up to 20 s for an answer). */
	static String clickForToast(Activity activity, int id) throws InterruptedException {
		// Counting toasts before the click lets the wait stop at the first new toast, not at
		// toasts left over from earlier clicks.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		// Runs up to 200 rounds of 100 ms, idling the main looper each round so that posted
		// answers get shown.
		for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		// After one more idle, exactly one new toast must have appeared. The assertion fails if
		// none appears within 20 s, or if two appear at once.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the stand-in "mailed" to the user so far (codes, new passwords), as the user reads them. */
	static List<String> mailed(String user) throws Exception {
		List<String> texts = new ArrayList<String>();
		if (!Files.exists(MAIL_LOG)) {
			// Before anything is mailed the log does not exist, and that counts as an empty list.
			return texts;
		}
		for (String line : Files.readAllLines(MAIL_LOG)) {
			String[] fields = line.split(" ");
			// Lines that do not have exactly three fields are skipped.
			if (fields.length == 3 && fields[1].equals(user)) {
				texts.add(fields[2]);
			}
		}
		return texts;
	}
}
