/*
 * A Kotlin Function2 whose invoke casts its arguments to a flag and a String and hands both to a
 * wrapped two-argument closure, then returns Unit.
 */
package viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Passes both results through unchanged, on failure too, so the closure always gets an answer.
 */
final class ChestCountCallback extends Lambda implements Function2
{
    @Override
    public Object invoke(Object p1, Object p2)
    {
        // A null flag throws NullPointerException when unboxed for onResult. A null count passes
        // through to the closure.
        onResult(((Boolean) p1), ((String) p2));
        return Unit.INSTANCE;
    }

    public final void onResult(final boolean success, final String count)
    {
        closure.invoke(success, count);
    }

    final Function2 closure;

    ChestCountCallback(final Function2 closure)
    {
        super(2);
        this.closure = closure;
    }
}
