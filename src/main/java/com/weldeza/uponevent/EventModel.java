/*
 * Holds one event node as read with DataSnapshot.getValue, built through the no-argument
 * constructor. It has only getters. NewEventActivity writes events as a plain map under the same
 * keys, and the invited users stored under usersInEvent have no field here.
 */
package com.weldeza.uponevent;

/**
 * An event as stored under Events/<key>. Filled by DataSnapshot.getValue(EventModel.class).
 */
public class EventModel {

    private String userId;
    private String title;
    private String desc;
    private String image;
    /**
     * Both coordinates are 0.0 when the creator picked no place.
     */
    private double latitude;
    private double longitude;
    /**
     * Null when the node has no locationName child, which happens when no place was picked.
     */
    private String locationName;
    // Day of the event, epoch ms at local midnight.
    private long eventTimestamp;

    public EventModel() {
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }
}
