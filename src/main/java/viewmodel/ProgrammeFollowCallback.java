/*
 * A Kotlin Function1 that casts its argument to a flag and calls the wrapped one-argument closure
 * only when that flag is true.
 */
package viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Used after an add. It forwards success only, so a failed add leaves the closure uncalled.
 */
final class ProgrammeFollowCallback extends Lambda implements Function1
{
    @Override
    public Object invoke(Object p1)
    {
        // A null argument throws NullPointerException on unboxing; a non-Boolean throws
        // ClassCastException.
        onResult(((Boolean) p1));
        return Unit.INSTANCE;
    }

    public final void onResult(final boolean success)
    {
        if (success)
        {
            // Because of the check above, the closure only ever receives true.
            closure.invoke(success);
        }
    }

    final Function1 closure;

    ProgrammeFollowCallback(final Function1 closure)
    {
        super(1);
        this.closure = closure;
    }
}
