/*
 * Base class for the Robolectric screen tests. Before each test, resetBackends points the
 * database, storage and sign-in at fresh state through system properties. The static helpers then
 * seed and read the database, start screens with intent extras, drive life-cycle changes and
 * clicks, and pump the main Looper. Each helper that starts work ends with idle(), so callbacks
 * posted to the main thread have run before the test asserts.
 */
package com.weldeza.uponevent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the screen tests: an empty database, an empty storage folder and "me" signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The signed-in uid, which the tests also use as the key of the user's own Users record.
     */
    static final String ME = "me";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void resetBackends() {
        // Cleared so that no value set in an earlier test carries over into this test's database.
        System.clearProperty("firebase.database.json");
        System.setProperty("firebase.storage.dir", folder.getRoot().getAbsolutePath());
        System.setProperty("firebase.auth.uid", ME);
        FirebaseDatabase.reset();
    }

    static void idle() {
        // Runs every task already due on the main Looper without moving its clock, so posts
        // delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a value into the database at path and lets its listeners run. */
    static void seed(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** What the database holds at path now (a HashMap for an object, null when nothing is there). */
    static Object value(String path) {
        // A one-element array, because the anonymous listener can only write through an
        // effectively final variable.
        final Object[] result = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }

    /** A map of the given keys and values, in order. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments are key, value pairs. An odd count fails on the missing value, and a
        // non-String key fails the cast.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Starts the screen with the intent its caller builds (the extras given) and lets it load. */
    static <T extends Activity> T start(Class<T> screen, String... extras) {
        return controller(screen, extras).get();
    }

    /** Starts the screen as start() does, and hands back what drives its life cycle. */
    static <T extends Activity> ActivityController<T> controller(Class<T> screen, String... extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() takes the activity through create, start and resume, so listeners attached in
        // onStart exist before idle() delivers their data.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Binds the holder of the list's first row to the second item, as a scroll that recycles it does. */
    static RecyclerView.ViewHolder rebindFirstRow(RecyclerView list) {
        // Needs at least two items. The holder keeps its views, so any field that the second item
        // does not set still shows the first item's value.
        RecyclerView.ViewHolder row = list.getChildViewHolder(list.getChildAt(0));
        list.getAdapter().bindViewHolder(row, 1);
        idle();
        return row;
    }

    /** Starts the stopped screen again and lets it load. */
    static void restart(ActivityController<?> controller) {
        // Must follow a stop: restart(), start() and resume() replay the calls a stopped screen
        // receives when it comes back.
        controller.restart().start().resume();
        idle();
    }

    /** Turns the screen to landscape. */
    static void rotate(ActivityController<?> controller) {
        // Copies the current configuration so only the orientation differs. controller.get()
        // afterwards returns the re-created activity.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();
    }

    /** Makes every later upload fail: the storage folder lies below a plain file. */
    void failUploads() throws IOException {
        // newFile() creates a plain file, so a storage directory below it can never be created.
        System.setProperty("firebase.storage.dir", new File(folder.newFile(), "storage").getPath());
    }

    /** The text a TextView (or EditText) of the screen shows. */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the one view that shows the text or has it as its description (a menu item's action view). */
    static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The text doubles as the failure message; no match or several matches fail before
        // anything is clicked.
        assertEquals(text, 1, found.size());
        found.get(0).performClick();
        idle();
    }

    /** A PNG file of that size in the test's folder, as a gallery pick or a stored image. */
    File png(int width, int height) throws Exception {
        // createTempFile gives each call a unique name that starts with "pick" and ends in ".png".
        File file = File.createTempFile("pick", ".png", folder.getRoot());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the file decodes back to exactly
            // width by height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs the main Looper, its clock moving on, until the condition holds (work on other threads,
     * such as Picasso's, which hands its results over after a 200 ms batch delay).
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // The real sleep gives other threads time to work. The 100 ms idle then moves the
            // Looper clock, so a post delayed by 200 ms runs by the second pass after it is
            // queued.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
