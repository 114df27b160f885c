/*
 * invoke casts both arguments and forwards them to invokeClosure, which passes them unchanged to
 * the wrapped closure; Unit is then returned to the Kotlin caller.
 */
package viewmodel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Adapts a typed two-argument callback to the raw Function2 the service expects.
 */
final class ChestOpenCallback extends Lambda implements Function2 {
    final Function2 closure;

    ChestOpenCallback(Function2 closure) {
        super(2);
        this.closure = closure;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Throws ClassCastException unless the arguments are a Boolean (or null) and a String (or
        // null).
        invokeClosure((Boolean) obj, (String) obj2);
        return Unit.INSTANCE;
    }

    /**
     * Because the flag is a boxed Boolean rather than a primitive, a null flag reaches the closure
     * as null instead of throwing.
     */
    public final void invokeClosure(Boolean success, String message) {
        this.closure.invoke(success, message);
    }
}
