/*
 * Firebase value listener for a balance: whenever the watched node holds a value, it copies that
 * value as text into the first balance of the signed-in profile. It then stores the profile back
 * in SessionManager and runs the callback, while a cancelled read is only logged.
 */
package viewmodel;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import model.Price;
import model.UserProfile;

import app.core.SessionManager;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BalanceListener implements ValueEventListener {
    final Function0 callback;

    BalanceListener(Function0 callback) {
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
            // String.valueOf turns an absent value into the text "null", so this test skips both
            // an empty node and a stored string with that text.
            if(!Intrinsics.areEqual(String.valueOf(dataSnapshot.getValue()),"null")) {
                UserProfile profile = SessionManager.companion.getInstance().getUserData();
                Price price;
                if (profile != null) {
                    ArrayList<Price> balance = profile.getBalances();

                    // Only the first balance entry is updated; a missing or empty balances list
                    // leaves the profile as it was.
                    if ( balance != null && ( price = CollectionsKt.firstOrNull(balance)) != null)
                        price.setAmount(String.valueOf(dataSnapshot.getValue()));
                }
                SessionManager.companion.getInstance().setUserData(profile);
                callback.invoke();
            }

    }
}
