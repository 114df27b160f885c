/*
 * Runs the registration screen, which offers three ways in: Facebook login, phone verification and
 * guest play. Each way calls viewModel.register with a callback that receives (success,
 * firstSignup, isSignIn). On success it calls SessionManager.fetchUser and then either opens
 * onboarding with a name and image map or notifies the session and finishes. When isSignIn is
 * non-null, the shared DeleteGuestDialogFragment carries the token and platform, and a confirm
 * comes back to onConfirm to re-register with GrantType.OVERRIDE. A failed call shows
 * FailureAlertDialogFragment, and its retry arrives at onApiError; a Facebook login result passed
 * to onSuccess is saved for later onConfirm use.
 */
package com.priretor.taqki;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.core.AnalyticsTracker;
import app.core.AnalyticsTracker.AnalyticsEvent;
import app.core.AppUtils;
import app.core.SessionManager;
import app.dialog.DeleteGuestDialogFragment;
import app.dialog.DeleteGuestDialogFragment.DeleteGuestListener;
import app.dialog.FailureAlertDialogFragment;
import app.dialog.FailureAlertDialogFragment.ApiErrorListener;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import model.OnboardingStatus;
import model.UserProfile;

import api.AuthService.GrantType;
import api.AuthService.LoginPlatform;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.EnumUtils;
import org.json.JSONObject;

import viewmodel.RegisterViewModel;

