/*
 * Robolectric tests that follow the chain of activities started from the launcher intent and check
 * which screen the app settles on, with and without a stored account. launch builds each activity
 * through its full lifecycle and runs the main looper. It moves on to the next started intent only
 * while the current activity is finishing, and classOf turns each intent's component into a class.
 */
package com.ralviza.chat;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralviza.chat.db.SessionState;
import com.ralviza.chat.mapper.Codec;
import com.ralviza.chat.system.ChatService;
import com.ralviza.chat.view.ActivityStart;
import com.ralviza.chat.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's launcher activity, then each screen it starts,
 * until one stays; prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void withoutAnAccountTheAppReachesTheStartScreen() {
		assertEquals(ActivityStart.class.getName(), launch().getClass().getName());
	}

	@Test
	public void withAnAccountTheAppReachesTheMainScreenAsThatUser() {
		Application app = RuntimeEnvironment.getApplication();
		// The password is stored through Codec.encode, so the session assertions below show that
		// the app turns the stored value back into the plain password.
		AccountManager.get(app).addAccountExplicitly(
				new Account("mahasiswa", app.getString(R.string.account_type)), Codec.encode("rahasia1"), null);

		Activity reached = launch();

		assertEquals(MainActivity.class.getName(), reached.getClass().getName());
		assertEquals("mahasiswa", SessionState.username);
		assertEquals("rahasia1", SessionState.password);
		// The account path must also start ChatService, read as the next service the application
		// started.
		assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Launches the launcher activity and follows the screens it starts. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (next != null) {
			activity = Robolectric.buildActivity(classOf(next), next).setup().get();
			// Runs tasks the activity posted during setup for up to a second, so that a redirect
			// it schedules exists before isFinishing is read.
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			// An activity that is not finishing is the screen reached. A finishing one hands over
			// to the intent it started, and a null there ends the loop with the finishing
			// activity.
			next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		System.out.println("Screen reached: " + activity.getClass().getName());
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
