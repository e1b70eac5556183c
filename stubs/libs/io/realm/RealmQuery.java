// Stand-in for Realm Java's io.realm.RealmQuery: a query over all rows of one model class.
package io.realm;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * The first stored row of the class (in the order rows were created), or null when there is
     * none. The row is live: it is the stored object itself.
     */
    public E findFirst() {
        return realm.first(clazz);
    }
}
