/*
 * Short string codes naming the kind of a chat message, kept as plain constants.
 */
package com.ralviza.chat.entity;

public class MessageType {
    public final static String TEXT = "T",
            PICTURE = "P",
            VIDEO = "V",
            LOCATION = "L",
            AUDIO = "A",
            FILE = "F",
            INFO = "I",
            LAY = "LAY";
}
