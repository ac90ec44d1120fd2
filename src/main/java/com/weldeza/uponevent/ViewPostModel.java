/*
 * Data holder for a post, filled by Firebase through the no-argument constructor and public
 * fields. Absent keys leave the strings null, the counts 0 and postImageFlag false.
 */
package com.weldeza.uponevent;

/**
 * A post under Posts/<key>, as ViewPostActivity reads it (its fields are read directly).
 */
public class ViewPostModel {

    public String postText;
    public String userName;
    public String renderedDate;
    // Set only for posts made on an event.
    public String eventId;
    public String userId;
    public int numLikes;
    public int numLikers;
    public boolean postImageFlag;

    public ViewPostModel() {
    }
}
