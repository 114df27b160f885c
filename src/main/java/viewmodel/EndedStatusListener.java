/*
 * Watches a session's status node and runs the callback each time the stored value, read as text,
 * equals the name of Contest.Status.Ended. Any other value and an absent node are ignored, and a
 * cancelled read is only logged.
 */
package viewmodel;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import model.Contest;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class EndedStatusListener implements ValueEventListener {
    final Function0 callback;

    EndedStatusListener(Function0 callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
        Log.e("TAG", "loadPost:onCancelled", databaseError.toException());
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
        Object value = dataSnapshot.getValue();
        if(value != null)
        {
            // Only toString of the value is compared, so the status must be stored as exactly that
            // constant name.
            if ( Intrinsics.areEqual(value.toString(),Contest.Status.Ended.toString()) )
            {
                callback.invoke();
            }

        }
    }
}
