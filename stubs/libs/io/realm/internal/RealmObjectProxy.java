// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of the generated
// proxy subclasses. This stand-in generates no proxies: the objects it manages are instances of the
// model classes themselves, so nothing implements this and models only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
