package com.ralviza.chat.db;

/**
 * Constant names are lowercase so that name() and valueOf match stored strings such as
 * "available".
 */
public enum Presence2 {
	offline,
	available,
	away,
	dnd
}
