/*
 * Holds one static instance each of the store, profile and home fragments, created when the class
 * loads, so every caller of the getters gets the same objects.
 */
package com.priretor.taqki;

import app.profile.HomeFragment;
import app.profile.ProfileFragment;
import app.profile.StoreFragment;

// Shared fragment instances shown by the main pager.
public final class Services {
    private static StoreFragment storeFragment = new StoreFragment();
    private static ProfileFragment profileFragment = new ProfileFragment();
    private static HomeFragment homeFragment = new HomeFragment();

    /**
     * Returns the same instance on every call.
     */
    public static final ProfileFragment getProfileFragment() {
        return profileFragment;
    }

    public static final HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public static final StoreFragment getStoreFragment() {
        return storeFragment;
    }
}
