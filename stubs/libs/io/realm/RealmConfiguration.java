// Stand-in for Realm Java's io.realm.RealmConfiguration. The stand-in keeps one in-memory store for
// the process, so a configuration carries no settings; Realm only requires that one is set.
package io.realm;

public class RealmConfiguration {

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
