/*
 * Process-wide login name and password, empty strings until SplashNavigator fills them.
 */
package com.ralviza.chat.db;

public class SessionState {
	public static String username = "";
	public static String password = "";
}
