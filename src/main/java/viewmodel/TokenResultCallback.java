/*
 * Passes a two-Boolean result, success and exist, straight to the wrapped closure without
 * inspecting or changing either value.
 */
package viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class TokenResultCallback extends Lambda implements Function2
{
    @Override
    public Object invoke(Object p1, Object p2)
    {
        onResult(((Boolean) p1), ((Boolean) p2));
        return Unit.INSTANCE;
    }

    public final void onResult(final boolean success, final boolean exist)
    {
        closure.invoke(success, exist);
    }

    final Function2 closure;

    TokenResultCallback(final Function2 closure)
    {
        // Arity 2 tells the Kotlin Lambda base how many arguments invoke takes.
        super(2);
        this.closure = closure;
    }
}
