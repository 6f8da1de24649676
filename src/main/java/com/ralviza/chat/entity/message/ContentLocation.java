/*
 * Plain holder for a shared location, turned to and from JSON by MessageUtils. All four fields are
 * strings, so readers parse or format the numbers themselves.
 */
package com.ralviza.chat.entity.message;

/**
 * The JSON after the ":RalviZa:Type=Location" tag (MessageUtils.toLocationTag / parseLocation).
 * Every value is kept as text, coordinates included.
 */
public class ContentLocation {

    private String name;

    /**
     * In metres; ChatAdapter shows it as "name (distance m)".
     */
    private String distance;

    /**
     * Kept as text, so it must be converted before any maths with it.
     */
    private String latitude;

    private String longitude;


    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /**
     * Example: a distance of "120" is shown as "name (120 m)".
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }
}
