/*
 * Callback that NotificationCenter calls on each observer registered under an id, passing that id
 * and the posted arguments.
 */
package com.ralviza.chat.android;

public interface NotificationObserver {

	void onNotification(int id, Object... args);

}
