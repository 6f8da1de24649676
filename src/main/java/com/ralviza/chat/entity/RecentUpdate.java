/*
 * Persists timeline entries about friends through ORMLite: one row per change, holding the friend,
 * the time, the kind of change, the old and new values and a read flag. Entries are built with the
 * setters before a DAO stores them; id has no setter, because the database assigns it.
 */
package com.ralviza.chat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One row per timeline entry about a friend. type holds a RecentUpdateType code; value_old and
 * value_new hold the value before and after the change.
 */
@DatabaseTable(tableName = "recent_update")
public class RecentUpdate {


    /**
     * Boxed so a new entry has a null id, which ORMLite takes as not yet inserted.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Loading an update also loads its Friend row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Friend from;

    @DatabaseField
    private Date time;

    /**
     * A String rather than an enum, so the row keeps whatever code string was set.
     */
    @DatabaseField
    private String type;

    @DatabaseField
    private String value_old;

    @DatabaseField
    private String value_new;

    /**
     * Starts false, so a new update counts as unread until TimelineFragment marks it.
     */
    @DatabaseField
    private boolean read;


    public Friend getFrom() {
        return from;
    }

    public Date getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getValue_new() {
        return value_new;
    }

    public String getValue_old() {
        return value_old;
    }

    public boolean isRead() {
        return read;
    }

    public void setFrom(Friend from) {
        this.from = from;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue_new(String value_new) {
        this.value_new = value_new;
    }

    public void setValue_old(String value_old) {
        this.value_old = value_old;
    }
}
