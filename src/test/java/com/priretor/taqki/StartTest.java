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
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = controller.get();
        AppHost.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertTrue(register.findViewById(R.id.registerFacebookLayout).isShown());
        assertTrue(register.findViewById(R.id.registerPhoneLayout).isShown());
        assertTrue(register.findViewById(R.id.registerGuestRelativeLayout).isShown());
        controller.pause().stop().destroy();
    }
}
