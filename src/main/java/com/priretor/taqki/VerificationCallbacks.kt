/*
 * Verification state callbacks passed to verifyPhoneNumber when a new code is requested. Each
 * method only logs or does nothing, so a completed verification, a failure or a newly sent code
 * changes no state anywhere.
 */
package com.priretor.taqki

import android.util.Log
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider

class VerificationCallbacks : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

    override fun onVerificationCompleted(credential: PhoneAuthCredential) {
        Log.d("TAG", "onVerificationCompleted:$credential")
    }

    override fun onVerificationFailed(e: FirebaseException) {
        Log.w("TAG", "onVerificationCompleted", e)
        // Both exception branches are empty, so every failure ends with the log line above.
        if (e is FirebaseAuthInvalidCredentialsException) {
        } else if (e is FirebaseTooManyRequestsException) {
        }
    }

    /**
     * The new verification id and resend token are not kept.
     */
    override fun onCodeSent(verificationId: String?, token: PhoneAuthProvider.ForceResendingToken?) {
    }

}
