/*
 * Adapts the one-argument result from MemberRepository.updateMember into a call on the closure
 * that SessionManager.updateUser received.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Forwards the repository's update result to the caller's closure.
final class UpdateUserCallback extends Lambda implements Function1 {
    final Function1 closure;

    @Override
    public Object invoke(Object success) {
        // A null success value throws on unboxing before the closure runs.
        this.dispatchResult((boolean) success);
        return Unit.INSTANCE;
    }

    public final void dispatchResult(boolean success) {
        this.closure.invoke(success);
    }

    UpdateUserCallback(Function1 closure) {
        super(1);
        this.closure = closure;
    }
}
