// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: a small in-memory database for this process. It stores a tree of values
// by path and tells child listeners about changes on the main looper, as the real one does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    /** The stored tree: a leaf value, or a map of child key to node. Maps are never changed once stored. */
    private Object root;
    private final List<ChildListenerRegistration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean refreshPosted;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    void write(List<String> path, Object storedValue) {
        synchronized (lock) {
            root = put(root, path, 0, storedValue);
        }
        postRefresh();
    }

    void addChildListener(List<String> path, ChildEventListener listener) {
        synchronized (lock) {
            registrations.add(new ChildListenerRegistration(path, listener));
        }
        postRefresh();
    }

    void removeChildListener(List<String> path, ChildEventListener listener) {
        synchronized (lock) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                ChildListenerRegistration registration = registrations.get(i);
                if (registration.listener == listener && registration.path.equals(path)) {
                    registration.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    private void postRefresh() {
        synchronized (lock) {
            if (refreshPosted) {
                return;
            }
            refreshPosted = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Object current;
                List<ChildListenerRegistration> toRefresh;
                synchronized (lock) {
                    refreshPosted = false;
                    current = root;
                    toRefresh = new ArrayList<>(registrations);
                }
                for (ChildListenerRegistration registration : toRefresh) {
                    registration.refresh(nodeAt(current, registration.path));
                }
            }
        });
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Returns a copy of node with value at path; maps along the path are copied, not changed. */
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(ValueMapper.KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** One added child listener and the children it has been told about so far. */
    private static class ChildListenerRegistration {
        final List<String> path;
        final ChildEventListener listener;
        volatile boolean active = true;
        private Map<?, ?> seenChildren = Collections.emptyMap();

        ChildListenerRegistration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void refresh(Object node) {
            Map<?, ?> children = node instanceof Map ? (Map<?, ?>) node : Collections.emptyMap();
            Map<?, ?> previous = seenChildren;
            seenChildren = children;
            for (Map.Entry<?, ?> entry : previous.entrySet()) {
                if (active && !children.containsKey(entry.getKey())) {
                    listener.onChildRemoved(new DataSnapshot((String) entry.getKey(), entry.getValue()));
                }
            }
            String previousKey = null;
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                String key = (String) entry.getKey();
                if (!active) {
                    return;
                }
                if (!previous.containsKey(key)) {
                    listener.onChildAdded(new DataSnapshot(key, entry.getValue()), previousKey);
                } else if (!previous.get(key).equals(entry.getValue())) {
                    listener.onChildChanged(new DataSnapshot(key, entry.getValue()), previousKey);
                }
                previousKey = key;
            }
        }
    }
}
