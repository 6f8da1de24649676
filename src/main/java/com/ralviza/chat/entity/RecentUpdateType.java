/*
 * String codes naming the kind of a recent update, kept as constants.
 */
package com.ralviza.chat.entity;

public class RecentUpdateType {
    public final static String CONTACT = "C",
            DISPLAYPIC = "DP",
            NAME = "N",
            STATUS = "S",
            IKLAN = "I";
}
