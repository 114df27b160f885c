package com.priretor.taqki;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays the host's part under Robolectric. It starts the REST server
 * stand-in and points the app at it, creates MyApplication, starts the manifest's launcher
 * activity, then each activity the app starts in turn, and prints each screen and its texts.
 */
public final class AppHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.ServerStandIn.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Launch {
        @Test
        public void start() throws Exception {
            Application application = RuntimeEnvironment.getApplication();
            try { com.facebook.FacebookSdk.sdkInitialize(application); } catch (Throwable t) { t.printStackTrace(System.out); }
            System.out.println("DEBUG fb " + com.facebook.FacebookSdk.isInitialized() + " " + application.getPackageManager().resolveContentProvider("com.priretor.taqki.FacebookInitProvider", 0));
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            while (intent != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                System.out.println("== screen: " + activity.getClass().getSimpleName());
                printTexts(activity.getWindow().getDecorView());
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(application).getNextStartedActivity();
                }
            }
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
