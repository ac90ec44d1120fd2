/*
 * Read-only holder for one post node, with only getters, created by DataSnapshot.getValue through
 * the no-argument constructor.
 */
package com.weldeza.uponevent;

/**
 * A post as stored under Posts/<key>, as the profile and event screens read it.
 */
public class PostModel {

    private String userId;
    private String text;
    private String image;
    // Creation time, epoch ms.
    private long timestamp;

    public PostModel() {
    }

    public String getUserId() {
        return userId;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
