// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of the data at a reference, taken when
// the listener is called.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    // Null, a leaf, or a map in key order (or in the query's order).
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    // A HashMap<String, Object> for an object (nested HashMaps), or a Long, Double, Boolean, String or null.
    public Object getValue() {
        // Children with array-like keys such as "0", "1" come back here as a HashMap, while
        // Firebase returns them as an ArrayList.
        return Values.plain(data);
    }

    // The value as the given type, or a model class filled through its fields and setters (see Values).
    public <T> T getValue(Class<T> type) {
        return Values.convert(data, type);
    }

    public DataSnapshot child(String path) {
        Object node = data;
        for (String key : FirebaseDatabase.split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean hasChild(String path) {
        return child(path).data != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<String, Object> child : Values.asMap(data).entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return data instanceof Map ? ((Map<?, ?>) data).size() : 0;
    }
}
