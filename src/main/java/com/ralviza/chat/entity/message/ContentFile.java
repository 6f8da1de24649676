/*
 * Mutable holder for a file message's metadata, turned to and from JSON by MessageUtils. The
 * transfer state (progress, localname, downloaded) sits beside the file's descriptive fields, so
 * it goes into the same JSON.
 */
package com.ralviza.chat.entity.message;

/**
 * The JSON after the ":RalviZa:Type=File" tag (MessageUtils.toFileTag / parseFile). Field names are
 * the JSON keys, since MessageUtils uses a plain Gson.
 */
public class ContentFile {

    /**
     * File name on the server; downloads fetch it from the uploads folder.
     */
    private String url;

    /**
     * Display name of the file, kept apart from url.
     */
    private String name;

    /**
     * A FileTypes category such as "PICTURE", "AUDIO" or "VIDEO".
     */
    private String type;

    /**
     * Size in bytes; ChatAdapter shows it divided by 1000 as KB.
     */
    private double size;

    /**
     * Transfer progress in percent, 0 to 100.
     */
    private float progress;

    /**
     * Absolute path of the file on this device, empty until it is downloaded.
     */
    private String localname;

    /**
     * False by default, which is also what parsed JSON without this key gives.
     */
    private boolean downloaded;


    public String getLocalname() {
        return localname;
    }

    public String getName() {
        return name;
    }

    public float getProgress() {
        return progress;
    }

    public double getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The value is stored as given; nothing here clamps it to 0 to 100.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Example: 250000 bytes is shown as 250 KB.
     */
    public void setSize(double size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
