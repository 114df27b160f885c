/*
 * The one-argument invoke casts its argument and forwards it to invokeCallback, which drops the
 * flag and runs the stored closure, then Unit is returned to the Kotlin caller.
 */
package viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Adapts a no-argument closure to the one-argument form the service calls back with.
 */
final class CheckInCallback extends Lambda implements Function1 {
    final Function0 closure;

    CheckInCallback(Function0 closure) {
        // Arity 1, matching the single argument invoke receives.
        super(1);
        this.closure = closure;
    }

    @Override
    public Object invoke(Object obj) {
        // A null argument passes the cast unharmed, because invokeCallback takes a boxed Boolean;
        // a non-Boolean throws ClassCastException.
        invokeCallback((Boolean) obj);
        return Unit.INSTANCE;
    }

    public final void invokeCallback(Boolean success) {
        // The flag is ignored, so the closure runs the same way after success or failure.
        this.closure.invoke();
    }
}
