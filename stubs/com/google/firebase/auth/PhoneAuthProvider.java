// Stand-in for Firebase Auth's PhoneAuthProvider: verifyPhoneNumber "sends" a random 6-digit code for an
// E.164 number (kept in memory, readable by tests) and answers through the callbacks on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();
    /** verificationId -> {phone number, code}. */
    static final Map<String, String[]> sessions = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Test hook: the last code sent to phoneNumber, or null. */
    public static String getSentCodeForTest(String phoneNumber) {
        return lastCodes.get(phoneNumber);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        // No SMS is sent, and timeout, unit and activity are ignored in this stub, unlike
        // Firebase, which waits up to the timeout for automatic code retrieval and ties the
        // callbacks to the activity's lifecycle.
        send(phoneNumber, callbacks, UUID.randomUUID().toString());
    }

    /** Resend: a new code for the same verification id. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        send(phoneNumber, callbacks, token.verificationId);
    }

    private static void send(String phoneNumber, final OnVerificationStateChangedCallbacks callbacks, final String verificationId) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9]\\d{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sessions.put(verificationId, new String[]{phoneNumber, code});
        lastCodes.put(phoneNumber, code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken(verificationId));
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        /**
         * Never called in this stub, which only ever reports onCodeSent or onVerificationFailed,
         * unlike Firebase, which calls it when the code is read automatically or the number is
         * verified instantly.
         */
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Lets a resend reach the same verification. */
    public static class ForceResendingToken implements Parcelable {
        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel in) {
                return new ForceResendingToken(in.readString());
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };
        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(verificationId);
        }
    }
}
