// Stand-in for Firebase's FirebaseNetworkException. The in-process stand-ins have no network, so none
// of them raises it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
