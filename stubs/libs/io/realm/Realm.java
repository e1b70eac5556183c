// Stand-in for Realm Java's io.realm.Realm. Realm's own core is a native library built for phones,
// so this keeps the rows in memory for the app's process instead: one live object per row, found by
// where(..).findFirst() and changed in place inside write transactions, or stored and updated by
// copyToRealmOrUpdate through the model's @PrimaryKey field. Write transactions are serialised
// across threads by one lock, and each commit tells the change listeners of the objects it changed.
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public class Realm {
    // Model class -> primary key value -> the stored (live) object, in creation order.
    private static final Map<Class<?>, Map<Object, RealmObject>> rows = new LinkedHashMap<>();
    private static final ReentrantLock writeLock = new ReentrantLock();
    // Field values of every stored object when the running transaction began.
    private static final Map<RealmObject, List<Object>> snapshots = new IdentityHashMap<>();
    private static volatile RealmConfiguration defaultConfiguration;

    /**
     * Starts the store for this process, empty, with a default configuration.
     */
    public static void init(Context context) {
        writeLock.lock();
        try {
            rows.clear();
            snapshots.clear();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        } finally {
            writeLock.unlock();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        writeLock.lock();
        snapshots.clear();
        for (Map<Object, RealmObject> table : rows.values()) {
            for (RealmObject object : table.values()) {
                snapshots.put(object, values(object));
            }
        }
    }

    /**
     * Ends the transaction, then tells the listeners of each stored object whose fields differ
     * from the start of the transaction.
     */
    public void commitTransaction() {
        List<RealmObject> changed = new ArrayList<>();
        try {
            for (Map.Entry<RealmObject, List<Object>> entry : snapshots.entrySet()) {
                if (entry.getKey().hasChangeListeners() && !entry.getValue().equals(values(entry.getKey()))) {
                    changed.add(entry.getKey());
                }
            }
            snapshots.clear();
        } finally {
            writeLock.unlock();
        }
        for (RealmObject object : changed) {
            object.notifyChangeListeners();
        }
    }

    /**
     * Stores a copy of the object, or, when a row with its primary key exists, copies its fields
     * into that row. Returns the stored object. Needs a write transaction on this thread.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("copyToRealmOrUpdate needs a write transaction: call beginTransaction() first");
        }
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        Map<Object, RealmObject> table = rows.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            rows.put(clazz, table);
        }
        Object key = read(primaryKey(clazz), object);
        @SuppressWarnings("unchecked")
        E stored = (E) table.get(key);
        if (stored == object) {
            return stored;
        }
        if (stored == null) {
            stored = newInstance(clazz);
            table.put(key, stored);
        }
        for (Field field : persistedFields(clazz)) {
            write(field, stored, read(field, object));
        }
        return stored;
    }

    <E extends RealmObject> E first(Class<E> clazz) {
        // Taking the lock makes the rows written by a transaction on another thread visible here.
        writeLock.lock();
        try {
            Map<Object, RealmObject> table = rows.get(clazz);
            if (table == null) {
                return null;
            }
            Iterator<RealmObject> iterator = table.values().iterator();
            return iterator.hasNext() ? clazz.cast(iterator.next()) : null;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The fields a row holds: the instance fields declared from the model class up to
     * RealmObject, except static and transient ones.
     */
    private static List<Field> persistedFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : persistedFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field");
    }

    private static List<Object> values(RealmObject object) {
        List<Object> values = new ArrayList<>();
        for (Field field : persistedFields(object.getClass())) {
            values.add(read(field, object));
        }
        return values;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getSimpleName() + " needs a no-argument constructor", e);
        }
    }
}