public final class RegisterActivity extends AppCompatActivity implements ApiErrorListener, DeleteGuestListener {
    /**
     * Created in onCreate before the Facebook callback is registered; onActivityResult forwards to
     * it every result whose request code is not 1.
     */
    private CallbackManager callbackManager;
    /**
     * Set only by the Facebook onSuccess callback; onConfirm reads it to fetch the Graph profile
     * for a confirmed first Facebook signup, and stays null if no Facebook login succeeded in this
     * instance.
     */
    private LoginResult loginResult;
    /**
     * Updated after each successful fetchUser; getUserInfo reads the user from SessionManager
     * rather than this field.
     */
    private UserProfile currentUser;
    private RegisterViewModel viewModel = new RegisterViewModel();
	/**
	 * Dialog instances are created once and reused; each show replaces their arguments and
	 * listener first.
	 */
	private FailureAlertDialogFragment failureDialog = new FailureAlertDialogFragment();
    private DeleteGuestDialogFragment alertDialog = new DeleteGuestDialogFragment();
    /**
     * Copy of firstSignup from handleFacebookLogin, read inside the nested fetchUser callback to
     * choose between the Graph profile request and finishing.
     */
    private boolean signingUp;
    /**
     * Backs getCachedView; it is created on the first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * DeleteGuestListener confirm; token and platformName come from the "token" and "platform"
     * arguments set in handleFacebookLogin or onActivityResult.
     */
    @Override
	public void onConfirm(String token, String platformName) {
		getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(false);
		getCachedView(AppResources.ViewIds.loadingLayout).setVisibility(View.VISIBLE);
		if (token == null) return;
		// EnumUtils.getEnum gives null for a name that matches no LoginPlatform constant, and then
		// no registration is attempted.
		LoginPlatform platform = EnumUtils.getEnum(LoginPlatform.class, platformName);
		if (platform == null) return;
		// Repeats registration with GrantType.OVERRIDE, where the first attempts of every path
		// pass a null grant type.
		viewModel.register(new Function3<Boolean, Boolean, Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean success, Boolean firstSignup, Boolean isSignIn) {
				// A refused override leaves the old session; the screen is freed for another try.
				if (!success) {
					getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(true);
					getCachedView(AppResources.ViewIds.loadingLayout).setVisibility(View.GONE);
					return Unit.INSTANCE;
				}
				SessionManager.getInstance().fetchUser(new Function2<Boolean, UserProfile, Unit>() {
					@Override
					public Unit invoke(Boolean success, UserProfile user) {
						if (success) {
							currentUser = user;
							// A Facebook first signup needs the Graph profile for onboarding,
							// which depends on loginResult saved in onSuccess. Other platforms'
							// first signups build onboarding data from the session user instead.
							if (platform == LoginPlatform.FACEBOOK) {
								if (firstSignup) {
									if (loginResult != null) {
										requestUserInfo(loginResult);
									}
								} else {
									SessionManager.getInstance().notifySession(RegisterActivity.this);
									finish();
								}
							} else if (firstSignup) {
								startOnboarding(getUserInfo());
							} else {
								SessionManager.getInstance().notifySession(RegisterActivity.this);
								finish();
							}
						} else {
							// A failed user fetch re-enables the Facebook button so the user can
							// try again.
							getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(true);
						}
						return Unit.INSTANCE;
					}
				});
				return Unit.INSTANCE;
			}
		}, GrantType.OVERRIDE, token, platform);
	}

    /**
     * DeleteGuestListener cancel: undoes the disabling done by the Facebook click and the phone
     * result, and hides the progress bar with INVISIBLE, so its layout space is kept.
     */
    @Override
	public void onCancel() {
		getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(true);
		getCachedView(AppResources.ViewIds.registerPhoneLayout).setEnabled(true);
		getCachedView(AppResources.ViewIds.progressBar).setVisibility(View.INVISIBLE);
    }

    /**
     * Retry from FailureAlertDialogFragment; the platform is the one written into the dialog's
     * "platform" argument when it was shown.
     */
    @Override
	public void onApiError(LoginPlatform platform) {
		failureDialog.dismiss();
		if (platform == LoginPlatform.FACEBOOK) {
			// Restarts the SDK login; the result comes back through callbackManager to the
			// onSuccess, onCancel or onError callbacks set up in onCreate.
			LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
		} else {
			// Non-Facebook retries repeat the guest registration (null grant, empty token, NONE),
			// the same as the guest click, but without the SIGNUPGUEST event.
			viewModel.register(new Function3<Boolean, Boolean, Boolean, Unit>() {
				@Override
				public Unit invoke(Boolean success, Boolean isOnboarding, Boolean isSignIn) {
					if (success) {
						SessionManager.getInstance().fetchUser(new Function2<Boolean, UserProfile, Unit>() {
							@Override
							public Unit invoke(Boolean success, UserProfile user) {
								if (success) {
									currentUser = user;
									// Boolean.TRUE.equals treats a null user, null preferences or
									// a null flag as false, so FIRSTSIGNUP is logged only when
									// getYetToSignUp is exactly true.
									OnboardingStatus preferences = user != null ? user.getPreferences() : null;
									if (Boolean.TRUE.equals(preferences != null ? preferences.getYetToSignUp() : null)) {
										AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.FIRSTSIGNUP;
										HashMap params = new HashMap();
										String deviceId = AppUtils.Helpers.getAndroidId();
										params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
										AnalyticsEvent firstSignupEvent = new AnalyticsEvent(action, params);
										AnalyticsTracker.getInstance().trackEvent(firstSignupEvent);
									}
									if (Boolean.TRUE.equals(isOnboarding)) {
										startOnboarding(getUserInfo());
									} else {
										SessionManager.getInstance().notifySession(RegisterActivity.this);
										finish();
									}
								}
								return Unit.INSTANCE;
							}
						});
					} else {
						// The failure dialog is tagged NONE, so a retry from it lands in this same
						// else-branch again.
						failureDialog.setCancelable(true);
						failureDialog.setListener(RegisterActivity.this);
						Bundle bundle = new Bundle();
						bundle.putString("platform", LoginPlatform.NONE.toString());
						failureDialog.setArguments(bundle);
						failureDialog.show(getSupportFragmentManager(), null);
					}
					return Unit.INSTANCE;
				}
			}, null, "", LoginPlatform.NONE);
		}
    }

    /**
     * setContentView must come before any getCachedView, because findViewById searches the
     * inflated layout; callbackManager must exist before registerCallback uses it.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		callbackManager = CallbackManager.Factory.create();
		AnalyticsTracker.getInstance().trackScreen(this, "Registration");

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/tajawal-bold.ttf");
		TextView welcomeTaqkiTextView = (TextView) getCachedView(AppResources.ViewIds.welcomeTaqkiTextView);
		welcomeTaqkiTextView.setTypeface(font);

		if (LoginManager.getInstance() != null) {
			// Logging out first makes every Facebook login on this screen start without an earlier
			// SDK session.
			LoginManager.getInstance().logOut();
		}
		LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				RegisterActivity.this.getCachedView(AppResources.ViewIds.progressBar).setVisibility(View.VISIBLE);
				RegisterActivity.this.loginResult = loginResult;
				RegisterActivity.this.handleFacebookLogin(loginResult);
			}

			@Override
			public void onCancel() {
				RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(true);
			}

			@Override
			public void onError(FacebookException exception) {
				// The dialog is tagged FACEBOOK, so its retry goes to onApiError, which relaunches
				// the Facebook login.
				RegisterActivity.this.failureDialog.setCancelable(true);
				RegisterActivity.this.failureDialog.setListener(RegisterActivity.this);
				Bundle bundle = new Bundle();
				bundle.putString("platform", LoginPlatform.FACEBOOK.toString());
				RegisterActivity.this.failureDialog.setArguments(bundle);
				RegisterActivity.this.failureDialog.show(RegisterActivity.this.getSupportFragmentManager(), null);
				RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(true);
			}
		});
		this.getCachedView(AppResources.ViewIds.privacyPolicyTextView).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
				RegisterActivity.this.startActivity(intent);
			}
		});
		this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Disabling before the SDK call blocks a second tap; onCancel, onError and the
				// failure paths turn it back on.
				RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(false);
				LoginManager.getInstance().logInWithReadPermissions(RegisterActivity.this, Arrays.asList("public_profile"));
			}
		});
		this.getCachedView(AppResources.ViewIds.registerPhoneLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Request code 1 ties the PhoneNumberActivity result to the first branch of
				// onActivityResult; the progress bar stays visible until that result arrives.
				RegisterActivity.this.getCachedView(AppResources.ViewIds.progressBar).setVisibility(View.VISIBLE);
				Intent intent = new Intent(RegisterActivity.this, PhoneNumberActivity.class);
				RegisterActivity.this.startActivityForResult(intent, 1);
			}
		});
		this.getCachedView(AppResources.ViewIds.registerGuestRelativeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				RegisterActivity.this.getCachedView(AppResources.ViewIds.progressBar).setVisibility(View.VISIBLE);
				// Guest registration sends a null grant type, an empty token and
				// LoginPlatform.NONE.
				RegisterActivity.this.viewModel.register(new Function3<Boolean, Boolean, Boolean, Unit>() {

					@Override
					public Unit invoke(Boolean success, Boolean isOnboarding, Boolean isSignIn) {
						if (success) {
							SessionManager.getInstance().fetchUser(new Function2<Boolean, UserProfile, Unit>() {
								@Override
								public Unit invoke(Boolean success, UserProfile user) {
									if (success) {
										currentUser = user;
										OnboardingStatus preferences = user != null ? user.getPreferences() : null;
										if (Boolean.TRUE.equals(preferences != null ? preferences.getYetToSignUp() : null)) {
											AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.FIRSTSIGNUP;
											HashMap params = new HashMap();
											String deviceId = AppUtils.Helpers.getAndroidId();
											params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
											AnalyticsEvent firstSignupEvent = new AnalyticsEvent(action, params);
											AnalyticsTracker.getInstance().trackEvent(firstSignupEvent);
										}

										// The second register argument, not the server's
										// yetToSignUp flag, decides whether onboarding opens.
										if (Boolean.TRUE.equals(isOnboarding)) {
											startOnboarding(getUserInfo());
										} else {
											SessionManager.getInstance().notifySession(RegisterActivity.this);
											finish();
										}
									}
									return Unit.INSTANCE;
								}
							});
						} else {
							// The dialog is tagged NONE, so its retry repeats guest registration
							// through onApiError.
							failureDialog.setCancelable(true);
							failureDialog.setListener(RegisterActivity.this);
							Bundle bundle = new Bundle();
							bundle.putString("platform", LoginPlatform.NONE.toString());
							failureDialog.setArguments(bundle);
							failureDialog.show(getSupportFragmentManager(), null);
						}
						return Unit.INSTANCE;
					}

				}, null, "", LoginPlatform.NONE);

				// The SIGNUPGUEST event is tracked on every tap, whatever result register reports.
				AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.SIGNUPGUEST;
				HashMap params = new HashMap();
				String deviceId = AppUtils.Helpers.getAndroidId();
				params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
				AnalyticsEvent firstSignupEvent = new AnalyticsEvent(action, params);
				AnalyticsTracker.getInstance().trackEvent(firstSignupEvent);
			}
		});
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the phone number screen; everything else goes to Facebook.
		if (requestCode == 1) {
			// The progress bar shown by the phone click is hidden for any phone result, including
			// a cancelled one.
			this.getCachedView(AppResources.ViewIds.progressBar).setVisibility(View.INVISIBLE);
			// Only RESULT_OK continues; any other result code leaves both buttons enabled.
			if (resultCode == Activity.RESULT_OK) {
				this.getCachedView(AppResources.ViewIds.loadingLayout).setVisibility(View.VISIBLE);
				this.getCachedView(AppResources.ViewIds.registerPhoneLayout).setEnabled(false);
				this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(false);
				// A missing intent or a missing "firebaseToken" extra becomes "", so register
				// always receives a non-null token.
				String firebaseToken = data != null ? data.getStringExtra("firebaseToken") : null;
				if (firebaseToken == null) {
					firebaseToken = "";
				}
				// Reassigning firebaseToken above stops the anonymous callback from capturing it,
				// so this final copy is what the callback sees.
				final String phoneToken = firebaseToken;

				viewModel.register(new Function3<Boolean, Boolean, Boolean, Unit>() {
					@Override
					public Unit invoke(Boolean success, Boolean firstSignup, Boolean isSignIn) {
						// Phone events use the literal "Phone" as platform, while the Facebook
						// path uses LoginPlatform.FACEBOOK.getValue().
						if (success) {
							if (Boolean.TRUE.equals(firstSignup)) {
								AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.FIRSTSIGNUP;
								HashMap params = new HashMap();
								String deviceId = AppUtils.Helpers.getAndroidId();
								params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
								params.put(AnalyticsEvent.EventParam.PLATFORM, "Phone");
								AnalyticsEvent firstSignupEvent = new AnalyticsEvent(action, params);
								AnalyticsTracker.getInstance().trackEvent(firstSignupEvent);
							} else {
								AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.SIGNUP;
								HashMap params = new HashMap();
								String deviceId = AppUtils.Helpers.getAndroidId();
								params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
								params.put(AnalyticsEvent.EventParam.PLATFORM, "Phone");
								AnalyticsEvent loginRegisterEvent = new AnalyticsEvent(action, params);
								AnalyticsTracker.getInstance().trackEvent(loginRegisterEvent);
							}

							SessionManager.getInstance().fetchUser(new Function2<Boolean, UserProfile, Unit>() {
								@Override
								public Unit invoke(Boolean success, UserProfile user) {
									if (success) {
										currentUser = user;
										if (Boolean.TRUE.equals(firstSignup)) {
											startOnboarding(getUserInfo());
										} else {
											SessionManager.getInstance().notifySession(RegisterActivity.this);
											finish();
										}
									}
									return Unit.INSTANCE;
								}
							});
						} else if (isSignIn == null) {
							// A failure with no account to confirm frees the screen for another try.
							RegisterActivity.this.getCachedView(AppResources.ViewIds.loadingLayout).setVisibility(View.GONE);
							RegisterActivity.this.getCachedView(AppResources.ViewIds.registerPhoneLayout).setEnabled(true);
							RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(true);
						}
						// This check does not depend on success, so one result can both fetch the
						// user and open the dialog. True selects the sign-in text and false the
						// sign-up text. The dialog carries the phone token and FIREBASE, so
						// onConfirm can repeat registration with OVERRIDE.
						if (isSignIn != null) {
							boolean signingIn = isSignIn.booleanValue();
							Bundle bundle = new Bundle();
							if (signingIn) {
								bundle.putString("text", RegisterActivity.this.getResources().getString(R.string.alert_signing_in_phone));
							} else {
								bundle.putString("text", RegisterActivity.this.getResources().getString(R.string.alert_signing_up_phone));
							}
							bundle.putString("token", phoneToken);
							bundle.putString("platform", LoginPlatform.FIREBASE.toString());
							RegisterActivity.this.alertDialog.setCancelable(true);
							RegisterActivity.this.alertDialog.setArguments(bundle);
							RegisterActivity.this.alertDialog.setListener(RegisterActivity.this);
							RegisterActivity.this.alertDialog.show(RegisterActivity.this.getSupportFragmentManager(), null);
							// The Facebook button stays disabled while the dialog is open;
							// onCancel enables it again.
							RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(false);
						}
						return Unit.INSTANCE;
					}
				}, null, firebaseToken, LoginPlatform.FIREBASE);
			}
		} else {
			// Every other request code belongs to the Facebook login, and the SDK needs this
			// forwarding to deliver its callbacks.
			CallbackManager manager = this.callbackManager;
			if (manager != null) {
				manager.onActivityResult(requestCode, resultCode, data);
			}
		}
    }

    /**
     * Registers with the Facebook access token and a null grant type, then logs FIRSTSIGNUP or
     * SIGNUP and fetches the user. A first signup then requests the Graph profile for onboarding;
     * a returning user notifies the session and finishes.
     */
    private void handleFacebookLogin(LoginResult loginResult) {
        viewModel.register(new Function3<Boolean, Boolean, Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean success, Boolean firstSignup, Boolean isSignIn) {
				if (success) {
					signingUp = firstSignup;
					RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(false);
					if (firstSignup) {
						AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.FIRSTSIGNUP;
						HashMap params = new HashMap();
						String deviceId = AppUtils.Helpers.getAndroidId();
						params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
						params.put(AnalyticsEvent.EventParam.PLATFORM, LoginPlatform.FACEBOOK.getValue());
						AnalyticsEvent firstSignupEvent = new AnalyticsEvent(action, params);
						AnalyticsTracker.getInstance().trackEvent(firstSignupEvent);
					} else {
						AnalyticsEvent.EventAction action = AnalyticsEvent.EventAction.SIGNUP;
						HashMap params = new HashMap();
						String deviceId = AppUtils.Helpers.getAndroidId();
						params.put(AnalyticsEvent.EventParam.VENDORID, deviceId);
						params.put(AnalyticsEvent.EventParam.PLATFORM, LoginPlatform.FACEBOOK.getValue());
						AnalyticsEvent loginRegisterEvent = new AnalyticsEvent(action, params);
						AnalyticsTracker.getInstance().trackEvent(loginRegisterEvent);
					}

					SessionManager.getInstance().fetchUser(new Function2<Boolean, UserProfile, Unit>() {
						@Override
						public Unit invoke(Boolean success, UserProfile user) {
							if (success) {
								currentUser = user;
								if (signingUp) {
									// Uses the loginResult passed to this method, captured by the
									// callbacks, not the activity field.
									requestUserInfo(loginResult);
								} else {
									SessionManager.getInstance().notifySession(RegisterActivity.this);
									finish();
								}
							}
							return Unit.INSTANCE;
						}
					});
				}

				// As in the phone flow, a non-null isSignIn opens the confirmation dialog whether
				// or not registration succeeded, this time carrying the Facebook token and
				// FACEBOOK for onConfirm.
				if (isSignIn != null) {
					boolean signingIn = isSignIn.booleanValue();
					Bundle bundle = new Bundle();
					if (signingIn) {
						bundle.putString("text", RegisterActivity.this.getResources().getString(R.string.alert_signing_in_fb));
					} else {
						bundle.putString("text", RegisterActivity.this.getResources().getString(R.string.alert_signing_up_fb));
					}
					bundle.putString("token", loginResult.getAccessToken().getToken());
					bundle.putString("platform", LoginPlatform.FACEBOOK.toString());
					RegisterActivity.this.alertDialog.setCancelable(true);
					RegisterActivity.this.alertDialog.setArguments(bundle);
					RegisterActivity.this.alertDialog.setListener(RegisterActivity.this);
					RegisterActivity.this.alertDialog.show(RegisterActivity.this.getSupportFragmentManager(), null);
					RegisterActivity.this.getCachedView(AppResources.ViewIds.registerFacebookLayout).setEnabled(false);
				}
				return Unit.INSTANCE;
            }
        }, null, loginResult.getAccessToken().getToken(), LoginPlatform.FACEBOOK);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so back does not return to an earlier screen.
        finishAffinity();
    }

    /**
     * Bridges the Graph profile fetch to onboarding; a null map starts nothing.
     */
    private void requestUserInfo(LoginResult loginResult) {
        this.fetchProfileDetails(loginResult, new Function1<HashMap<String, String>, Unit>() {
            @Override
            public Unit invoke(HashMap<String, String> userInfo) {
                if (userInfo != null) {
                    RegisterActivity.this.startOnboarding(userInfo);
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * The HashMap goes out as a Serializable extra under "map"; finishing here keeps back
     * navigation from onboarding from returning to registration.
     */
    private void startOnboarding(HashMap<String, String> userInfo) {
		Intent intent = new Intent(RegisterActivity.this, ProfileOnBoardingActivity.class);
		intent.putExtra("map", userInfo);
		startActivity(intent);
		finish();
    }

    /**
     * Builds onboarding data without Facebook. "imageThumbs" is always "", and "name" is added
     * only when a session user with a non-null player name exists. For example, playerName "Player
     * 1" gives {imageThumbs="", name="Player 1"}, and no session user gives {imageThumbs=""}.
     */
    private HashMap<String, String> getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        String imageUrl = "";
        map.put("imageThumbs", imageUrl);
        UserProfile currentUser = SessionManager.getInstance().getUserData();
        if (currentUser != null) {
            String playerName = currentUser.getPlayerName();
            if (playerName == null) {
                return map;
            }
            map.put("name", playerName);
        }

        return map;
    }

    /**
     * Sends an asynchronous Graph "me" request; of the requested fields only first_name and
     * last_name are read.
     */
    private void fetchProfileDetails(LoginResult loginResult, Function1<? super HashMap<String, String>, Unit> callback) {
        AccessToken token = loginResult.getAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public final void onCompleted(JSONObject object, GraphResponse response) {
                // optString returns "" for an absent key, so a missing last name yields "First "
                // with a trailing space in the name.
                String firstName = response.getJSONObject().optString("first_name");
                String lastName = response.getJSONObject().optString("last_name");
                // The picture URI comes from the SDK's current Profile at 500 by 500; without a
                // current profile the callback is never invoked, so onboarding does not start.
                if (Profile.getCurrentProfile() != null) {
                    String imageUrl = Profile.getCurrentProfile().getProfilePictureUri(500, 500).toString();
                    HashMap<String, String> userInfo = new HashMap<>();
                    userInfo.put("name", firstName + " " + lastName);
                    userInfo.put("imageThumbs", imageUrl);
                    callback.invoke(userInfo);
                }
            }
        });
        // The "fields" parameter limits the Graph response to the listed fields.
        Bundle params = new Bundle();
        params.putString("fields", "id,email,first_name,last_name,gender");
        request.setParameters(params);
        request.executeAsync();
    }

    // Caches findViewById lookups by view id.
    public View getCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        // A null entry, whether missing or stored earlier, triggers a fresh findViewById, so an id
        // absent from the layout is searched again on each call.
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }
}
