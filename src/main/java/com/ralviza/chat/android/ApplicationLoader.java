/*
 * Publishes the application context and a main-looper Handler in static volatile fields when the
 * application is created; AndroidUtilities and the notification classes read both.
 */
package com.ralviza.chat.android;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class ApplicationLoader extends Application {

	public static volatile Context context = null;
	public static volatile Handler handler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		handler = new Handler(context.getMainLooper());
	}
}
