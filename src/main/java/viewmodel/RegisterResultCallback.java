/*
 * Converts a login result into the closure's three values: the success flag, the exist flag and an
 * optional HTTP error code turned into a Boolean.
 */
package viewmodel;

import java.net.HttpURLConnection;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final class RegisterResultCallback extends Lambda implements Function3
{
    @Override
    public Object invoke(Object p1, Object p2, Object p3)
    {
        onRegisterResult(((Boolean) p1), ((Boolean) p2), ((Integer) p3));
        return Unit.INSTANCE;
    }

    /**
     * The third value is null on success or on an unrecognised error, false for
     * HTTP_CLIENT_TIMEOUT and true for HTTP_CONFLICT; failure with HTTP_CONFLICT yields (false,
     * exist, true). The null checks come first because comparing a null Integer would unbox it and
     * throw.
     */
    public final void onRegisterResult(final boolean success, final boolean exist, final Integer error)
    {
        if (success)
        {
            closure.invoke(success, exist, null);
        }
        else if (error != null && error == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
        {
            closure.invoke(success, exist, false);
        }
        else if (error != null && error == HttpURLConnection.HTTP_CONFLICT)
        {
            closure.invoke(success, exist, true);
        }
        else
        {
            closure.invoke(success, exist, null);
        }
    }

    final Function3 closure;

    RegisterResultCallback(final Function3 closure)
    {
        super(3);
        this.closure = closure;
    }
}
