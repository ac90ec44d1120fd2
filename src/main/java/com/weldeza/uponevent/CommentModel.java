/*
 * Plain data holder for one comment. CommentActivity writes it and its list adapter reads it back,
 * with Firebase mapping the public fields by name.
 */
package com.weldeza.uponevent;

/**
 * A comment under Events/<key>/comments or Posts/<key>/comments.
 */
public class CommentModel {

    public String userName;
    public String userImageUrl;
    public String comment;
    // When it was written, epoch ms.
    public long datetime;

    /**
     * Firebase needs the no-argument constructor to create instances when reading.
     */
    public CommentModel() {
    }

    public CommentModel(String userName, String userImageUrl, String comment, long datetime) {
        this.userName = userName;
        this.userImageUrl = userImageUrl;
        this.comment = comment;
        this.datetime = datetime;
    }
}
