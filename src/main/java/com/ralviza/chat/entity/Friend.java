/*
 * ORMLite-mapped contact row of the friend table, keyed by username and built either empty for the
 * ORM or from a Smack roster entry. Presence is kept as the text of a PresenceStatus constant, set
 * to offline by both constructors and converted back on read. ORMLite fills the two foreign
 * collections with the ChatMessage and RecentUpdate rows that refer to this friend.
 */
package com.ralviza.chat.entity;

import com.ralviza.chat.db.PresenceStatus;
import com.ralviza.chat.mapper.AccountUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.util.StringUtils;

@DatabaseTable(tableName = "friend")
public class Friend {


    /**
     * No-argument constructor that ORMLite uses when loading rows; it only sets presence to
     * offline.
     */
    public Friend() {
        presence = PresenceStatus.offline.toString();
    }

    /**
     * Both username and resource are derived from the entry's user string; type stores the text of
     * the roster item type.
     */
    public Friend(RosterEntry entry) {
        username = AccountUtils.buildJid(entry.getUser());
        resource = AccountUtils.getResource(entry.getUser());
        presence = PresenceStatus.offline.toString();
        name = entry.getName();
        type = entry.getType().toString();
    }

    /**
     * Primary key supplied by the code rather than generated, so it must be set before insert and
     * be unique.
     */
    @DatabaseField(id = true)
    private String username;

    @DatabaseField
    private String pic_hash;

    @DatabaseField
    private String resource;

    @DatabaseField
    private String name;
    @DatabaseField
    private String gender;

    @DatabaseField
    private String type;
    @DatabaseField
    private String website;

    @DatabaseField
    private String email;

    @DatabaseField
    private String fakulty;

    @DatabaseField
    private String department;

    @DatabaseField
    private String status;

    @DatabaseField
    private String bday;

    @DatabaseField
    private String contact_name;

    /**
     * Holds a PresenceStatus constant's text; the offline default keeps getPresence from failing
     * on objects built here.
     */
    @DatabaseField
    private String presence;

    @DatabaseField
    private String presence_status;

    /**
     * Java leaves this null in both constructors; ORMLite assigns it when the friend is read from
     * the database.
     */
    @ForeignCollectionField
    ForeignCollection<ChatMessage> chatMessages;

    @ForeignCollectionField
    ForeignCollection<RecentUpdate> recentUpdates;

    /**
     * Plain boolean column, false unless set.
     */
    @DatabaseField
    private boolean favorite;

    public String getBday() {
        return bday;
    }

    public ForeignCollection<ChatMessage> getChatMessages() {
        return chatMessages;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getFakulty() {
        return fakulty;
    }

    public String getGender() {
        return gender;
    }

    public String getName() {
        return name;
    }

    public String getPic_hash() {

        return pic_hash;
    }

    /**
     * Relies on PresenceStatus's toString() giving back the constant's name. An unknown value throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public PresenceStatus getPresence() {
        return PresenceStatus.valueOf(presence);
    }

    public String getPresence_status() {
        return presence_status;
    }

    public ForeignCollection<RecentUpdate> getRecentUpdates() {
        return recentUpdates;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Never null: a null or empty status comes back as the empty string.
     */
    public String getStatus() {
        return StringUtils.isNullOrEmpty(status) ? "" : status;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setBday(String bday) {
        this.bday = bday;
    }

    public void setChatMessages(ForeignCollection<ChatMessage> chatMessages) {
        this.chatMessages = chatMessages;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFakulty(String fakulty) {
        this.fakulty = fakulty;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_hash(String pic_hash) {
        this.pic_hash = pic_hash;
    }

    /**
     * Stores the constant's text; a null argument throws NullPointerException.
     */
    public void setPresence(PresenceStatus type) {
        presence = type.toString();
    }

    public void setPresence_status(String presence_status) {
        this.presence_status = presence_status;
    }

    public void setRecentUpdates(ForeignCollection<RecentUpdate> recentUpdates) {
        this.recentUpdates = recentUpdates;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
