/*
 * Adapts the two-argument result that MemberRepository.fetchMember delivers into a call on the
 * closure SessionManager.fetchUser received.
 */
package app.core;

import model.UserProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

// Forwards the repository's fetch result to the caller's closure.
final class FetchUserCallback extends Lambda implements Function2 {
    final Function2 closure;

    @Override
    public Object invoke(Object success, Object userProfile) {
        // Arguments arrive as Objects, so a null success throws on unboxing before the closure
        // runs.
        this.dispatchResult((boolean) success, (UserProfile) userProfile);
        return Unit.INSTANCE;
    }

    public final void dispatchResult(boolean success, UserProfile userProfile) {
        this.closure.invoke(success, userProfile);
    }

    FetchUserCallback(Function2 closure) {
        super(2);
        this.closure = closure;
    }
}
