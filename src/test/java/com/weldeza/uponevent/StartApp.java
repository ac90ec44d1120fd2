/*
 * Launches the app once, outside the AppTest base class. It sets two system properties, naming a
 * JSON seed file and the signed-in user id, then resets FirebaseDatabase and only then starts
 * MainActivity. It prints each TextView found inside a RecyclerView and saves a PNG of the window.
 * Native graphics mode makes the drawing into the bitmap produce real pixels.
 */
package com.weldeza.uponevent;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host here: `mvn -B test -Dtest=StartApp`. Points the database stand-in at
 * the seed data and the sign-in stand-in at a seeded user, launches MainActivity as Android would,
 * prints the titles of the events on the screen and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative, so it resolves against the working directory, which must be the
        // project root.
        System.setProperty("firebase.database.json", new File("stubs/database.json").getAbsolutePath());
        System.setProperty("firebase.auth.uid", "u1");
        FirebaseDatabase.reset();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so work posted during startup has run before the view tree is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        printListTexts(decor, false);

        // The bitmap takes the size of the laid-out window; if layout had not happened, a width or
        // height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality value of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the tree depth first. inList becomes true below the first RecyclerView and stays true,
     * so every TextView nested in a row is printed in child order, not only titles.
     */
    private static void printListTexts(View view, boolean inList) {
        if (inList && view instanceof TextView) {
            System.out.println("Event: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printListTexts(group.getChildAt(i), inList || view instanceof RecyclerView);
            }
        }
    }
}
