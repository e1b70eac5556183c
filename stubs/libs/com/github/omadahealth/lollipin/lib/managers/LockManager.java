// Stand-in for lollipin's com.github.omadahealth.lollipin.lib.managers.LockManager: the process-wide
// holder of the app lock, created by enableAppLock and handed out by getAppLock.
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {
    private static final LockManager INSTANCE = new LockManager();

    private volatile AppLock appLock;

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the lock for this app. The app starts its lock screen (the given AppLockActivity
     * subclass) itself; this stand-in never starts it on its own, so the class is not kept.
     */
    public void enableAppLock(Context context, Class<? extends AppLockActivity> activityClass) {
        appLock = new AppLock(context.getApplicationContext());
    }

    /**
     * The lock made by enableAppLock, or null before it is called.
     */
    public AppLock getAppLock() {
        return appLock;
    }
}
