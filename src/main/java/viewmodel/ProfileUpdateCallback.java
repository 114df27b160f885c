/*
 * Turns a one-Boolean result into a call on the wrapped closure. On true it logs and forwards
 * true. On false the closure is never called.
 */
package viewmodel;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ProfileUpdateCallback extends Lambda implements Function1
{
    @Override
    public Object invoke(Object p1)
    {
        onResult(((Boolean) p1));
        return Unit.INSTANCE;
    }

    public final void onResult(final boolean success)
    {
        if (success)
        {
            Log.e("success", "success");
            closure.invoke(true);
        }
    }

    final Function1 closure;

    ProfileUpdateCallback(final Function1 closure)
    {
        super(1);
        this.closure = closure;
    }
}
