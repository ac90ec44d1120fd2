// Stand-in for Firebase Realtime Database's Query: a path, optionally ordered by a child's value and
// kept to the children whose value (as a string) lies from startAt to endAt.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase db, String path, String orderBy, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, start, end);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    // Detaches the listener from this path; it is called no more, even for a change already posted.
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    // The current data at the path, its children ordered and filtered when the query asks for it.
    DataSnapshot snapshot() {
        Object data = db.read(path);
        if (orderBy != null && data instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(Values.asMap(data).entrySet());
            // A stable sort of the key-ordered children, so equal values stay in key order.
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return Values.compare(orderValue(a.getValue()), orderValue(b.getValue()));
                }
            });
            Map<String, Object> kept = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) {
                Object value = orderValue(child.getValue());
                // Bounds are checked against each value's text here, so non-string values can pass
                // or fail unlike Firebase. Firebase compares a bound with the value in its type
                // order (null, booleans, numbers, strings). Here a null value fails any bound.
                String text = String.valueOf(value);
                if ((start == null || value != null && text.compareTo(start) >= 0)
                        && (end == null || value != null && text.compareTo(end) <= 0)) {
                    kept.put(child.getKey(), child.getValue());
                }
            }
            data = kept.isEmpty() ? null : kept;
        }
        return new DataSnapshot(new DatabaseReference(db, path), data);
    }

    private Object orderValue(Object child) {
        return child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
    }
}
