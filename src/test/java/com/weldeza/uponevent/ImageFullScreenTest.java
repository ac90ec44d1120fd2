/*
 * Runs the full-screen image screen once for each kind of record that owns an image (event, post
 * and user) and waits until the view holds a loaded drawable.
 */
package com.weldeza.uponevent;

import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;

import java.io.File;

public class ImageFullScreenTest extends AppTest {

    @Test
    public void fullScreenImage() throws Exception {
        String[][] nodes = {{"Events/e1", "event_fireBaseKey", "e1"}, {"Posts/p1", "post_fireBaseKey", "p1"}, {"Users/u1", "user_fireBaseKey", "u1"}};
        // Each entry gives the database node, the extra name the screen reads, and the key passed
        // in that extra.
        for (String[] node : nodes) {
            File png = png(8, 8);
            seed(node[0] + "/image", Uri.fromFile(png).toString());
            ImageView image = start(ImageFullScreenActivity.class, node[1], node[2]).findViewById(R.id.imageFullScreen_image_imageView);
            waitFor(() -> image.getDrawable() != null);
        }
    }
}
