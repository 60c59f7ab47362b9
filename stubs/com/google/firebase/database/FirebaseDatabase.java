/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database), whose server
 * can't be had here. It keeps one JSON tree in memory for the app's process (its Application, so
 * each Robolectric test starts empty) and does the client's work
 * on it: reads, writes, push keys and listeners, whose callbacks arrive on the main thread as the
 * real client delivers them. Only the members that the app and FirebaseUI call are present.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Keys sort as the database sorts them: 32-bit integer keys first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInteger(a);
            Integer y = asInteger(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    private final Application application = ActivityThread.currentApplication();

    /** A TreeMap for a node with children, a String, Long, Double or Boolean for a leaf, null when empty. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<Registration>();
    private boolean used;
    private long lastPushKey;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The tree lives for the process either way; like the real client, this is refused after first use. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new DatabaseException("setPersistenceEnabled must be called before any other use of the database");
        }
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public synchronized DatabaseReference getReference(String path) {
        used = true;
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder joined = new StringBuilder();
        for (String key : path.split("/")) {
            if (key.length() > 0) {
                joined.append(joined.length() > 0 ? "/" : "").append(key);
            }
        }
        return joined.toString();
    }

    static String[] keys(String path) {
        return path.length() == 0 ? new String[0] : path.split("/");
    }

    static Object childOf(Object node, String path) {
        for (String key : keys(normalize(path))) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    synchronized String pushKey() {
        lastPushKey = Math.max(System.currentTimeMillis(), lastPushKey + 1);
        // Keys here are a dash and a 19-digit zero-padded millisecond count, raised by one on
        // clashes. The real client's 20-character push IDs instead mix an encoded time with random
        // characters.
        return String.format(Locale.ROOT, "-%019d", lastPushKey);
    }

    /** Writes copy the nodes along the path, so a snapshot already handed out never changes. */
    synchronized void write(String path, Object value) {
        root = put(root, keys(path), 0, toTree(value));
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            if (isWithin(registration.ref.path, path) || isWithin(path, registration.ref.path)) {
                registration.update(childOf(root, registration.ref.path));
            }
        }
    }

    synchronized void listen(DatabaseReference ref, ValueEventListener valueListener,
                             ChildEventListener childListener, boolean once) {
        Registration registration = new Registration(ref, valueListener, childListener, once);
        registrations.add(registration);
        registration.update(childOf(root, ref.path));
    }

    synchronized void stopListening(String path, Object listener) {
        for (Registration registration : new ArrayList<Registration>(registrations)) {
            if (registration.ref.path.equals(path)
                    && (registration.valueListener == listener || registration.childListener == listener)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.length() == 0 || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private static Integer asInteger(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? Integer.valueOf((int) value) : null;
    }

    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<String, Object>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = put(copy.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            copy.remove(keys[index]);
        } else {
            copy.put(keys[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Maps, strings, numbers, booleans and beans (public fields or getters) become tree nodes. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> fields = new TreeMap<String, Object>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                // Keys of any type are turned into text here; the real client refuses a map whose
                // keys are not strings.
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    fields.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                // A List has no public fields or getters to read here, so it becomes an empty node
                // and writes null, removing the location; the real client stores a list as
                // children keyed 0, 1, 2. Boolean isX getters are not read here either, though the
                // real client reads them.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        fields.put(field.getName(), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                            && method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers())) {
                        fields.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't store " + value.getClass().getName() + ": " + e);
        }
        TreeMap<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object child = toTree(entry.getValue());
            if (child != null) {
                node.put(entry.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** Fills a bean through its setters or public fields; keys it lacks are ignored. */
    static <T> T convert(Object value, Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        // Numbers are not converted between types here: a Long meeting an int, Integer or double
        // target fails the checks and throws, where the real client converts it. A primitive
        // target throws for any non-null value.
        if (!(value instanceof Map) || type == String.class) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : children(value).entrySet()) {
                setProperty(bean, entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't build " + type.getName() + ": " + e);
        }
    }

    private static void setProperty(Object bean, String key, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.invoke(bean, convert(value, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (field.getName().equals(key) && !Modifier.isStatic(field.getModifiers())) {
                field.set(bean, convert(value, field.getType()));
            }
        }
    }

    /** One listener on one location; it remembers what it last delivered to report only changes. */
    private final class Registration {
        final DatabaseReference ref;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        boolean active = true;
        boolean delivered;
        Object last;

        Registration(DatabaseReference ref, ValueEventListener valueListener,
                     ChildEventListener childListener, boolean once) {
            this.ref = ref;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }

        void update(final Object value) {
            if (delivered && (value == null ? last == null : value.equals(last))) {
                return;
            }
            Map<String, Object> before = children(last);
            delivered = true;
            last = value;
            if (valueListener != null) {
                if (once) {
                    registrations.remove(this);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        valueListener.onDataChange(new DataSnapshot(ref, value));
                    }
                });
                return;
            }
            Map<String, Object> after = children(value);
            for (final Map.Entry<String, Object> gone : before.entrySet()) {
                if (!after.containsKey(gone.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            childListener.onChildRemoved(new DataSnapshot(ref.child(gone.getKey()), gone.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, Object> entry : after.entrySet()) {
                final boolean added = !before.containsKey(entry.getKey());
                final String previousKey = previous;
                if (added || !entry.getValue().equals(before.get(entry.getKey()))) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            DataSnapshot snapshot = new DataSnapshot(ref.child(entry.getKey()), entry.getValue());
                            if (added) {
                                childListener.onChildAdded(snapshot, previousKey);
                            } else {
                                childListener.onChildChanged(snapshot, previousKey);
                            }
                        }
                    });
                }
                previous = entry.getKey();
            }
        }

        private void post(final Runnable callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        callback.run();
                    }
                }
            });
        }
    }
}
