// Stand-in for Realm Java's io.realm.RealmObject, the base class of the model classes. Here it only
// keeps the object's change listeners; Realm (the stand-in) tells them about committed changes.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RealmObject {
    // transient: Gson, which fills models from JSON, and Realm's field copy both skip it.
    private final transient List<Registration> registrations = new CopyOnWriteArrayList<>();

    /**
     * The listener is called on this thread's Looper after each committed write transaction that
     * changed this object, from whichever thread committed it.
     */
    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Change listeners can only be added on a thread with a Looper");
        }
        registrations.add(new Registration(listener, new Handler(looper)));
    }

    public final void removeAllChangeListeners() {
        registrations.clear();
    }

    /**
     * Posts onChange to every listener's thread; one removed before its turn comes is skipped.
     */
    final void notifyChangeListeners() {
        for (final Registration registration : registrations) {
            registration.handler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    if (registrations.contains(registration)) {
                        ((RealmChangeListener<RealmObject>) registration.listener).onChange(RealmObject.this);
                    }
                }
            });
        }
    }

    final boolean hasChangeListeners() {
        return !registrations.isEmpty();
    }

    private static final class Registration {
        final RealmChangeListener<?> listener;
        final Handler handler;

        Registration(RealmChangeListener<?> listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }
}
