/*
 * Holds a friend, a message count and an id_ran number; toString gives the friend's username.
 */
package com.ralviza.chat.entity;

public class NotifMessageItem {

    private Friend from;
    /**
     * Plain value set by the caller; nothing here checks that it is positive.
     */
    private int count;
    private int id_ran;

    public NotifMessageItem() {

    }

    public NotifMessageItem(Friend from, int count, int id_ran) {
        this.from = from;
        this.count = count;
        this.id_ran = id_ran;
    }

    public int getCount() {
        return count;
    }

    public Friend getFrom() {
        return from;
    }

    public int getId_ran() {
        return id_ran;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFrom(Friend from) {
        this.from = from;
    }

    public void setId_ran(int id_ran) {
        this.id_ran = id_ran;
    }

    /**
     * Throws NullPointerException if from was never set.
     */
    @Override
    public String toString() {
        return from.getUsername();
    }
}
