/*
 * Drives the sign-in screens end to end under Robolectric against a local HTTP server from
 * server.ServerStandIn. The server's base URL reaches the app through the taqki.api.url system
 * property. Each test clicks real views, then calls AppHost.settle() so pending network work and
 * callbacks finish before it reads started intents, shown dialogs, broadcasts and the TokenStore
 * and SessionManager singletons. Robolectric never runs the next activity on its own, so results
 * are passed from screen to screen by hand with receiveResult. Pointing the property at an
 * unreachable loopback port makes the next call fail, and setting it back to url restores the
 * server. start() and stop() reset the static state that all tests share.
 */
package com.priretor.taqki;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.auth.PhoneAuthProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import api.AuthService;
import api.MemberRepository;
import app.core.SessionManager;
import app.core.TokenStore;
import app.dialog.DeleteGuestDialogFragment;
import app.dialog.FailureAlertDialogFragment;
import kotlin.Unit;
import model.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: guest, Facebook and phone sign-in, profile onboarding, session expiry and the 401 refresh. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Application booted by AppHost for each test; its shadow records the started activities and
     * broadcasts that the session tests and lastBroadcast read.
     */
    private Application app;
    /**
     * Base URL of the server started for the current test; tests that point taqki.api.url
     * elsewhere restore the property from this field.
     */
    private String url;

    @Before
    public void start() throws Exception {
        // FileProvider keeps its roots per process; Robolectric gives each test a new data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is made accessible and read with a null receiver;
        // emptying it makes FileProvider rebuild its roots from the current test's folder, which
        // the camera URI in the onboarding test depends on.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = AppHost.boot();
        url = server.ServerStandIn.start(0);
        // Set only after the server is up and before any activity is built, because every request
        // the app makes takes its base from this property.
        System.setProperty("taqki.api.url", url);
    }

    @After
    public void stop() {
        server.ServerStandIn.stop();
        // Static state outlives the test in Robolectric's shared sandbox.
        TokenStore.getInstance().setToken(null);
        SessionManager.getInstance().setUserData(null);
    }

    // ---- guest ----

    @Test
    public void guestSignUpOpensOnboardingThenSignInGoesHome() throws Exception {
        // The first guest tap signs up: the test expects onboarding with an empty name in the map
        // extra and an access token in TokenStore.
        RegisterActivity first = register();
        first.findViewById(R.id.registerGuestRelativeLayout).performClick();
        AppHost.settle();
        Intent onboarding = shadowOf(first).getNextStartedActivity();
        assertEquals(ProfileOnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals("", ((HashMap<?, ?>) onboarding.getSerializableExtra("map")).get("name"));
        assertNotNull(TokenStore.getInstance().getToken().getAccessToken());

        // A second guest tap on a new screen, with a token already stored, counts as a sign-in:
        // the screen finishes without starting anything and broadcasts NotifySession.
        RegisterActivity again = register();
        again.findViewById(R.id.registerGuestRelativeLayout).performClick();
        AppHost.settle();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("NotifySession", lastBroadcast());
    }

    @Test
    public void failureDialogRetriesThatPlatformsCall() throws Exception {
        // The unreachable port makes the guest call fail so the failure dialog appears; the URL is
        // restored only just before the retry, so the retried call reaches the server and leads to
        // onboarding.
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
        RegisterActivity register = register();
        register.findViewById(R.id.registerGuestRelativeLayout).performClick();
        AppHost.settle();
        FailureAlertDialogFragment failure = dialog(register, FailureAlertDialogFragment.class);

        System.setProperty("taqki.api.url", url);
        failure.getView().findViewById(R.id.retryButton).performClick();
        AppHost.settle();
        assertEquals(ProfileOnBoardingActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        // A Facebook failure retries the Facebook login, not a guest sign-up.
        RegisterActivity facebook = register();
        // A null token with success false builds an error result, so the Facebook login fails and
        // the same dialog shows; its retry must start FacebookActivity again.
        facebookResult(facebook, null, false);
        AppHost.settle();
        dialog(facebook, FailureAlertDialogFragment.class).getView().findViewById(R.id.retryButton).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(facebook).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- Facebook (the real SDK; its result is delivered the way FacebookActivity returns it) ----

    @Test
    public void facebookSignUpThenConflictOverride() throws Exception {
        RegisterActivity register = register();
        // A token result for an account the server has not seen creates a non-guest user and sets
        // the SDK's current AccessToken.
        facebookResult(register, "fb-token-1", true);
        AppHost.settle();
        assertEquals(Boolean.FALSE, SessionManager.getInstance().getUserData().isGuest());
        assertEquals("fb-token-1", AccessToken.getCurrentAccessToken().getToken());
        // The new account waits for Graph /me (not reachable here) before onboarding.
        assertTrue(!register.findViewById(R.id.registerFacebookLayout).isEnabled());
        assertNull(shadowOf(register).getNextStartedActivity());

        // The same Facebook account again: 409, the conflict dialog, then the override.
        register = register();
        facebookResult(register, "fb-token-1", true);
        AppHost.settle();
        // The dialog must show the Facebook wording of the conflict; the phone test checks the
        // phone wording of the same fragment.
        DeleteGuestDialogFragment conflict = dialog(register, DeleteGuestDialogFragment.class);
        assertEquals(register.getString(R.string.alert_signing_in_fb),
                ((TextView) conflict.getView().findViewById(R.id.errorAlertTextView)).getText().toString());

        // Confirming sends the override, after which the screen finishes and announces the
        // session.
        conflict.getView().findViewById(R.id.confirmButton).performClick();
        AppHost.settle();
        assertTrue(register.isFinishing());
        assertEquals("NotifySession", lastBroadcast());
    }

    // ---- phone by SMS code ----

    @Test
    public void phoneSignUpWithTheSmsCode() throws Exception {
        RegisterActivity register = register();
        // The phone button starts PhoneNumberActivity for a result; the test builds that activity
        // itself from the captured intent, and later does the same for the code screen.
        register.findViewById(R.id.registerPhoneLayout).performClick();
        IntentForResult toPhone = shadowOf(register).getNextStartedActivityForResult();
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class, toPhone.intent).setup().get();

        phone.findViewById(R.id.countryCodeRelativeLayout).performClick();
        AppHost.settle();
        // The country picker is the latest dialog; the loop clicks the first entry whose label
        // ends in (+44) and stops, and clicks nothing if no entry matches.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < picker.getListView().getCount(); i++) {
            if (picker.getListView().getItemAtPosition(i).toString().endsWith("(+44)")) {
                shadowOf(picker.getListView()).performItemClick(i);
                break;
            }
        }
        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("7700900123");
        // With +44 chosen and this local number, the code is issued for +447700900123, the string
        // the pin lookup below uses.
        phone.findViewById(R.id.sendButton).performClick();
        AppHost.settle();
        IntentForResult toCode = shadowOf(phone).getNextStartedActivityForResult();
        SecretCodeActivity code = Robolectric.buildActivity(SecretCodeActivity.class, toCode.intent).setup().get();

        ((EditText) code.findViewById(R.id.secretCodePinView)).setText(PhoneAuthProvider.getSentCodeForTest("+447700900123"));
        // The pin already holds the code PhoneAuthProvider issued for that number, so this tap
        // verifies and the screen finishes with RESULT_OK.
        code.findViewById(R.id.registerButton).performClick();
        AppHost.settle();
        assertTrue(code.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // Results travel back by hand: the code screen's result intent goes to the phone screen,
        // which finishes, and its own result intent then goes to the register screen.
        shadowOf(phone).receiveResult(toCode.intent, Activity.RESULT_OK, shadowOf(code).getResultIntent());
        assertTrue(phone.isFinishing());
        shadowOf(register).receiveResult(toPhone.intent, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        AppHost.settle();
        // A new phone account is sent to onboarding as a non-guest user.
        assertEquals(ProfileOnBoardingActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Boolean.FALSE, SessionManager.getInstance().getUserData().isGuest());
    }

    @Test
    public void phoneSignInToAnExistingAccountGoesHome() throws Exception {
        // The first call signs up this firebase token; the second, on a new register screen, finds
        // the existing account and shows the conflict dialog.
        phoneResult(register(), "phone-token-1");
        RegisterActivity again = register();
        phoneResult(again, "phone-token-1");
        DeleteGuestDialogFragment conflict = dialog(again, DeleteGuestDialogFragment.class);
        assertEquals(again.getString(R.string.alert_signing_in_phone),
                ((TextView) conflict.getView().findViewById(R.id.errorAlertTextView)).getText().toString());

        conflict.getView().findViewById(R.id.confirmButton).performClick();
        AppHost.settle();
        assertTrue(again.isFinishing());
        assertEquals("NotifySession", lastBroadcast());
    }

    @Test
    public void failedPhoneSignUpOrOverrideFreesTheScreen() throws Exception {
        // Creates the account first, so later calls with the same token conflict.
        phoneResult(register(), "phone-token-1");
        RegisterActivity register = register();
        // With the API unreachable the phone call fails, and the overlay must be hidden and both
        // sign-in buttons enabled again.
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
        phoneResult(register, "phone-token-1");
        assertTrue(!register.findViewById(R.id.loadingLayout).isShown());
        assertTrue(register.findViewById(R.id.registerPhoneLayout).isEnabled());
        assertTrue(register.findViewById(R.id.registerFacebookLayout).isEnabled());

        // The server refuses the override confirmed in the conflict dialog.
        System.setProperty("taqki.api.url", url);
        // Back on the server the call conflicts again; answerNext is queued only after that call
        // has settled, so the 500 applies to the login POST of the confirmed override, and the
        // screen stays open with the overlay hidden.
        phoneResult(register, "phone-token-1");
        server.ServerStandIn.answerNext("POST /api/v1/auth/login", 500);
        dialog(register, DeleteGuestDialogFragment.class).getView().findViewById(R.id.confirmButton).performClick();
        AppHost.settle();
        assertTrue(!register.isFinishing());
        assertTrue(!register.findViewById(R.id.loadingLayout).isShown());
    }

    @Test
    public void wrongCodeAndInvalidNumberAreShownAndResendSendsANewCode() throws Exception {
        // Built without an intent and with no country picked; "12" is rejected, so the prompt
        // shows the invalid text in rossoKorsa.
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("12");
        phone.findViewById(R.id.sendButton).performClick();
        AppHost.settle();
        TextView prompt = phone.findViewById(R.id.sendSmsTextView);
        assertEquals(phone.getString(R.string.phonenumber_invalid), prompt.getText().toString());
        assertEquals(phone.getResources().getColor(R.color.rossoKorsa), prompt.getCurrentTextColor());

        ((EditText) phone.findViewById(R.id.phoneNumberEditText)).setText("512345678");
        phone.findViewById(R.id.sendButton).performClick();
        AppHost.settle();
        SecretCodeActivity code = Robolectric.buildActivity(SecretCodeActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        // No country was picked, so the code is looked up for +966 with this number.
        String sent = PhoneAuthProvider.getSentCodeForTest("+966512345678");
        EditText pin = code.findViewById(R.id.secretCodePinView);
        // Whichever of the two fixed codes differs from the sent one is entered, so the pin is
        // wrong whatever code was sent.
        pin.setText(sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.registerButton).performClick();
        AppHost.settle();
        assertTrue(code.findViewById(R.id.invalidCodeTextView).isShown());

        // After the resend, the pin is refilled from a fresh lookup for the same number before the
        // second tap, which must succeed.
        code.findViewById(R.id.sendNewCodeTextView).performClick();
        AppHost.settle();
        pin.setText(PhoneAuthProvider.getSentCodeForTest("+966512345678"));
        code.findViewById(R.id.registerButton).performClick();
        AppHost.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
    }

    // ---- profile onboarding ----

    @Test
    public void onboardingTakesACameraPhotoAndSavesTheName() throws Exception {
        signInAsGuest();
        // Registers a resolver for ACTION_IMAGE_CAPTURE so the camera option has an app to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ProfileOnBoardingActivity onboarding = onboarding("Sam");
        assertEquals("Sam", ((EditText) onboarding.findViewById(R.id.nameEditText)).getText().toString());

        onboarding.findViewById(R.id.cameraImageView).performClick();
        // Both permissions are granted before the permission gate is built, so the gate goes
        // straight on to the photo source dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup();
        AlertDialog select = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the camera option; the capture intent it starts must carry a FileProvider URI
        // under this app's authority.
        assertEquals("Capture photo from camera", select.getListView().getItemAtPosition(1));
        shadowOf(select.getListView()).performItemClick(1);
        IntentForResult capture = shadowOf(onboarding).getNextStartedActivityForResult();
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.priretor.taqki.fileprovider", photo.getAuthority());
        // The camera app writes through the provider's URI to this file.
        try (OutputStream out = new FileOutputStream(new File(onboarding.getCacheDir(), "imageThumbs.jpg"))) {
            // A 40x40 JPEG is written to cacheDir/imageThumbs.jpg, where the provider URI points;
            // the result comes back with null data, so getBitmap() being set shows the activity
            // read that file itself.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(onboarding).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertNotNull(onboarding.getBitmap());

        ((EditText) onboarding.findViewById(R.id.nameEditText)).setText("Samira");
        // Finishing with a changed name updates the member; the fetch afterwards shows that the
        // server kept Samira.
        onboarding.findViewById(R.id.finishButton).performClick();
        AppHost.settle();
        assertTrue(onboarding.isFinishing());
        assertEquals("NotifySession", lastBroadcast());
        AtomicReference<UserProfile> saved = new AtomicReference<>();
        // Callbacks return Unit.INSTANCE because MemberRepository takes Kotlin function types.
        new MemberRepository().fetchMember((ok, user) -> { saved.set(user); return Unit.INSTANCE; });
        AppHost.settle();
        assertEquals("Samira", saved.get().getPlayerName());
    }

    @Test
    public void onboardingEmptyNameAndDeniedPermission() throws Exception {
        signInAsGuest();
        ProfileOnBoardingActivity onboarding = onboarding("");
        // An empty name shows the required label and keeps the screen open; the test asserts
        // without settling, so this check runs at once on the click.
        onboarding.findViewById(R.id.finishButton).performClick();
        assertTrue(onboarding.findViewById(R.id.requiredTextView).isShown());
        assertTrue(!onboarding.isFinishing());

        onboarding.findViewById(R.id.cameraImageView).performClick();
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup().get();
        // Delivers -1 (PackageManager.PERMISSION_DENIED) for the camera; the resulting dialog
        // offers a settings button, and pressing its negative button finishes onboarding.
        gate.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(onboarding.getString(R.string.settings), denied.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(onboarding.isFinishing());
    }

    // ---- session handling ----

    @Test
    public void unauthorizedRefreshesOnceElseSessionExpires() throws Exception {
        signInAsGuest();
        String before = TokenStore.getInstance().getToken().getAccessToken();
        // After expiry the member fetch gets a 401, refreshes once and retries, so it still
        // returns member1 and the stored access token changes.
        server.ServerStandIn.expireAccessTokens();
        UserProfile user = fetchMember();
        assertEquals("member1", user.getUsername());
        assertNotEquals(before, TokenStore.getInstance().getToken().getAccessToken());

        // A refresh the server refuses expires the session.
        server.ServerStandIn.reset();
        // With the server reset the refresh is refused, so the fetch yields null and the session
        // is wiped: token, user and the saved "token" preference are gone, a toast shows, and
        // RegisterActivity is started from the application with FLAG_ACTIVITY_NEW_TASK.
        assertNull(fetchMember());
        assertNull(TokenStore.getInstance().getToken());
        assertNull(SessionManager.getInstance().getUserData());
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("token", null));
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void memberCallsReportAnErrorAnswerOrABodyWithoutUser() throws Exception {
        signInAsGuest();
        UserProfile user = SessionManager.getInstance().getUserData();
        // Each round queues one answer per member call, 500 first and then 200; in both rounds all
        // three callbacks must report false.
        for (int code : new int[]{500, 200}) {
            for (String call : new String[]{"POST /api/v1/member", "GET /api/v1/member", "PUT /api/v1/member"}) {
                server.ServerStandIn.answerNext(call, code);
            }
            AtomicReference<Boolean> created = new AtomicReference<>();
            AtomicReference<Boolean> fetched = new AtomicReference<>();
            AtomicReference<Boolean> updated = new AtomicReference<>();
            new MemberRepository().createMember(user, ok -> { created.set(ok); return Unit.INSTANCE; });
            new MemberRepository().fetchMember((ok, member) -> { fetched.set(ok); return Unit.INSTANCE; });
            new MemberRepository().updateMember(user, ok -> { updated.set(ok); return Unit.INSTANCE; });
            // One settle after all three calls are issued lets the three queued answers and
            // callbacks run together.
            AppHost.settle();
            assertEquals(Arrays.asList(false, false, false), Arrays.asList(created.get(), fetched.get(), updated.get()));
        }
    }

    @Test
    public void forbiddenAnswerOpensTheErrorDialogActivity() throws Exception {
        // A separate loopback server answers every path with 403 and no body (length -1); the
        // property points at it only for this fetch, and the server is stopped even if the fetch
        // throws.
        HttpServer forbidden = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forbidden.createContext("/", exchange -> { exchange.sendResponseHeaders(403, -1); exchange.close(); });
        forbidden.start();
        try {
            System.setProperty("taqki.api.url", "http://127.0.0.1:" + forbidden.getAddress().getPort());
            fetchMember();
        } finally {
            forbidden.stop(0);
        }
        // The 403 must start DialogActivity from outside any activity, with FLAG_ACTIVITY_NEW_TASK
        // set on the intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // ---- helpers ----

    private RegisterActivity register() {
        // Each call builds and resumes a new RegisterActivity, so one test can use several screens
        // in turn over the same static session.
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Taps the phone button and returns what the phone screens hand back for a verified number. */
    private static void phoneResult(RegisterActivity register, String firebaseToken) throws Exception {
        // Only the firebaseToken extra is supplied, and settling runs the sign-in call, so callers
        // can inspect the outcome as soon as this returns.
        register.findViewById(R.id.registerPhoneLayout).performClick();
        Intent toPhone = shadowOf(register).getNextStartedActivityForResult().intent;
        shadowOf(register).receiveResult(toPhone, Activity.RESULT_OK, new Intent().putExtra("firebaseToken", firebaseToken));
        AppHost.settle();
    }

    private ProfileOnBoardingActivity onboarding(String name) {
        // Builds the map extra for onboarding: the given name and an empty imageThumbs, unlike the
        // photo test, which passes a real one.
        HashMap<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("imageThumbs", "");
        return Robolectric.buildActivity(ProfileOnBoardingActivity.class,
                new Intent(app, ProfileOnBoardingActivity.class).putExtra("map", map)).setup().get();
    }

    private void signInAsGuest() throws Exception {
        // Logs in with a null token and platform NONE and ignores the callback; fetchMember then
        // loads the signed-in user into SessionManager.
        new AuthService().login(null, "", AuthService.LoginPlatform.NONE, (a, b, c) -> Unit.INSTANCE);
        AppHost.settle();
        fetchMember();
    }

    private UserProfile fetchMember() throws Exception {
        // The callback stores the user, or null when the fetch fails, and settle() lets it run
        // before the reference is read.
        AtomicReference<UserProfile> member = new AtomicReference<>();
        SessionManager.getInstance().fetchUser((ok, user) -> { member.set(user); return Unit.INSTANCE; });
        AppHost.settle();
        return member.get();
    }

    private String lastBroadcast() {
        // Returns the action of the most recent broadcast; with none recorded, get(-1) throws
        // IndexOutOfBoundsException.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private static <T extends DialogFragment> T dialog(RegisterActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment of the given type whose dialog is showing counts; if none qualifies,
            // the lookup fails the test with an AssertionError.
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog().isShowing()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Taps the Facebook button (the SDK starts FacebookActivity) and returns FacebookActivity's result. */
    private static void facebookResult(RegisterActivity register, String token, boolean success) throws Exception {
        register.findViewById(R.id.registerFacebookLayout).performClick();
        // The real SDK starts FacebookActivity with its LoginClient request in a bundle; the
        // request is pulled out so the built result belongs to it.
        Intent login = shadowOf(register).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        Parcelable request = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The result factories are not public, so they are looked up by name and made accessible;
        // createTokenResult wraps a new AccessToken with the given token, and createErrorResult
        // carries a failure message.
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
        Object result;
        if (success) {
            Method create = resultType.getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
            create.setAccessible(true);
            result = create.invoke(null, request, new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user", Arrays.asList("public_profile"), null, null, null, null, null));
        } else {
            Method create = resultType.getDeclaredMethod("createErrorResult", requestType, String.class, String.class);
            create.setAccessible(true);
            result = create.invoke(null, request, "Login failed", null);
        }
        // The result goes back with RESULT_OK under the key the SDK reads, as FacebookActivity
        // returns it.
        shadowOf(register).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result));
    }

    /** Issue 18 #42: the current photo is shown and kept as the thumbnail that finishing sends. */
    @Test
    public void onboardingShowsTheCurrentPhotoAndKeepsItAsTheThumbnail() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40x40 JPEG is Base64-encoded without line wraps and handed to signInGuest as the
        // guest's current photo.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AppHost.signInGuest("{\"player_name\": \"Sam\", \"imageThumbs\": {\"original\": \"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"}}");
        String photo = fetchMember().getImageThumbs().getOriginal();
        HashMap<String, String> map = new HashMap<>();
        map.put("name", "Sam");
        map.put("imageThumbs", photo);
        ProfileOnBoardingActivity onboarding = Robolectric.buildActivity(ProfileOnBoardingActivity.class,
                new Intent(app, ProfileOnBoardingActivity.class).putExtra("map", map)).setup().get();
        AppHost.settle();
        Drawable shown = ((ImageView) onboarding.findViewById(R.id.profileImageView)).getDrawable();
        // The view must show a drawable not created from the placeholder resource, and the
        // thumbnail held in SessionManager must no longer equal the string fetched from the
        // server.
        assertNotEquals(R.drawable.profile_placeholder, shadowOf(shown).getCreatedFromResId());
        assertNotEquals(photo, SessionManager.getInstance().getUserData().getImageThumbs().getOriginal());
    }

    /** A failed profile update takes the loading overlay down again, so finishing can be retried. */
    @Test
    public void onboardingFinishCanBeRetriedAfterAFailedUpdate() throws Exception {
        signInAsGuest();
        ProfileOnBoardingActivity onboarding = onboarding("Sam");
        // The update goes to the unreachable port and fails; the overlay must then be hidden, and
        // a second tap with the server back must finish the screen.
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
        onboarding.findViewById(R.id.finishButton).performClick();
        AppHost.settle();
        assertFalse(onboarding.findViewById(R.id.loadingLayout).isShown());

        System.setProperty("taqki.api.url", url);
        onboarding.findViewById(R.id.finishButton).performClick();
        AppHost.settle();
        assertTrue(onboarding.isFinishing());
    }
}
