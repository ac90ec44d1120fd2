/*
 * Checks two ApplicationUtils helpers through their outputs: the unit boundaries of getDateDiff,
 * and how getCompressedBitmap resizes PNGs written to the test folder.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ApplicationUtilsTest extends AppTest {

    @Test
    public void getDateDiff() {
        // The pairs show the second argument minus the first, truncated. 59,999 ms reads "59 s",
        // 60,000 ms reads "1 min", and a start after the end reads "0 s".
        assertEquals("0 s", ApplicationUtils.getDateDiff(5_000, 1_000));
        assertEquals("59 s", ApplicationUtils.getDateDiff(1_000, 60_999));
        assertEquals("1 min", ApplicationUtils.getDateDiff(1_000, 61_000));
        assertEquals("59 min", ApplicationUtils.getDateDiff(0, 3_599_999));
        assertEquals("1 h", ApplicationUtils.getDateDiff(0, 3_600_000));
        assertEquals("23 h", ApplicationUtils.getDateDiff(0, 86_399_999));
        assertEquals("1 d", ApplicationUtils.getDateDiff(0, 86_400_000));
    }

    @Test
    public void getCompressedBitmap() throws Exception {
        // A 2500 by 600 image comes back at a quarter of its size, 625 by 150, while a 1024-pixel
        // side is left whole. A file that does not exist yields null.
        Bitmap large = compressed(2500, 600);
        assertEquals(625, large.getWidth());
        assertEquals(150, large.getHeight());
        Bitmap limit = compressed(10, 1024);
        assertEquals(10, limit.getWidth());
        assertEquals(1024, limit.getHeight());
        assertNull(new ApplicationUtils().getCompressedBitmap(Uri.fromFile(new File(folder.getRoot(), "none.png")), RuntimeEnvironment.getApplication()));
    }

    private Bitmap compressed(int width, int height) throws Exception {
        return new ApplicationUtils().getCompressedBitmap(Uri.fromFile(png(width, height)), RuntimeEnvironment.getApplication());
    }
}
