/*
 * Passes every response through unchanged. On status 403 it also sends an application-wide
 * broadcast with the action "HandleAPIError". ApiClient registers this single shared instance
 * after its header interceptor.
 */
package network;

import android.content.Intent;

import com.priretor.taqki.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class ForbiddenInterceptor implements Interceptor {
    public static final ForbiddenInterceptor INSTANCE = new ForbiddenInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 403) {
            Intent intent = new Intent("HandleAPIError");
            MyApplication.getAppContext().sendBroadcast(intent);
        }
        return response;
    }
}
