// Stand-in for Firebase Realtime Database's Query (not served here): sorts and filters the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    // Firebase's key order: keys that are 32-bit integers first, numerically, then the rest as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    final FirebaseDatabase db;
    final List<String> path;
    // With no orderByChild the order is by priority, which this tree never sets, so all are equal.
    private List<String> orderChild;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int limit;
    private boolean fromEnd;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * A second orderByChild replaces the first here, where Firebase throws
     * IllegalArgumentException.
     */
    public Query orderByChild(String childPath) {
        Query q = copy();
        q.orderChild = segments(childPath);
        return q;
    }

    public Query startAt(String value) {
        return bound(true, value);
    }

    public Query startAt(double value) {
        return bound(true, value);
    }

    public Query endAt(String value) {
        return bound(false, value);
    }

    public Query equalTo(String value) {
        return bound(true, value).bound(false, value);
    }

    /**
     * A limit of zero or less is kept and means no limit, and a second limit call replaces the
     * first; Firebase throws IllegalArgumentException in both cases, for limitToLast as well.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromEnd = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.fromEnd = true;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(listener);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local already.
    }

    /**
     * A second start or end bound, including one from equalTo, replaces the first here, where
     * Firebase throws IllegalArgumentException.
     */
    private Query bound(boolean isStart, Object value) {
        Query q = copy();
        if (isStart) {
            q.hasStart = true;
            q.start = value;
        } else {
            q.hasEnd = true;
            q.end = value;
        }
        return q;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.fromEnd = fromEnd;
        return q;
    }

    // The data this query sees: the node itself, or its matching children in query order.
    Object data() {
        Object node = db.read(path);
        if (!(node instanceof Map) || this instanceof DatabaseReference) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object v = sortValue(e.getValue());
            if ((!hasStart || compareValues(v, start) >= 0) && (!hasEnd || compareValues(v, end) <= 0)) {
                children.add(e);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
                return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && children.size() > limit) {
            children = fromEnd ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Object child) {
        if (orderChild == null) {
            return null;
        }
        for (String key : orderChild) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return child;
    }

    // Firebase's value order: null, false, true, numbers, strings, then maps.
    private static int compareValues(Object a, Object b) {
        int c = rank(a) - rank(b);
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }

    static List<String> segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }
}
