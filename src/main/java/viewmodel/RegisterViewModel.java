/*
 * Starts a login through a new AuthService with the given grant type, token and platform.
 * RegisterResultCallback maps error codes into the closure's third Boolean.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import api.AuthService;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class RegisterViewModel extends ViewModel
{
    /**
     * Public functions
     */
    public final void register(final Function3<? super Boolean, ? super Boolean, ? super Boolean, Unit> closure, final
                               AuthService.GrantType grantType, final String token, final AuthService.LoginPlatform platform)
    {
        // Only closure, token and platform are null-checked; grantType is passed on as given.
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(platform, "platform");

        new AuthService().login(grantType, token, platform, new RegisterResultCallback(closure));
    }
}
