/*
 * Gson model of the upload reply, read by the upload result listener.
 */
package com.ralviza.chat.entity;

import com.google.gson.annotations.Expose;

public class FileRequest {
	@Expose
	private Content content;
	/**
	 * Shown in a toast when success is false.
	 */
	@Expose
	private String message;
	/**
	 * Boxed; a reply without success makes the listener's if check throw on unboxing.
	 */
	@Expose
	private Boolean success;

	public Content getContent() {
		return content;
	}

	public String getMessage() {
		return message;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

}
