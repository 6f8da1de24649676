/*
 * Checks where each button of ActivityStart leads. Login opens ActivityLogin. Continue opens
 * ActivityDaftar until an email is stored in UserPrefs, and ActivityVerifikasi after that.
 */
package com.ralviza.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralviza.chat.R;
import com.ralviza.chat.db.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {

	@Test
	public void loginAndContinueOpenTheirScreenAndFinishTheStartScreen() {
		assertEquals(ActivityLogin.class.getName(), click(R.id.start_login));
		assertEquals(ActivityDaftar.class.getName(), click(R.id.start_continue));
		// Storing an email in the application's prefs changes the continue button's target; each
		// click call builds a fresh start screen, so the new screen sees it.
		UserPrefs.setEmail(RuntimeEnvironment.getApplication(), "mhs@example.org");
		assertEquals(ActivityVerifikasi.class.getName(), click(R.id.start_continue));
	}

	/** Clicks the view on a new start screen: the screen started, once the start screen finished. */
	private static String click(int id) {
		Activity start = Robolectric.buildActivity(ActivityStart.class).setup().get();
		start.findViewById(id).performClick();
		// Every button must finish the start screen as well as start the next one.
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
	}
}
