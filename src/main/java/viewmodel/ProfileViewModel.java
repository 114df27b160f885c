/*
 * Hands profile saving and device-token registration to a newly created MemberRepository after
 * rejecting null arguments. Each result reaches the caller's closure through a small callback
 * adapter.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import api.AuthService;
import api.MemberRepository;

import model.UserProfile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileViewModel extends ViewModel
{
    /**
     * Public functions
     */
    public final void saveUserData(final Function1<? super Boolean, Unit> closure, final UserProfile userData)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Intrinsics.checkParameterIsNotNull(userData, "userData");

        // The closure only ever hears true, on success; a failed create produces no call at all.
        new MemberRepository().createMember(userData, new ProfileUpdateCallback(closure));
    }

    public final void checkToken(final String token, final AuthService.LoginPlatform platform, final Function2<? super Boolean, ? super Boolean, Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(platform, "platform");
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        // The closure receives the repository's success and exist flags unchanged.
        new MemberRepository().registerDevice(token, platform, new TokenResultCallback(closure));
    }
}
