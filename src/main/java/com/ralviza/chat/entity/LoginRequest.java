/*
 * Gson fills the two @Expose fields from the backend's JSON answer; nothing here sets them
 * otherwise.
 */
package com.ralviza.chat.entity;

import com.google.gson.annotations.Expose;

/**
 * Answer of the sign-up backend (register, verification, resend, forgot password). message is
 * shown to the user as a toast.
 */
public class LoginRequest {
	@Expose
	private String message;
	/**
	 * Boxed, so an absent key gives null.
	 */
	@Expose
	private Boolean success;

	public String getMessage() {
		return message;
	}

	public Boolean getSuccess() {
		return success;
	}

}
