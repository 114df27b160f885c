package com.priretor.taqki;

import app.profile.HomeFragment;
import app.profile.ProfileFragment;
import app.profile.StoreFragment;

// Shared fragment instances shown by the main pager.
public final class Services {
    private static StoreFragment storeController = new StoreFragment();
    private static ProfileFragment primaryController = new ProfileFragment();
    private static HomeFragment sessionController = new HomeFragment();

    public static final ProfileFragment getPrimaryController() {
        return primaryController;
    }

    public static final HomeFragment getSessionController() {
        return sessionController;
    }

    public static final StoreFragment getStoreController() {
        return storeController;
    }
}
