/*
 * Starts opening a chest through a new WalletService, passing it the caller's two-argument closure
 * wrapped in a ChestOpenCallback; the view model keeps no state.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import api.WalletService;

public final class ChestsViewModel extends ViewModel {
    public final void openChest(Function2<? super Boolean, ? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        new WalletService().openChest(new ChestOpenCallback(closure));
    }
}
