/*
 * Robolectric tests that boot the app with AppHost and drive MainActivity through its lifecycle.
 * With no one signed in, the launcher intent must open MainActivity. MainActivity's first started
 * activity must then be RegisterActivity, with its three sign-in layouts shown. After a guest
 * sign-in against a local server, the activity must hold exactly one "NotifySession" receiver
 * while alive and none after destroy, even after a recreate.
 */
package com.priretor.taqki;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartShowsTheRegistrationScreen() throws Exception {
        Application application = AppHost.boot();
        assertTrue(application instanceof MyApplication);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // This checks the manifest first: the app's launcher entry has to resolve to MainActivity
        // for the rest of the flow to mean anything.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        AppHost.settle();
        // getNextStartedActivity gives null when nothing was started, so a missing redirect shows
        // up as a NullPointerException on the next line rather than as a failed assertion.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertTrue(register.findViewById(R.id.registerFacebookLayout).isShown());
        assertTrue(register.findViewById(R.id.registerPhoneLayout).isShown());
        assertTrue(register.findViewById(R.id.registerGuestRelativeLayout).isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void pagerReceiversAreRegisteredOnceAndReleasedOnAnyPage() throws Exception {
        Application application = AppHost.boot();
        // The URL from start goes into the taqki.api.url property first, ahead of the sign-in and
        // the activity.
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        try {
            AppHost.signInGuest("{\"player_name\":\"Sam\"}");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            AppHost.settle();
            // Leaving and coming back to home keeps one receiver.
            controller.pause().stop().restart().start().resume();
            // Exactly 1: a second registration on return would give 2, and an unregister without a
            // new register would give 0.
            assertEquals(1, shadowOf(application).getReceiversForIntent(new Intent("NotifySession")).size());

            // Recreated on the profile page, the activity still ends cleanly.
            controller.get().findViewById(R.id.profileImageView).performClick();
            controller.recreate();
            AppHost.settle();
            // The recreated activity's pager is expected on page 0, not on the page the profile
            // click selected.
            assertEquals(0, ((android.support.v4.view.ViewPager) controller.get().findViewById(R.id.viewPager)).getCurrentItem());
            controller.pause().stop().destroy();
            // 0 after destroy: whatever the activity registered, on whichever page it ended, has
            // been unregistered.
            assertEquals(0, shadowOf(application).getReceiversForIntent(new Intent("NotifySession")).size());
        } finally {
            // This runs in finally, so a failed assertion still stops the server and clears the
            // static state.
            server.ServerStandIn.stop();
            // Static state outlives the test in Robolectric's shared sandbox.
            app.core.TokenStore.getInstance().setToken(null);
            app.core.SessionManager.getInstance().setUserData(null);
        }
    }
}
