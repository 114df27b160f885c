// Stand-in for Firebase Realtime Database's ChildEventListener, under the short names its callers use:
// a = onChildAdded, b = onChildChanged, c = onChildMoved (each with the key of the preceding child).
package com.google.firebase.database;

public interface ChildEventListener {
    void a(DataSnapshot snapshot, String previousChildName);

    void b(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void c(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
