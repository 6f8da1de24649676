/*
 * Holds process-wide display values and small UI helpers. The static initializer reads screen
 * density, status bar height and display size from ApplicationLoader.context, so this class must
 * not be loaded before the application object has set that context. Helpers such as dp then use
 * the cached density, and runOnUIThread posts to the main-thread handler created at the same time.
 * The reflection-based helpers reach hidden framework fields only on Lollipop and newer, and they
 * log and swallow any failure.
 */
package com.ralviza.chat.android;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class AndroidUtilities {

	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();
	private static int invalidValue = -10;
	private static boolean initialized = false;
	private static final Object fontLock = new Object();

	public static int statusBarHeight = 0;
	public static float density = 1;
	public static Point displaySize = new Point();
	public static Integer cachedInteger = null;
	private static Boolean cachedTablet = null;

	static {

		density = ApplicationLoader.context.getResources().getDisplayMetrics().density;
		statusBarHeight = getStatusBarHeight();
		checkDisplaySize();
	}

	/**
	 * Looks up the framework's own status_bar_height dimension by name; an identifier of 0 means
	 * it was not found, and the height then stays 0.
	 */
	public static int getStatusBarHeight() {
		int result = 0;
		int resourceId = ApplicationLoader.context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = ApplicationLoader.context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Converts density-independent units to pixels, rounding up so that a small positive value
	 * never becomes 0. At density 1.5, dp(10.1) is ceil(15.15) = 16; at density 2, dp(20) is 40.
	 */
	public static int dp(float value) {
		return (int) Math.ceil(density * value);
	}

	/**
	 * Returns the attached window's stable bottom inset, read from View's hidden mAttachInfo. The
	 * result is 0 for a null or detached view, before Lollipop, or when the fields cannot be read.
	 */
	public static int getViewBottomInset(View view) {
		int inset = 0;
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
				attachInfoField.setAccessible(true);
				Object attachInfo = attachInfoField.get(view);
				if (attachInfo != null) {
					Field stableInsetsField = attachInfo.getClass().getDeclaredField("mStableInsets");
					stableInsetsField.setAccessible(true);
					Rect insets = (Rect) stableInsetsField.get(attachInfo);
					return insets.bottom;
				}
			} catch (Exception e) {
				Log.e("tmessages", e.toString());
			}
		}
		return inset;
	}

	/**
	 * Recolors the list's top and bottom overscroll glows through AbsListView's hidden fields and
	 * does nothing before Lollipop. An exception raised after the top glow is set leaves the
	 * bottom glow unchanged.
	 */
	public static void setEdgeGlowColor(AbsListView listView, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				Field edgeGlowTopFeild = AbsListView.class.getDeclaredField("mEdgeGlowTop");
				edgeGlowTopFeild.setAccessible(true);
				EdgeEffect mEdgeGlowTop = (EdgeEffect) edgeGlowTopFeild.get(listView);
				if (mEdgeGlowTop != null) {
					mEdgeGlowTop.setColor(color);
				}

				Field edgeGlowBottomFeild = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
				edgeGlowBottomFeild.setAccessible(true);
				EdgeEffect mEdgeGlowBottom = (EdgeEffect) edgeGlowBottomFeild.get(listView);
				if (mEdgeGlowBottom != null) {
					mEdgeGlowBottom.setColor(color);
				}
			} catch (Exception e) {
				Log.e("tmessages", e.toString());
			}
		}
	}

	public static void runOnUIThread(Runnable runnable) {
		runOnUIThread(runnable, 0);
	}

	/**
	 * A delay of 0 puts the runnable at the back of the main looper's queue rather than running it
	 * inline, even when the caller is already on the main thread; any other delay is in
	 * milliseconds.
	 */
	public static void runOnUIThread(Runnable runnable, long delay) {
		if (delay == 0) {
			ApplicationLoader.handler.post(runnable);
		} else {
			ApplicationLoader.handler.postDelayed(runnable, delay);
		}
	}

	/**
	 * Fills the shared displaySize in place, so callers holding that Point see the new values.
	 * Before API 13 the separate width and height getters are used, because Display.getSize is not
	 * available there.
	 */
	public static void checkDisplaySize() {
      try {
			WindowManager manager = (WindowManager) ApplicationLoader.context.getSystemService(Context.WINDOW_SERVICE);
			if (manager != null) {
				Display display = manager.getDefaultDisplay();
				if (display != null) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
						displaySize.set(display.getWidth(), display.getHeight());
					} else {
						display.getSize(displaySize);
					}
					Log.e("tmessages", "display size = " + displaySize.x + " " + displaySize.y);
				}
			}
		} catch (Exception e) {
			Log.e("tmessages", e.toString());
		}
    }

	public static boolean isTablet() {
		if (cachedTablet == null) {
			cachedTablet = false;
		}
		return cachedTablet;
	}

}
