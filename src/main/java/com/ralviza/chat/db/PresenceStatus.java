/*
 * Presence states of a contact, kept as strings under their constant names.
 */
package com.ralviza.chat.db;

/**
 * Constant names are lowercase so that name() and valueOf match stored strings such as
 * "available".
 */
public enum PresenceStatus {
	offline,
	available,
	away,
	dnd
}
