/*
 * Parses a trivia rewards node into a GameResults.Trivia and passes it to the callback, or passes
 * null when the node is absent or not a map. Each known key fills one field as text, other keys
 * are skipped, and a field whose key is missing stays null.
 */
package viewmodel;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import model.GameResults;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RewardsListener implements ValueEventListener {
    final Function1 callback;

    RewardsListener(Function1 callback) {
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

        // Key to field: total, basic_reward to baseReward, participation_boost, first_turn to
        // firstTime, last_turn to lastTime, streak_reward to streak, bet_reward to bet, most_turns
        // to mostTurns.
        String total = null;
        String baseReward = null;
        String participationBoost = null;
        String firstTime = null;
        String lastTime = null;
        String streak = null;
        String bet = null;
        String mostTurns = null;
        HashMap map = (HashMap)(dataSnapshot.getValue() instanceof HashMap? dataSnapshot.getValue(): null);

        if(map!= null) {


            // Entry order does not matter because each key writes its own variable; a numeric
            // value such as 25 becomes the text "25".
            for ( Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {

                if(Intrinsics.areEqual((String) entry.getKey(), "total"))
                {
                    total = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "basic_reward"))
                {
                    baseReward = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "participation_boost"))
                {
                    participationBoost = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "first_turn"))
                {
                    firstTime = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "last_turn"))
                {
                    lastTime = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "bet_reward"))
                {
                    bet = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "streak_reward"))
                {
                    streak = entry.getValue().toString();
                }
                else if(Intrinsics.areEqual((String) entry.getKey(), "most_turns"))
                {
                    mostTurns = entry.getValue().toString();
                }

            }
            // Arguments follow the constructor's order, with streak passed before bet although the
            // keys are tested the other way round.
            callback.invoke(new GameResults.Trivia( total, baseReward, participationBoost, firstTime, lastTime, streak, bet, mostTurns));

        }
        else {
            callback.invoke(null);
        }



    }

}
