/*
 * Checks that the likers list reads userLikes from a post or from an event, depending on which key
 * extra it gets, and shows the likers' names in key order.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class UserListTest extends AppTest {

    @Test
    public void whoLiked() {
        seed("Users/u1", map("username", "ana1", "name", "Ana", "image", "default"));
        seed("Users/u2", map("username", "ben2", "name", "Ben", "image", "default"));
        seed("Users/u3", map("username", "cai3", "name", "Cai", "image", "default"));
        seed("Posts/p1/userLikes", map("u1", true, "u3", true));
        // Ben likes only the event, so his absence from the post's list shows the two sources are
        // kept apart.
        seed("Events/e1/userLikes", map("u2", true));
        UserListActivity post = start(UserListActivity.class, "post_fireBaseKey", "p1");
        assertEquals(List.of("Ana", "Cai"), ViewPostTest.texts(post.findViewById(R.id.userList_userList_recycler)));
        UserListActivity event = start(UserListActivity.class, "event_fireBaseKey", "e1");
        assertEquals(List.of("Ben"), ViewPostTest.texts(event.findViewById(R.id.userList_userList_recycler)));
    }
}
