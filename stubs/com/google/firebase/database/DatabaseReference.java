// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path into the in-memory tree.
package com.google.firebase.database;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(segments(childPath));
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(pushId());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, ValueMapper.store(value, System.currentTimeMillis())));
        // The returned task is already complete, whereas Firebase completes it once the server
        // confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    // Keys may be paths below this location; all of them are written together.
    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, ValueMapper.store(e.getValue(), now));
        }
        db.write(values);
        if (listener != null) {
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    // The tree is changed only under its lock, so the read and the write of one transaction cannot be split.
    public void runTransaction(final Transaction.Handler handler) {
        final boolean committed;
        final Object data;
        synchronized (db) {
            // doTransaction runs exactly once on current data, whereas Firebase may call it
            // several times, first with cached or null data, until its write is accepted.
            Transaction.Result result = handler.doTransaction(new MutableData(db.read(path)));
            committed = result.data != null;
            if (committed) {
                db.write(Collections.singletonMap(path, result.data.data));
            }
            data = db.read(path);
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, new DataSnapshot(DatabaseReference.this, data));
            }
        });
    }

    @Override
    public String toString() {
        // A fixed local address, whereas Firebase gives the database's own URL followed by the
        // path.
        return "http://127.0.0.1/" + TextUtils.join("/", path);
    }

    // Firebase push ids: 8 characters of time and 12 random ones, incremented within the same millisecond,
    // so they sort in creation order.
    private static synchronized String pushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = 11;
            while (lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }
}
