/*
 * Runs an in-app store on the billing client library. startConnection fetches Device entries from
 * PurchaseService, then builds and connects a BillingClient, queries product details for the
 * entries' android IDs and copies a matching detail value into each entry's alias. Until that
 * chain finishes, billingClient is null and launchPurchaseFlow makes no call. Completed purchases
 * arrive in onPurchasesUpdated, which verifies a receipt with PurchaseService, consumes the
 * purchase and refreshes the member profile held by SessionManager. The client, entry list and
 * details list are shared fields written from these asynchronous callbacks.
 */
package viewmodel;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.priretor.taqki.MyApplication;

import api.MemberRepository;
import api.PurchaseService;
import api.WalletService;

import app.adapters.PriceAdapter.PriceItem;
import app.core.SessionManager;

import model.Device;
import model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StoreViewModel extends ViewModel implements PurchasesUpdatedListener
{
    /**
     * Private elements
     */
    private BillingClient billingClient;
    /**
     * Replaced by the list PurchaseService returns, but only once billing setup succeeds; the
     * adapter-facing getters index into it.
     */
    private ArrayList<Device> purchases = new ArrayList<>();
    /**
     * Set from the details query result and indexed by launchPurchaseFlow. It is a separate list
     * from purchases and stays null until the query answers.
     */
    private List<? extends SkuDetails> skuDetails;
    private PurchaseListener listener;

    /**
     * Public elements
     */
    public interface PurchaseListener
    {
        void onSuccess();

        void onFailure();
    }

    /**
     * Override functions
     */
    @Override
    public void onPurchasesUpdated(final int resultCode, final List<Purchase> purchases)
    {
        if (this.listener != null)
        {
            listener.onFailure();
        }

        final PurchaseService purchaseService = new PurchaseService();
        // Only the first purchase is used. Its b() value becomes the receipt, or an empty string
        // when the list, the element or the value is null, and that receipt is logged and sent for
        // verification.
        final String receipt = purchases != null && purchases.get(0) != null && purchases.get(0).b() != null
                ? purchases.get(0).b() : "";
        Log.e("receipt", receipt);

        // The first purchase's a() value is kept for consuming after verification; it is null when
        // the list or the element is null.
        final String purchaseToken = purchases != null && purchases.get(0) != null ? purchases.get(0).a() : null;

        // region -> callback to process the result
        final class StoreRestoreCallback extends Lambda implements Function1
        {
            @Override
            public Object invoke(Object p1)
            {
                onReceiptVerified(((Boolean) p1));
                return Unit.INSTANCE;
            }

            /**
             * Runs when PurchaseService answers; on false nothing follows: no consume, no
             * notification and no profile refresh.
             */
            public final void onReceiptVerified(final boolean success)
            {
                if (success)
                {
                    if (billingClient != null)
                    {
                        // The consume result goes to EmptyPurchaseListener, which ignores it, so a
                        // failed consume is reported nowhere.
                        billingClient.consumeAsync(purchaseToken, EmptyPurchaseListener.INSTANCE);
                    }

                    if (listener != null)
                    {
                        listener.onSuccess();
                    }
                }

                // region -> callback to process the result
                class StoreSyncCallback extends Lambda implements Function2
                {
                    @Override
                    public Object invoke(Object p1, Object p2)
                    {
                        onReceiptSaved(((Boolean) p1), ((UserProfile) p2));
                        return Unit.INSTANCE;
                    }

                    /**
                     * Stores the refetched profile in the SessionManager singleton only when the
                     * fetch succeeded; a failed fetch leaves the session's user data unchanged.
                     */
                    public final void onReceiptSaved(final boolean success, final UserProfile data)
                    {
                        if (success)
                        {
                            SessionManager.companion.getInstance().setUserData(data);
                            Log.e("success", "success");
                        }
                    }

                    StoreSyncCallback()
                    {
                        super(2);
                    }
                }
                // endregion

                if (success)
                {
                    // The profile is refetched right after the consume request is issued, without
                    // waiting for its result.
                    new MemberRepository().fetchMember(new StoreSyncCallback());
                }
            }

            StoreRestoreCallback()
            {
                super(1);
            }
        }
        // endregion
        purchaseService.verifyPurchase(receipt, new StoreRestoreCallback());
    }

    /**
     * Public functions
     */
    public final void setPurchases(final ArrayList<Device> purchases)
    {
        Intrinsics.checkParameterIsNotNull(purchases, "<set-?>");
        // Replaces the list reference, so callers still holding the old list from getPurchases
        // keep seeing the old contents.
        this.purchases = purchases;
    }

    public final ArrayList<Device> getPurchases()
    {
        // Returns the stored list itself, so changes made through it, or to its Device objects,
        // are seen here too.
        return this.purchases;
    }

    public final void startConnection(final Function1<? super Boolean, Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        // region -> callback to process the result
        final class StoreLoadCallback extends Lambda implements Function2
        {
            @Override
            public Object invoke(Object p1, Object p2)
            {
                onPurchasesLoaded(((Boolean) p1), ((ArrayList<Device>) p2));
                return Unit.INSTANCE;
            }

            /**
             * On false the closure is never called and no billing client is built. On true the
             * client is created with this view model as its purchases-updated listener and then
             * connected.
             */
            public final void onPurchasesLoaded(final boolean success, final ArrayList<Device> data)
            {
                if (success)
                {
                    billingClient = BillingClient.newBuilder(MyApplication.getAppContext()).setListener(
                            StoreViewModel.this).a();

                    if (billingClient != null)
                    {
                        billingClient.startConnection(new BillingClientStateListener()
                        {
                            @Override
                            public void onBillingServiceDisconnected()
                            {
                            }

                            @Override
                            public void onBillingSetupFinished(final int responseCode)
                            {
                                // Only a setup response code of 0 continues; any other code ends
                                // the chain without calling the closure.
                                if (responseCode == 0)
                                {
                                    final ArrayList<String> iDs = new ArrayList<>();
                                    // The fetched list is stored only now, after setup succeeds,
                                    // and a null list throws here instead.
                                    if (data == null)
                                    {
                                        Intrinsics.throwNpe();
                                    }
                                    setPurchases(data);

                                    for (final Device appPurchase : getPurchases())
                                    {
                                        // Entries with a null android ID are left out of the
                                        // query, so they never receive an alias.
                                        final String appId = appPurchase.getAndroidId();
                                        if (appId != null)
                                        {
                                            iDs.add(appId);
                                        }
                                    }

                                    final SkuDetailsParams.Builder params = SkuDetailsParams.c();
                                    // All collected IDs go into one details request, which is sent
                                    // even when the ID list is empty.
                                    params.setSkusList((List<String>) iDs).setType("inapp");

                                    if (billingClient != null)
                                    {

                                        billingClient.querySkuDetailsAsync(params.a(),
                                                                 new SkuDetailsResponseListener()
                                                                 {
                                                                     @Override
                                                                     public final void onSkuDetailsResponse(int responseCode, List<SkuDetails>
                                                                                                     skuDetailsList)
                                                                     {
                                                                         // The whole result is kept for launchPurchaseFlow,
                                                                         // in the order the query returned it.
                                                                         skuDetails = skuDetailsList;

                                                                         // Compares every entry with every detail item, so 4
                                                                         // entries and 4 items mean 16 checks. A later match
                                                                         // for the same entry overwrites an earlier alias.
                                                                         for (Device purchase : getPurchases())
                                                                         {
                                                                             for (final SkuDetails skuItem : skuDetailsList)
                                                                             {
                                                                                 String sku = purchase.getAndroidId();
                                                                                 Intrinsics.checkExpressionValueIsNotNull((Object) skuItem, "skuItem");
                                                                                 if (Intrinsics.areEqual((Object)sku, (Object)skuItem.a()))
                                                                                 {
                                                                                     purchase.setAlias(skuItem.c());
                                                                                 }
                                                                             }
                                                                         }

                                                                         // Invoked once per details response, always with
                                                                         // true, since this path is only reached after a
                                                                         // successful fetch.
                                                                         closure.invoke(success);
                                                                     }
                                                                 });
                                    }
                                }
                            }
                        });
                    }
                }
            }


            StoreLoadCallback()
            {
                super(2);
            }
        }
        // endregion

        new PurchaseService().fetchPurchases(new StoreLoadCallback());
    }

    public final PriceItem getPurchaseItem(final int position)
    {
        Object itemData = purchases.get(position);
        // Throws on a null element; an out-of-range position has already thrown in get.
        Intrinsics.checkExpressionValueIsNotNull(itemData, "arrinAppPurchase[position]");
        final Device it = (Device) itemData;

        // The image is the thumbnail's original value, or null when there is no thumbnail. The
        // text is the alias, which the details query may have overwritten.
        return new PriceItem(it.getImageThumbs() != null ? it.getImageThumbs().getOriginal() :
                                               null, it.getAlias());
    }

    public final int getPurchaseCount()
    {
        return purchases.size();
    }

    public final void launchPurchaseFlow(final Activity activity, final int position)
    {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        // position indexes skuDetails, not purchases; while skuDetails is still null, the builder
        // receives null details.
        final BillingFlowParams params = BillingFlowParams.i().setSkuDetails(
                skuDetails != null ? (SkuDetails) skuDetails.get(position) : null).a();

        // Before startConnection has built a client, the call does nothing and reports nothing.
        if (billingClient != null)
        {
            billingClient.launchBillingFlow(activity, params);
        }
    }

    public final void restorePurchases(final Function2<? super Boolean, ? super String, Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        // The closure is wrapped in ChestCountCallback and handed to a new WalletService's
        // fetchQuantity.
        new WalletService().fetchQuantity(new ChestCountCallback(closure));
    }

    public final void syncAccount(final Function0<Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        // Fetches the member through a new MemberRepository, with the closure wrapped in
        // AccountSyncCallback.
        new MemberRepository().fetchMember(new AccountSyncCallback(closure));
    }
}
