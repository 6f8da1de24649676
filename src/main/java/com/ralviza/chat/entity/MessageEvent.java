/*
 * String codes for a message's state, stored in ChatMessage.event; the upload code sets the two
 * FILE values.
 */
package com.ralviza.chat.entity;

public class MessageEvent {
    public static final String DELIVERED = "D",
            READ = "R",
            SENT = "S",
            PENDING = "P",
            RECEIVE_UNREAD = "RU",
            RECEIVE_READ = "RR",
            FILE_SUCCESS = "FSUC",
            FILE_FAILED = "FFAIL",
            FILE_PROGRESS = "PGR";
}
