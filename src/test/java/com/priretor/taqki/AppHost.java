/*
 * Drives the app without a device. main starts the HTTP server, publishes its URL in
 * taqki.api.url, runs the nested Launch test through JUnitCore and exits with 0 or 1. Tests share
 * the static helpers, and their order matters: the URL must be set before any request, boot must
 * run before the app is used, and settle must follow each asynchronous call before its result is
 * read. portal overwrites the URL, so calls made after it go to the portal.
 */
package com.priretor.taqki;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.AuthService;
import api.MemberRepository;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.sun.net.httpserver.HttpServer;

import kotlin.Unit;
import model.UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): plays the host's part under Robolectric. It starts the REST server
 * stand-in and points the app at it, lets Robolectric create MyApplication, installs the
 * manifest's content providers, starts the launcher activity, then each activity the app starts
 * in turn, and prints each screen with its texts. Tests boot the same way through {@link #boot}.
 */
public final class AppHost {

    public static void main(String[] args) throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        // Launch is annotated with RobolectricTestRunner, so running it through JUnitCore gives it
        // the Robolectric sandbox; main itself runs outside that sandbox.
        Result result = JUnitCore.runClasses(Launch.class);
        // Only failure traces are printed here; the screen listing comes from Launch itself.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.ServerStandIn.stop();
        // The exit status mirrors the JUnit result: 0 when Launch passed, 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** What a phone gives the app before its first screen: a device id and the manifest's providers. */
    public static Application boot() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Writes a fixed ANDROID_ID, so code that reads this secure setting finds a value.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "host-device");
        // No network here: Facebook's background calls to its servers are parked.
        FacebookSdk.setExecutor(command -> { });
        // EXPLICIT_ONLY keeps the logger from flushing events on its own.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // Each provider declared in the manifest is created with its own ProviderInfo.
        // Class.forName throws if a declared provider class is absent, which fails boot.
        for (ProviderInfo provider : application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        return application;
    }

    /** Signs in a guest through the app's own AuthService and creates its member, as sign-up does. */
    public static void signInGuest(String member) throws Exception {
        // The result arguments are ignored. The settle() after the login lets its answer be
        // handled before createMember is sent.
        new AuthService().login(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> Unit.INSTANCE);
        settle();
        // member is the JSON the profile is built from, for example an object with a player_name
        // field.
        new MemberRepository().createMember(new UserProfile(new JSONObject(member)), ok -> Unit.INSTANCE);
        settle();
    }

    /** Points the app at a network that answers every address with body[0], as a sign-in portal does. */
    public static HttpServer portal(String[] body) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address, and a backlog of 0
        // means the system default.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            // body[0] is read per request, so a caller can change the page between calls without
            // restarting the server.
            byte[] page = body[0].getBytes(StandardCharsets.UTF_8);
            // Every request gets status 200 with an exact Content-Length, whatever path it asks
            // for.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // Overwrites the URL the caller set, and nothing here restores it, so later requests in
        // the same run come here until the property is set again.
        System.setProperty("taqki.api.url", "http://127.0.0.1:" + portal.getAddress().getPort());
        return portal;
    }

    /** Idles the main looper until the app's pending REST answers have arrived and run. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of idle plus a 50 ms sleep give background network threads about one
        // second in total to post their answers. Anything slower is missed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs whatever arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Launch {
        @Test
        public void start() throws Exception {
            Application application = boot();
            // The launcher intent starts the walk. The loop ends when a screen starts no further
            // activity.
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            while (intent != null) {
                // setup() runs the activity through create, start, resume and visible, so the
                // screen is laid out before its texts are read.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle();
                System.out.println("== screen: " + activity.getClass().getSimpleName());
                printTexts(activity.getWindow().getDecorView());
                // An activity started by the screen itself comes first; one started through the
                // application is the fallback.
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(application).getNextStartedActivity();
                }
            }
        }

        private static void printTexts(View view) {
            // A view that is invisible or gone is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Empty TextViews print nothing, and this includes empty EditTexts, which are
            // TextViews.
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
