/*
 * ORMLite-mapped row of the chat_message table holding one chat message with its sender, date,
 * type, text and event code.
 */
package com.ralviza.chat.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "chat_message")
public class ChatMessage {


    /**
     * Assigned by the database on insert, so it is null until then and getId throws on unboxing.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    /**
     * Stores the friend's key; with auto refresh the Friend's fields are loaded whenever a message
     * is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Friend from;

    /**
     * Message id kept apart from the generated key; the upload code finds messages by this column
     * name.
     */
    @DatabaseField
    private String msg_id;

    @DatabaseField
    private Date date;

    @DatabaseField
    private String type;

    /**
     * For file messages the upload code keeps a serialized file tag here and rewrites it as
     * progress changes.
     */
    @DatabaseField
    private String text;

    @DatabaseField
    private String event;

    @DatabaseField
    private boolean receive;


    public Date getDate() {
        return date;
    }

    public String getEvent() {
        return event;
    }

    public Friend getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }


    public String getMsg_id() {
        return msg_id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public boolean isReceive() {
        return receive;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFrom(Friend from) {
        this.from = from;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setReceive(boolean receive) {
        this.receive = receive;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
