// Stand-in for Realm Java's io.realm.RealmChangeListener: told, on the thread that registered it,
// when a committed write transaction changed the object it listens to.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
