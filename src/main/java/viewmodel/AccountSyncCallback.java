/*
 * Adapts a callback that takes a success flag and a UserProfile into a Kotlin Function2 that wraps
 * a no-argument closure. invoke casts the arguments, onAccountFetched acts on them, and Unit goes
 * back to the caller.
 */
package viewmodel;

import android.util.Log;

import app.core.SessionManager;

import model.UserProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Stores the fetched profile in SessionManager before invoking the closure, so the closure sees
 * the new data. On failure nothing is stored and the closure is not called.
 */
final class AccountSyncCallback extends Lambda implements Function2
{
    @Override
    public Object invoke(Object p1, Object p2)
    {
        // A null flag throws NullPointerException when unboxed. An argument of another type throws
        // ClassCastException.
        onAccountFetched(((Boolean) p1), ((UserProfile) p2));
        return Unit.INSTANCE;
    }

    public final void onAccountFetched(final boolean success, final UserProfile data)
    {
        if (success)
        {
            // The profile is stored even when it is null, as long as the flag is true.
            SessionManager.companion.getInstance().setUserData(data);
            Log.e("success", "success");
            closure.invoke();
        }
    }

    final Function0 closure;

    AccountSyncCallback(final Function0 closure)
    {
        // 2 is the arity reported to Kotlin's Lambda base, matching the two arguments invoke
        // takes.
        super(2);
        this.closure = closure;
    }
}
