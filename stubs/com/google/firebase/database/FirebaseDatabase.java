// Stand-in for Firebase Realtime Database's FirebaseDatabase (a server): one in-memory JSON tree per
// process, with value listeners called on the main Looper after the writes that change their data.
// Setting: system property firebase.database.json names a JSON file loaded as the tree at first use.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // Nodes are key-ordered maps (Values.newNode); leaves are Long, Double, Boolean or String.
    private final Map<String, Object> root;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private boolean closed;

    private FirebaseDatabase(Map<String, Object> root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase(load());
        return instance;
    }

    // Drops the tree, every listener and every pending callback; the next getInstance() starts afresh.
    public static synchronized void reset() {
        // Firebase's FirebaseDatabase has no public reset; it exists only in this stub.
        if (instance != null) {
            instance.closed = true;
            instance.handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    // A copy of the data at path (null when nothing is there), safe from later writes.
    Object read(String path) {
        Object node = root.isEmpty() ? null : root;
        for (String key : split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return Values.copy(node);
    }

    // Sets (or, for null, removes) the value at path, then posts the value listeners whose data changed.
    void write(String path, Object value) {
        Object data = Values.normalize(value);
        List<Registration> related = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            String p = r.query.path;
            if (p.isEmpty() || path.isEmpty() || p.equals(path) || p.startsWith(path + "/") || path.startsWith(p + "/")) {
                related.add(r);
                before.add(read(p));
            }
        }
        String[] keys = split(path);
        if (keys.length == 0) {
            root.clear();
            if (data instanceof Map) root.putAll(Values.asMap(data));
        } else {
            put(root, keys, 0, data);
        }
        for (int i = 0; i < related.size(); i++) {
            if (!Objects.equals(before.get(i), read(related.get(i).query.path))) post(related.get(i));
        }
    }

    // Sets data at keys[i..] below node, creating or pruning maps on the way; false when node ends up empty.
    private static boolean put(Map<String, Object> node, String[] keys, int i, Object data) {
        if (i == keys.length - 1) {
            if (data == null) node.remove(keys[i]); else node.put(keys[i], data);
        } else {
            Object child = node.get(keys[i]);
            if (!(child instanceof Map)) {
                if (data == null) return !node.isEmpty();
                child = Values.newNode();
            }
            if (put(Values.asMap(child), keys, i + 1, data)) node.put(keys[i], child); else node.remove(keys[i]);
        }
        return !node.isEmpty();
    }

    // A value listener stays registered and is posted again on changes; a single-value one is posted once.
    void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener);
        if (!once) registrations.add(r);
        post(r);
    }

    void unlisten(String path, ValueEventListener listener) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (r.listener == listener && r.query.path.equals(path)) {
                registrations.remove(r);
                r.removed = true;
            }
        }
    }

    private void post(final Registration r) {
        if (closed || r.pending) return;
        r.pending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                r.pending = false;
                if (!closed && !r.removed) r.listener.onDataChange(r.query.snapshot());
            }
        });
    }

    static String[] split(String path) {
        // Keys are taken as given. Nothing checks for '.', '#', '$', '[' or ']', which Firebase
        // rejects in paths.
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys.toArray(new String[0]);
    }

    private static Map<String, Object> load() {
        Map<String, Object> tree = Values.newNode();
        String file = System.getProperty("firebase.database.json");
        if (file != null) {
            try {
                String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                Object data = Values.normalize(Values.fromJson(new JSONObject(text)));
                if (data != null) tree.putAll(Values.asMap(data));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot load firebase.database.json " + file, e);
            }
        }
        return tree;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        boolean pending;
        boolean removed;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
