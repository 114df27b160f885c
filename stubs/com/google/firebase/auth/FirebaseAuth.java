// Stand-in for Firebase Auth's FirebaseAuth: signs in with a phone credential when its code matches the
// one PhoneAuthProvider sent, and gives the signed-in number an unsigned JWT-shaped ID token
// (payload: phone_number, user_id, iat, exp).
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private String phoneNumber;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] session = PhoneAuthProvider.sessions.get(credential.verificationId);
        if (session == null || !session[1].equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
        }
        PhoneAuthProvider.sessions.remove(credential.verificationId);
        phoneNumber = session[0];
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    /**
     * forceRefresh is ignored: each call makes a new token with iat set to now and exp 3600 s
     * later. The real one returns its cached token until it nears expiry, unless forced.
     */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        if (phoneNumber == null) return Tasks.forException(new FirebaseException("No user is signed in."));
        long now = System.currentTimeMillis() / 1000;
        String userId = UUID.nameUUIDFromBytes(phoneNumber.getBytes(Charset.forName("UTF-8"))).toString();
        String payload = String.format(Locale.US, "{\"phone_number\":\"%s\",\"user_id\":\"%s\",\"iat\":%d,\"exp\":%d}",
                phoneNumber, userId, now, now + 3600);
        return Tasks.forResult(new GetTokenResult(base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(payload) + "."));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
