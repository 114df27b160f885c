/*
 * Runs the profile tab, account linking, profile editing, logout and the privacy-policy page of
 * the app under Robolectric, against the server that ServerStandIn starts and whose base URL is
 * put in the taqki.api.url system property. Most tests boot through AppHost, sign in with
 * AuthService, create the member with MemberRepository and open MainActivity. They then click
 * views and feed activity results by hand with shadowOf(...).receiveResult. AppHost.settle()
 * follows each step that sends a request, before its result is asserted. A conflict is set up by
 * first logging in with the same token on FIREBASE or FACEBOOK, and a failure by pointing
 * taqki.api.url at port 1.
 */
package com.priretor.taqki;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.AuthService;
import api.MemberRepository;
import app.core.SessionManager;
import app.dialog.AlreadyHaveAccountDialogFragment;
import app.dialog.DeleteGuestDialogFragment;
import app.dialog.FailureAlertDialogFragment;
import app.core.TokenStore;
import kotlin.Unit;
import model.UserProfile;
import server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Kept so that stop() can tear down the MainActivity a test built; a test that destroys it
     * itself sets this to null so it is not destroyed twice.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void boot() throws Exception {
        AppHost.boot();
        // The pager's fragments are process-wide (Services); free them from a MainActivity an earlier test left open.
        for (Fragment shared : new Fragment[] {Services.getProfileFragment(), Services.getHomeFragment(), Services.getStoreFragment()}) {
            // A fragment attached nowhere has a null manager and is skipped;
            // commitNowAllowingStateLoss removes an attached one at once, even if the old activity
            // has already saved its state.
            if (shared.getFragmentManager() != null) {
                shared.getFragmentManager().beginTransaction().remove(shared).commitNowAllowingStateLoss();
            }
        }
        // The returned base URL is what the app's calls go to; tests overwrite the property with
        // port 1 to make calls fail, and setUp sets it again for every test.
        System.setProperty("taqki.api.url", ServerStandIn.start(0));
    }

    @After
    public void stop() {
        // Null when no MainActivity was built or the test already destroyed its own.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Stopping the server and clearing taqki.policy.url keeps one test's server and policy
        // page from reaching the next.
        ServerStandIn.stop();
        System.clearProperty("taqki.policy.url");
    }

    /** Signs in through AuthService (guest: NONE) and creates the member, as sign-up does. */
    private MainActivity signInAndOpenProfile(AuthService.LoginPlatform platform, String token) throws Exception {
        new AuthService().login(null, token, platform, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
        UserProfile profile = SessionManager.getInstance().buildUserData();
        profile.setPlayerName("Rami");
        new MemberRepository().createMember(profile, ok -> Unit.INSTANCE);
        AppHost.settle();
        // setup() runs create, start and resume, so the activity is resumed before any click.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        MainActivity main = controller.get();
        main.findViewById(R.id.profileImageView).performClick();
        return main;
    }

    @Test
    public void profileTabShowsBalanceNameAndGuestLinkRow() throws Exception {
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        assertEquals("Rami", text(main, R.id.nameTextView));
        // Nothing in this file sets the balance, so 100 is the value a newly created member is
        // shown with.
        assertEquals("100", text(main, R.id.currencyTextView));
        // A guest signed in with platform NONE gets the link row; a FACEBOOK sign-in hides it, as
        // the next test checks.
        assertEquals(View.VISIBLE, main.findViewById(R.id.linkAccountRelativeLayout).getVisibility());
    }

    @Test
    public void accountHasNoLinkRow() throws Exception {
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.FACEBOOK, "fb-own");
        assertEquals(View.GONE, main.findViewById(R.id.linkAccountRelativeLayout).getVisibility());
    }

    @Test
    public void phoneLinkTurnsGuestIntoAccount() throws Exception {
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        main.findViewById(R.id.phoneImageView).performClick();
        // The phone icon starts PhoneNumberActivity for a result; that screen is never run, and
        // the test answers for it with a firebaseToken extra.
        Intent phone = shadowOf(main).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), phone.getComponent().getClassName());
        shadowOf(main).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("firebaseToken", "phone-new"));
        AppHost.settle();
        // isGuest turning false shows that the link call succeeded and updated the session user.
        assertFalse(SessionManager.getInstance().getUserData().isGuest());
        // assertNotEquals VISIBLE accepts the row being either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.linkAccountRelativeLayout).getVisibility());
    }

    /** 409: the number belongs to another player; a call that fails leaves the guest as it was. */
    @Test
    public void phoneTakenShowsDialogAndFailedCallDoesNotLink() throws Exception {
        // Registering phone-taken to another account first makes the guest's later link with the
        // same token conflict.
        new AuthService().login(null, "phone-taken", AuthService.LoginPlatform.FIREBASE, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        main.findViewById(R.id.phoneImageView).performClick();
        Intent phone = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("firebaseToken", "phone-taken"));
        AppHost.settle();
        // The message is read from the dialog fragment's own view, which shown() finds in the
        // support fragment manager.
        assertEquals(main.getString(R.string.alert_have_phone_account), text(shown(main, AlreadyHaveAccountDialogFragment.class).getView(), R.id.errorAlertTextView));
        assertTrue(SessionManager.getInstance().getUserData().isGuest());

        // Port 1 has no listener, so this second link attempt fails; the guest must keep its
        // visible link row.
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
        main.findViewById(R.id.phoneImageView).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("firebaseToken", "phone-new"));
        AppHost.settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linkAccountRelativeLayout).getVisibility());
    }

    @Test
    public void facebookLinkTurnsGuestIntoAccount() throws Exception {
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        // facebookLink only answers the login screen; the settle after it lets the link request
        // finish.
        facebookLink(main, "fb-new");
        AppHost.settle();
        assertFalse(SessionManager.getInstance().getUserData().isGuest());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.linkAccountRelativeLayout).getVisibility());
    }

    /** Issue 20 #25: the phone conflict arrives after the user left the app (state saved): no dialog, no crash. */
    @Test
    public void phoneConflictAfterLeavingTheAppShowsNoDialog() throws Exception {
        new AuthService().login(null, "phone-taken", AuthService.LoginPlatform.FIREBASE, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        main.findViewById(R.id.phoneImageView).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("firebaseToken", "phone-taken"));
        // Pausing, saving state and stopping before the settle makes the conflict answer arrive
        // after onSaveInstanceState, when committing a dialog fragment would throw.
        controller.pause().saveInstanceState(new Bundle()).stop();
        AppHost.settle();
        // shown() finds no such fragment because none was added.
        assertNull(shown(main, AlreadyHaveAccountDialogFragment.class));
        assertTrue(SessionManager.getInstance().getUserData().isGuest());
    }

    /** Issue 20 #9: the Facebook conflict arrives after the profile screen is gone: no crash. */
    @Test
    public void facebookConflictAfterTheScreenIsGoneDoesNotCrash() throws Exception {
        new AuthService().login(null, "fb-taken", AuthService.LoginPlatform.FACEBOOK, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        facebookLink(main, "fb-taken");
        // The activity is destroyed before the conflict answer is settled; the controller is
        // nulled so stop() skips it.
        controller.pause().stop().destroy();
        controller = null;
        AppHost.settle();
        assertTrue(SessionManager.getInstance().getUserData().isGuest());
    }

    /** Issue 20 #22: a confirmed guest deletion is not followed by a cancel that frees the sign-in buttons. */
    @Test
    public void confirmedGuestDeletionIsNotCancelled() throws Exception {
        // With phone-taken already held by an account, the registration result below ends in
        // DeleteGuestDialogFragment.
        new AuthService().login(null, "phone-taken", AuthService.LoginPlatform.FIREBASE, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.registerPhoneLayout).performClick();
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("firebaseToken", "phone-taken"));
        AppHost.settle();
        shown(register, DeleteGuestDialogFragment.class).getView().findViewById(R.id.confirmButton).performClick();
        // Only the main looper is idled, not AppHost.settle, so the assertion sees the buttons
        // between the confirm and the end of the deletion work.
        shadowOf(Looper.getMainLooper()).idle();
        // The phone layout still disabled shows that no cancel path enabled it again after the
        // confirm.
        assertFalse(register.findViewById(R.id.registerPhoneLayout).isEnabled());
        AppHost.settle();
        // Once the deletion work has settled, RegisterActivity finishes.
        assertTrue(register.isFinishing());
    }

    @Test
    public void logoutOpensRegisterAndReturnsHome() throws Exception {
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        main.findViewById(R.id.logoutRelativeLayout).performClick();
        AppHost.settle();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The pager returns to item 1, the page the logout leaves the user on.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Logout clears both the session user and the stored token.
        assertNull(SessionManager.getInstance().getUserData());
        assertNull(TokenStore.getInstance().getToken());
    }

    @Test
    public void editedNameReachesTheProfileTab() throws Exception {
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        main.findViewById(R.id.editRelativeLayout).performClick();
        // The editor is built from the intent MainActivity started, so it gets the same extras.
        Intent edit = shadowOf(main).getNextStartedActivity();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        // The editor opens with the current name Rami.
        assertEquals("Rami", text(editor, R.id.etChange));
        ((EditText) editor.findViewById(R.id.etChange)).setText("Nadia");
        editor.findViewById(R.id.saveButton).performClick();
        AppHost.settle();
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between activities, so the editor's result code and
        // intent are handed to MainActivity here; the new name is then shown without a settle.
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Nadia", text(main, R.id.nameTextView));
    }

    /** A name-only edit leaves the photo as it was, also when the save fails. */
    @Test
    public void nameOnlyEditKeepsThePhoto() throws Exception {
        // A 40x40 bitmap is compressed as JPEG and Base64-encoded without line breaks, so it fits
        // in the JSON string as the original thumb.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AppHost.signInGuest("{\"player_name\": \"Rami\", \"imageThumbs\": {\"original\": \"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}}");
        // fetchUser loads that user into SessionManager; its callback is ignored.
        SessionManager.getInstance().fetchUser((ok, user) -> Unit.INSTANCE);
        AppHost.settle();
        // The photo as loaded is the baseline compared after the failed save.
        String photo = SessionManager.getInstance().getUserData().getImageThumbs().getOriginal();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.etChange)).setText("Nadia");
        // Port 1 makes the save fail after the name was changed in the editor.
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
        editor.findViewById(R.id.saveButton).performClick();
        AppHost.settle();
        assertEquals(photo, SessionManager.getInstance().getUserData().getImageThumbs().getOriginal());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.etChange)).setText("  ");
        editor.findViewById(R.id.saveButton).performClick();
        assertEquals(editor.getString(R.string.alert_empty_name), ShadowToast.getTextOfLatestToast());
        // The editor stays open, so nothing was saved.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void cameraIconOffersGalleryOnceGranted() throws Exception {
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        editor.findViewById(R.id.cameraImageView).performClick();
        // The camera icon first starts PermissionActivity; the test builds that screen from the
        // intent itself once both permissions are granted.
        Intent gate = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildActivity(PermissionActivity.class, gate).setup();
        // With the permissions granted a choice dialog shows, and item 0 starts ACTION_PICK.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivity().getAction());
    }

    @Test
    public void privacyPolicyLoadsHereAndRetriesAfterAnError() throws Exception {
        // The policy page is served by the same server, and its URL is taken from
        // taqki.policy.url, which stop() clears.
        String policy = System.getProperty("taqki.api.url") + "/privacy-policy";
        System.setProperty("taqki.policy.url", policy);
        MainActivity main = signInAndOpenProfile(AuthService.LoginPlatform.NONE, "");
        main.findViewById(R.id.privacyPolicyRelativeLayout).performClick();
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(policy, shadowOf(web).getLastLoadedUrl());
        // WebResourceRequest is an interface, so a dynamic proxy builds one: getUrl returns the
        // policy URL, isForMainFrame returns true, and every other method returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(policy) : method.getName().equals("isForMainFrame") ? true : null);
        // The error is handed straight to the WebView's client, since the shadow WebView loads
        // nothing itself.
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() {
                return WebViewClient.ERROR_CONNECT;
            }

            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        // Idling the main looper lets the failure dialog be added before shown() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = shown(page, FailureAlertDialogFragment.class);
        // Changing the property before the retry proves that the retry reads taqki.policy.url
        // again rather than reusing the first URL.
        System.setProperty("taqki.policy.url", policy + "?retry");
        dialog.getView().findViewById(R.id.retryButton).performClick();
        assertEquals(policy + "?retry", shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        // After the retry the failure dialog is gone.
        assertNull(shown(page, FailureAlertDialogFragment.class));
    }

    /** The SDK's FacebookActivity answers with a token result, as after a sign-in on Facebook. */
    private static void facebookLink(MainActivity main, String accessToken) throws Exception {
        main.findViewById(R.id.facebookImageView).performClick();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The SDK puts its login request in a bundle under this key; the result must be built from
        // that same request object.
        Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // LoginClient.Result.createTokenResult is not public, so it is looked up by reflection and
        // made accessible before the call.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Only the token string differs between tests; the application id comes from FacebookSdk,
        // and the user id and public_profile permission only need to be present.
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), "fb-user", Collections.singletonList("public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // The result goes back under the key the SDK reads from the result intent.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(main).receiveResult(facebook, Activity.RESULT_OK, data);
    }

    /**
     * Returns the first added fragment of the given type, or null; it does not check whether its
     * dialog is showing.
     */
    private static Fragment shown(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Both overloads throw ClassCastException when the id is not a TextView and
     * NullPointerException when it is absent.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
