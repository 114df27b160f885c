/*
 * Keeps an in-memory first-launch flag backed by a persisted FirstLaunch preference.
 */
package app.core;

import helpers.PreferenceHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FirstLaunchTracker {

    private static final FirstLaunchTracker instance = new FirstLaunchTracker();
    private boolean firstLaunch;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    private FirstLaunchTracker() {
        this.firstLaunch = true;
    }

    public static final FirstLaunchTracker getInstance() {
        return instance;
    }

    /**
     * Changes only the in-memory flag; the stored preference is untouched.
     */
    public final void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public final boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    /**
     * Reads the stored flag, defaulting to true, and stores false once it was true. On a fresh
     * install the first call sets the flag true and writes false, and every later call, even in a
     * new process, sets it false.
     */
    public final void consumeFirstLaunch() {
        this.firstLaunch = PreferenceHelper.getBoolean("FirstLaunch", true);
        if (this.firstLaunch) {
            PreferenceHelper.putBoolean("FirstLaunch", false);
        }

    }

    public static final class Companion {

        public final FirstLaunchTracker getInstance() {
            return FirstLaunchTracker.getInstance();
        }


        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
