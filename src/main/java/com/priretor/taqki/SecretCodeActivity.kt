/*
 * Runs the last step of phone sign-in: reads the verification id, phone number and resend token
 * from the intent, builds a credential from the typed pin and signs in with FirebaseAuth. On
 * success it fetches a fresh ID token and returns it to the caller as the activity result. A
 * network failure opens NoInternetDialog, whose retry callback rebuilds the credential from the
 * current pin and signs in again. An invalid code shows a message that the next edit of the pin
 * hides. The resend link reuses the stored token and the callbacks object assigned at the end of
 * onCreate.
 */
package com.priretor.taqki

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.dialog.NoInternetDialog
import com.chaos.view.PinView
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

class SecretCodeActivity : AppCompatActivity(), NoInternetDialog.INoInternet {
    private var auth: FirebaseAuth? = null

    // Verification Callbacks
    private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null
    /**
     * Filled from the intent in onCreate; every credential built on this screen uses it.
     */
    private var verificationId: String = "" // The verification Id that firebase sends to the user
    private var phoneNumber: String = ""
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Lets the text watcher hide the invalid-code message once, on the first edit after it
     * appears.
     */
    private var invalidCodeShown = false
    /**
     * One dialog instance is reused for every network failure; signIn checks isVisible so it is
     * not shown twice.
     */
    private var noInternetDialog = NoInternetDialog()

    /**
     * Retry path from the dialog: it dismisses the dialog, then signs in again with whatever the
     * pin view holds now.
     */
    override fun onNoInternet() {
        noInternetDialog.dismiss()
        val code = findViewById<PinView>(AppResources.ViewIds.secretCodePinView)
            ?.text.toString().trim()
        val credential: PhoneAuthCredential = PhoneAuthProvider.getCredential(verificationId, code)
        signIn(credential)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_secret_code)

        // Register listener to input views text change listener
        findViewById<PinView>(AppResources.ViewIds.secretCodePinView)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Only touches the view while the flag is set, so ordinary typing does nothing
                    // here.
                    if (invalidCodeShown) {
                        findViewById<TextView>(AppResources.ViewIds.invalidCodeTextView)
                            ?.visibility = View.INVISIBLE
                        invalidCodeShown = false
                    }
                }
            })

        // The launching intent must carry both string extras, since these properties are non-null.
        verificationId = intent.getStringExtra("verificationId")
        phoneNumber = intent.getStringExtra("phoneNumber")
        // Kept only for the resend link.
        resendToken = intent.getParcelableExtra("token")
        auth = FirebaseAuth.getInstance()

        val font = Typeface.createFromAsset(assets, "fonts/tajawal-bold.ttf")
        val enterCode = findViewById<TextView>(AppResources.ViewIds.enterCodeTextView)
        enterCode.typeface = font
        findViewById<Button>(AppResources.ViewIds.registerButton).setOnClickListener {
            val code: String = findViewById<PinView>(AppResources.ViewIds.secretCodePinView)
                .text.toString()
            // A blank pin such as "   " trims to empty, so the click is ignored and the progress
            // bar stays hidden.
            if (TextUtils.isEmpty(code.trim())) return@setOnClickListener
            findViewById<ProgressBar>(AppResources.ViewIds.progressBar).visibility = View.VISIBLE
            // The pin is read again and trimmed, so surrounding spaces never reach the credential.
            val credential: PhoneAuthCredential =
                PhoneAuthProvider.getCredential(
                    verificationId, findViewById<PinView>(AppResources.ViewIds.secretCodePinView)
                        .text
                        .toString()
                        .trim()
                )
            signIn(credential)
        }

        findViewById<TextView>(AppResources.ViewIds.sendNewCodeTextView).setOnClickListener {
            // Asks for a new code with a 60 second timeout, hosted by this activity; progress and
            // results are reported to the callbacks object set in onCreate.
            PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(
                    phoneNumber, 60, TimeUnit.SECONDS, this,
                    callbacks as PhoneAuthProvider.OnVerificationStateChangedCallbacks,
                    resendToken as PhoneAuthProvider.ForceResendingToken
                )
        }

        // Assigned after the listeners are registered, which works because the resend listener
        // reads it only when clicked.
        callbacks = VerificationCallbacks()
    }

    /**
     * Binding the listener to this activity ties it to the activity's lifecycle; both branches
     * hide the progress bar first.
     */
    private fun signIn(credential: PhoneAuthCredential) {
        auth?.signInWithCredential(credential)
            ?.addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    findViewById<ProgressBar>(AppResources.ViewIds.progressBar).visibility =
                        View.INVISIBLE
                    Log.e("success", "success")
                    // Forces a fresh ID token instead of a cached one before handing it back as
                    // "firebaseToken" with RESULT_OK. A failed refresh has no result and keeps
                    // the screen for another try.
                    auth!!.getAccessToken(true).addOnCompleteListener(
                        this,
                        object : OnCompleteListener<GetTokenResult> {
                            override fun onComplete(task: Task<GetTokenResult>) {
                                if (!task.isSuccessful) return
                                val intent = Intent()
                                intent.putExtra(
                                    "firebaseToken",
                                    task.result?.token
                                )
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }
                    )
                } else {
                    // Every failure hides the progress bar; exceptions other than network and
                    // invalid-credential errors change nothing else.
                    findViewById<ProgressBar>(AppResources.ViewIds.progressBar).visibility =
                        View.INVISIBLE
                    // Sign in failed, display a message and update the UI
                    if (task.exception is FirebaseNetworkException) {
                        // Making the dialog cancelable and registering this activity as its
                        // listener happen before each show, so its retry reaches onNoInternet.
                        if (!noInternetDialog.isVisible) {
                            noInternetDialog.isCancelable = true
                            noInternetDialog.setListener(this)
                            noInternetDialog.show(supportFragmentManager, null)
                            // Any invalid-code message is hidden while the network dialog is up.
                            findViewById<TextView>(AppResources.ViewIds.invalidCodeTextView)
                                ?.visibility = View.INVISIBLE
                        }
                    } else if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        // The verification code entered was invalid
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // The keyboard is closed before the invalid-code message is shown.
                        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                        findViewById<TextView>(AppResources.ViewIds.invalidCodeTextView)
                            ?.visibility = View.VISIBLE
                        invalidCodeShown = true
                    }
                }
            }
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is closed whenever the screen leaves the foreground.
        val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

}
