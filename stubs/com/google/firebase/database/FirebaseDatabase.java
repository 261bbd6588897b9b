// Stand-in for Firebase Realtime Database (not served here): an in-memory tree, one per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The whole tree: null, a leaf (String, Boolean, Long, Double) or a non-empty map in key order.
    // Nodes are never changed in place; a write copies the maps along its path.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    // Writes every (path, Firebase-form value) pair together, then tells the listeners whose data changed.
    synchronized void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> e : values.entrySet()) {
            root = put(root, e.getKey(), 0, e.getValue());
        }
        for (Registration r : registrations) {
            Object data = r.query.data();
            if (!Objects.equals(data, r.last)) {
                r.last = data;
                deliver(r, data, false);
            }
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(Query.KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    synchronized void addListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener);
        r.last = query.data();
        if (!once) {
            registrations.add(r);
        }
        deliver(r, r.last, once);
    }

    /**
     * The listener is dropped from every query it was added to, whichever query the call came
     * through; Firebase removes it only from the location of the query it is called on.
     */
    synchronized void removeListener(ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    /**
     * Only onDataChange is ever called here; Firebase also calls onCancelled, for example when its
     * security rules deny the read, which this stub never does.
     */
    private void deliver(final Registration r, final Object data, final boolean once) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!once && !registrations.contains(r)) {
                        return;
                    }
                }
                r.listener.onDataChange(new DataSnapshot(r.query.getRef(), data));
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
