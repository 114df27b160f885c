/*
 * Reads a streak node holding score and factor entries and passes the callback one display string
 * built from them, or null when the node is absent or not a map.
 */
package viewmodel;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StreakListener implements ValueEventListener {
    final Function1 callback;

    StreakListener(Function1 callback) {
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
        String score = null;
        String factor = null;
        // A node stored as a bare number or text is not a HashMap, so it is handled like an absent
        // node.
        HashMap map = (HashMap)(dataSnapshot.getValue() instanceof HashMap? dataSnapshot.getValue(): null);
        if(map!= null) {


            // Keys other than score and factor are ignored, and each value is kept as the text of
            // whatever type the database returned.
            for ( Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {

                if(Intrinsics.areEqual((String) entry.getKey(), "score"))
                {
                    score = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "factor"))
                {
                    factor = entry.getValue().toString();
                }

            }

            // The factor follows the score after a slash, whichever entry came first: a score of
            // 3 and a factor of 2 give "3/2". A factor without a score is not shown.
            callback.invoke(score != null && factor != null ? score + "/" + factor : score);

        }
        else {
            callback.invoke(null);
        }




    }
}
