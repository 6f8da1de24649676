/*
 * Pairs a friend with an id_ran number; toString shows the friend's username.
 */
package com.ralviza.chat.entity;

public class NotifFriendItem {

    private Friend from;
    private int id_ran;

    public NotifFriendItem() {

    }

    public NotifFriendItem(Friend friend, int id_ran) {
        this.from = friend;
        this.id_ran = id_ran;
    }

    public Friend getFrom() {
        return from;
    }

    public int getId_ran() {
        return id_ran;
    }

    public void setFrom(Friend from) {
        this.from = from;
    }

    public void setId_ran(int id_ran) {
        this.id_ran = id_ran;
    }

    /**
     * Throws NullPointerException when no friend is set, as after the no-argument constructor.
     */
    @Override
    public String toString() {
        return from.getUsername();
    }
}
