/*
 * A single shared consume listener whose callback ignores both the result code and the message.
 */
package viewmodel;

import com.android.billingclient.api.ConsumeResponseListener;

final class EmptyPurchaseListener implements ConsumeResponseListener
{
    public static final EmptyPurchaseListener INSTANCE = new EmptyPurchaseListener();

    @Override
    public final void onConsumeResponse(int resultCode, String message)
    {
    }
}
