/*
 * Turns a player's rank node into the callback's two arguments: the position as text and the
 * change as a LeaderboardAdapter.RankChange. Nothing is called when the node is absent.
 */
package viewmodel;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.adapters.LeaderboardAdapter;

import java.util.HashMap;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.lang3.EnumUtils;

public final class RankListener implements ValueEventListener {
    final Function2 callback;

    RankListener(Function2 callback) {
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

        if( value != null ) {

            HashMap map = (HashMap)(value instanceof HashMap? value : null);
            Object change = map !=null?map.get("change") : null;
            // EnumUtils matches the exact constant name and returns null when none matches, which
            // covers a missing change read here as the text "null".
            LeaderboardAdapter.RankChange adjustedChange  = (EnumUtils.getEnum(LeaderboardAdapter.RankChange.class ,String.valueOf(change)));

            // A missing position, or a node that is not a map, arrives as the text "null".
            String position  = String.valueOf(map !=null?map.get("position") : null);

            callback.invoke(position,adjustedChange);

        }
    }
}
