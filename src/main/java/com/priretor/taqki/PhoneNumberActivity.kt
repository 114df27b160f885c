/*
 * Collects a phone number, prefixes it with a dial code and starts Firebase phone verification,
 * then either signs in directly when verification completes on its own or opens SecretCodeActivity
 * for manual code entry. The dial code comes from the device country at creation and can be
 * replaced through the country picker. fullPhoneNumber is rebuilt before every verification
 * request and passed to the next screen. onCreate must assign verificationCallbacks before either
 * the send button or onNoInternet can start a request. Either path ends by setting this activity's
 * result and finishing.
 */
package com.priretor.taqki

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import app.core.AppUtils
import app.dialog.NoInternetDialog
import app.dialog.TooManyRequestsDialog

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.mukesh.countrypicker.Country
import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.CountryPickerListener

import java.util.concurrent.TimeUnit

class PhoneNumberActivity: AppCompatActivity(), NoInternetDialog.INoInternet {
    /**
     * Set to true when a generic verification failure writes the error text into sendSmsTextView.
     * The text watcher reads it so the prompt is restored only once, on the first edit after an
     * error.
     */
    private var invalidNumber = false
    private lateinit var countryPicker: CountryPicker
    /**
     * Default dial code, kept when the device country matches no entry in the country list.
     */
    private var dialCode = "+966"
    /**
     * Assigned in onCreate. onNoInternet and the send button both pass it to verifyPhoneNumber, so
     * reaching either before onCreate assigns it would throw UninitializedPropertyAccessException.
     */
    private lateinit var verificationCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * The number last submitted. For example, "+966" and a field holding " 501234567 " give
     * "+966501234567", which is then handed to SecretCodeActivity in onCodeSent.
     */
    private var fullPhoneNumber = ""
    private val firebaseAuth = FirebaseAuth.getInstance()
    /**
     * Single dialog instances reused across failures, which is what lets the isVisible checks
     * detect one already on screen.
     */
    private val noInternetDialog = NoInternetDialog()
    private val tooManyRequestsDialog = TooManyRequestsDialog()


