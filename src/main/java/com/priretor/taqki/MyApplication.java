/*
 * Sets up process-wide state when the app starts: a static application context, a default font
 * override, Flurry analytics, and two receivers for app-wide events. A HandleAPIError broadcast
 * opens DialogActivity. A local sessionExpired broadcast wipes saved preferences, the session user
 * and the token, shows a toast and opens RegisterActivity. Both activities are started from the
 * application rather than an activity, which is why FLAG_ACTIVITY_NEW_TASK is added.
 */
package com.priretor.taqki;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import core.TypefaceOverride;
import app.core.SessionManager;
import app.core.TokenStore;

public class MyApplication extends Application {
    private BroadcastReceiver apiErrorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Intent intentMain = new Intent(MyApplication.appContext, DialogActivity.class);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.this.startActivity(intentMain);
        }
    };
    private BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Clears every entry in the default shared preferences, not only session keys. apply
            // writes the change asynchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor.clear();
            editor.apply();
            SessionManager.companion.getInstance().setUserData(null);
            TokenStore.companion.getInstance().setToken(null);
            Toast.makeText(MyApplication.appContext, "Session Expired", Toast.LENGTH_SHORT).show();
            Intent intentlogin = new Intent(MyApplication.appContext, RegisterActivity.class);
            intentlogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.this.startActivity(intentlogin);
        }
    };
    /**
     * Set in onCreate and null until then, so code that runs earlier sees null.
     */
    public static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

        TypefaceOverride.setDefaultFont(MyApplication.this.getApplicationContext(), "SERIF", "fonts/tajawal-regular.ttf");


        IntentFilter filterApi = new IntentFilter("HandleAPIError");
        this.registerReceiver(this.apiErrorReceiver, filterApi);
        IntentFilter filterSession = new IntentFilter("sessionExpired");
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this process reach it. The API-error receiver, by contrast, listens for ordinary
        // context broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.sessionExpiredReceiver, filterSession);

        // Turns on verbose logging and capture of uncaught exceptions. The analytics session
        // continues if the app returns within 10000 ms.
        FlurryAgent.Builder builder = (new FlurryAgent.Builder()).withLogEnabled(true).withCaptureUncaughtExceptions(true).withContinueSessionMillis(10000L).withLogLevel(Log.VERBOSE);
        builder.build(this, "YOUR_FLURRY_API_KEY");

        FlurryAgent.setVersionName("1.2.1");
    }
}