    /**
     * Rebuilds the number from the current field and dial code and sends a new verification
     * request, as the send button does. Unlike the button, it leaves the progress bar and button
     * state alone.
     */
    override fun onNoInternet() {
        this.fullPhoneNumber =
                dialCode + findViewById<EditText>(AppResources.ViewIds.phoneNumberEditText).text.toString().trim()
        val mAuth = PhoneAuthProvider.getInstance()
        mAuth.verifyPhoneNumber(this.fullPhoneNumber, 60, TimeUnit.SECONDS,
                this, verificationCallbacks)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_phone_number)
        this.findViewById<EditText>(AppResources.ViewIds.phoneNumberEditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The guard keeps ordinary keystrokes from resetting the text and colour each
                // time.
                if (invalidNumber) {
                    findViewById<TextView>(AppResources.ViewIds.sendSmsTextView).text = this@PhoneNumberActivity.resources.getString(R.string.phoneNumber_send_sms_via_phoneNumber)
                    findViewById<TextView>(AppResources.ViewIds.sendSmsTextView).setTextColor(ContextCompat.getColor(this@PhoneNumberActivity, R.color.black))
                    invalidNumber = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
        val tajawalBold = Typeface.createFromAsset(this.assets, "fonts/tajawal-bold.ttf")
        this.findViewById<TextView>(AppResources.ViewIds.signUpTextView).setTypeface(tajawalBold);
        //contycode
        val countryCode = AppUtils.getCountryCode()
        // Scans the whole list without stopping, so if several entries matched, the last one would
        // set the dial code and flag. With no match, the default dial code and layout flag stay.
        for (country in Country.getAllCountriesList()) {
            if (country.code == countryCode) {
                this.dialCode = country.dialCode
                this@PhoneNumberActivity.findViewById<ImageView>(AppResources.ViewIds.countryImageView)
                        .setImageResource(country.flag)
            }
        }

        countryPicker = CountryPicker.newInstance("Select Country")
        // A picked country replaces dialCode only. fullPhoneNumber keeps its old value until the
        // next send.
        countryPicker.setListener(object : CountryPickerListener {
            override fun onSelectCountry(name: String?, code: String?, dialCode: String, flagResId: Int) {
                this@PhoneNumberActivity.dialCode = dialCode
                this@PhoneNumberActivity.findViewById<ImageView>(AppResources.ViewIds.countryImageView).setImageResource(flagResId)
                countryPicker.dismiss()
            }
        })

        this.findViewById<RelativeLayout>(AppResources.ViewIds.countryCodeRelativeLayout)
                .setOnClickListener { countryPicker.show(supportFragmentManager, "COUNTRY_PICKER") }

        verificationCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Verification finished without a typed code, so the code screen is skipped and
            // sign-in happens here.
            override fun onVerificationCompleted(
                    credential: PhoneAuthCredential) {
                this@PhoneNumberActivity.performSignIn(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                this@PhoneNumberActivity.findViewById<ProgressBar>(AppResources.ViewIds.progressBar)
                        .setVisibility(View.INVISIBLE)
                Log.w("TAG", "onVerificationCompleted", e)
                // Every failure type re-enables the send button, so the user can try again after
                // the dialog or message.
                this@PhoneNumberActivity.findViewById<Button>(AppResources.ViewIds.sendButton).setEnabled(true)
                if (e is FirebaseNetworkException) {
                    // The isVisible check prevents stacking a second dialog when failures repeat.
                    // Retry routes back to onNoInternet.
                    if (!this@PhoneNumberActivity.noInternetDialog.isVisible)
                    {
                        this@PhoneNumberActivity.noInternetDialog.isCancelable = true
                        this@PhoneNumberActivity.noInternetDialog.setListener(this@PhoneNumberActivity)
                        this@PhoneNumberActivity.noInternetDialog.show(this@PhoneNumberActivity.supportFragmentManager, null)
                    }
                } else if (e is FirebaseTooManyRequestsException) {
                    if (!this@PhoneNumberActivity.tooManyRequestsDialog.isVisible)
                    {
                        // Not cancelable here, so only its close button closes this dialog.
                        this@PhoneNumberActivity.tooManyRequestsDialog.isCancelable = false
                        this@PhoneNumberActivity.tooManyRequestsDialog.show(this@PhoneNumberActivity.supportFragmentManager, null)
                    }
                } else {
                    // Any failure other than network or rate limiting, such as a badly formed
                    // number, is shown inline in red. It also sets invalidNumber so the next edit
                    // restores the prompt.
                    this@PhoneNumberActivity.findViewById<TextView>(AppResources.ViewIds.sendSmsTextView)
                            .setText(this@PhoneNumberActivity.resources.getString(R.string.phonenumber_invalid))
                    this@PhoneNumberActivity.findViewById<TextView>(AppResources.ViewIds.sendSmsTextView)
                            .setTextColor(ContextCompat.getColor(
                                    this@PhoneNumberActivity,
                                    R.color.rossoKorsa))
                    invalidNumber = true
                }
            }

            // The progress bar stays visible and the button disabled while the code screen is
            // open. Request code 1 ties its result to onActivityResult.
            override fun onCodeSent(
                    verificationId: String?,
                    token: PhoneAuthProvider.ForceResendingToken?) {
                val intent = Intent(this@PhoneNumberActivity, SecretCodeActivity::class.java)
                intent.putExtra("verificationId", verificationId)
                intent.putExtra("token", token)
                intent.putExtra("phoneNumber", fullPhoneNumber)
                // Carries the verification id, the resend token and the submitted number so the
                // next screen can finish sign-in or resend the code.
                this@PhoneNumberActivity.startActivityForResult(intent, 1)
            }
        }

        this.findViewById<Button>(AppResources.ViewIds.sendButton).setOnClickListener {
            this@PhoneNumberActivity.findViewById<ProgressBar>(AppResources.ViewIds.progressBar).setVisibility(View.VISIBLE)
            this@PhoneNumberActivity.findViewById<Button>(AppResources.ViewIds.sendButton).setEnabled(false)
            // trim removes only leading and trailing whitespace; spaces inside the number are
            // kept.
            fullPhoneNumber = dialCode + findViewById<EditText>(AppResources.ViewIds.phoneNumberEditText).text.toString().trim()
            val mAuth = PhoneAuthProvider.getInstance()
            // Uses a 60 second timeout and binds the callbacks to this activity.
            mAuth.verifyPhoneNumber(fullPhoneNumber, 60, TimeUnit.SECONDS,
                    this@PhoneNumberActivity, verificationCallbacks)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes the code screen's result code and data through unchanged to whoever started this
        // activity, then closes. The caller thus gets its result from either this path or
        // performSignIn.
        if (requestCode == 1) {
            this.setResult(resultCode, data)
            this.finish()
        }
    }


    /**
     * Signs in with a credential from automatic verification. On success it fetches a fresh ID
     * token and returns it as the activity result; on failure it restores the form.
     */
    private fun performSignIn(credential: PhoneAuthCredential) {
        val authTaskResult = this.firebaseAuth.signInWithCredential(credential)
        authTaskResult.addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                Log.e("success", "success")
                // Passing true forces a token refresh. The result is set and the screen finished
                // only once that task succeeds; a failed one has no result and frees the form.
                this.firebaseAuth.getAccessToken(true).addOnCompleteListener(this) {
                    if (!it.isSuccessful) {
                        this@PhoneNumberActivity.findViewById<ProgressBar>(AppResources.ViewIds.progressBar).setVisibility(View.INVISIBLE)
                        this@PhoneNumberActivity.findViewById<Button>(AppResources.ViewIds.sendButton).isEnabled = true
                        return@addOnCompleteListener
                    }
                    val intent = Intent()
                    // If the token result has no token, the extra is stored as null.
                    intent.putExtra("firebaseToken", it.result?.token)
                    this@PhoneNumberActivity.setResult(Activity.RESULT_OK, intent)
                    this@PhoneNumberActivity.finish()
                }
            } else {
                this@PhoneNumberActivity.findViewById<ProgressBar>(AppResources.ViewIds.progressBar).setVisibility(View.INVISIBLE)
                this@PhoneNumberActivity.findViewById<Button>(AppResources.ViewIds.sendButton).isEnabled = true
                Log.e("failure", "failure")
                // Computed from the failed task's exception to choose whether the no-internet
                // dialog is shown.
                val isNetworkError = task.exception is FirebaseNetworkException
                val isInvalidCredentials = task.exception is FirebaseAuthInvalidCredentialsException

                // Only network errors show a dialog. Other sign-in failures just hide the progress
                // and re-enable the send button.
                if (isNetworkError){
                    this.noInternetDialog.isCancelable = true
                    this.noInternetDialog.setListener(this@PhoneNumberActivity)
                    this.noInternetDialog.show(this.supportFragmentManager, null)
                }
            }
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it closes whichever field
     * had focus.
     */
    override fun onPause() {
        super.onPause()
        val view = this.getWindow().decorView
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

}
