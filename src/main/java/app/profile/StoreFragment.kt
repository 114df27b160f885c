/*
 * Shows the store screen: a two-column grid of purchase items, the user's balance, the chest count
 * and a button that opens the chest screen. StoreViewModel is the single source for the grid,
 * feeding item data and count through an anonymous PriceAdapter.PriceDataSource, and it also runs
 * purchases, restores and account syncs. The chest count is only stored in chests after
 * observeChests gets a successful restore, and until then the open-chest click does nothing.
 * observeChests reaches views through view?, so its callbacks skip UI updates when the fragment
 * has no view.
 */
package app.profile

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.adapters.PriceAdapter
import app.core.AnalyticsTracker
import app.core.SessionManager
import com.priretor.taqki.AppResources.ViewIds
import com.priretor.taqki.ChestsActivity
import com.priretor.taqki.R
import viewmodel.StoreViewModel

class StoreFragment : Fragment() {

    /**
     * Chest count as text from the last successful restore; null until then, and passed unchanged
     * as the "chests" extra to ChestsActivity.
     */
    private var chests: String? = null
    private var adapter: PriceAdapter? = null
    /**
     * Created with the fragment instance, so it outlives view recreation; the adapter reads it on
     * every bind.
     */
    private val viewModel = StoreViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsTracker.getInstance().trackScreen(activity, "Store")
        // One bold font from assets is shared by the four labels below.
        val font = Typeface.createFromAsset(activity?.assets, "fonts/tajawal-bold.ttf")
        view.findViewById<TextView>(ViewIds.openChestTextView).typeface = font
        view.findViewById<TextView>(ViewIds.balanceTextView).typeface = font
        view.findViewById<TextView>(ViewIds.amountTextView).typeface = font
        view.findViewById<TextView>(ViewIds.chestsTextView).typeface = font
        val userProfile = SessionManager.getInstance().getUserData()
        // The balance shows the first balance entry's amount; a profile with no balances leaves
        // the text null, while no profile at all shows "0".
        if (userProfile != null) {
            view.findViewById<TextView>(ViewIds.amountTextView).text =
                userProfile.balances?.firstOrNull()?.amount
        } else {
            view.findViewById<TextView>(ViewIds.amountTextView).text = "0"
        }
        view.findViewById<RelativeLayout>(ViewIds.openChestLayout)
            .setOnClickListener {
                if (chests != null) {
                    val chestsIntent = Intent(context, ChestsActivity::class.java)
                    chestsIntent.putExtra("chests", chests)
                    startActivity(chestsIntent);
                }
            }
        adapter = PriceAdapter(object : PriceAdapter.PriceDataSource {
            override fun getItem(i: Int): PriceAdapter.PriceItem = viewModel.getPurchaseItem(i)

            override fun createView(): View {
                // The activity's content view only supplies layout params; attachToRoot false
                // leaves attaching each row to the RecyclerView.
                val parent = activity?.findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(R.layout.row_store_items, parent, false)
            }

            override fun count(): Int = viewModel.getPurchaseCount()

            override fun onItemClick(i: Int) {
                viewModel.launchPurchaseFlow(activity!!, i)
            }
        })
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshLayout)
            .setOnRefreshListener {
                // The spinner is hidden at once, not after the sync; the grid redraws only when
                // syncAccount calls back.
                view.findViewById<SwipeRefreshLayout>(ViewIds.swipeToRefreshLayout)
                    .isRefreshing = false
                viewModel.syncAccount { adapter?.notifyDataSetChanged() }
            }
        view.findViewById<RecyclerView>(ViewIds.storeRecyclerView).apply {
            layoutManager = GridLayoutManager(this@StoreFragment.context, 2)
            adapter = this@StoreFragment.adapter
            setHasFixedSize(true)
            // With splitting off, one gesture reaches only one item, so two grid cells cannot be
            // pressed at the same time.
            isMotionEventSplittingEnabled = false
        }
    }

    // Refreshes the chest count, the open-chest button state and the balance
    fun observeChests() {
        viewModel.restorePurchases { success, restoredChests ->
            if (success) {
                view?.findViewById<TextView>(ViewIds.chestsTextView)?.text = restoredChests
                chests = restoredChests;
                val layout = view?.findViewById<RelativeLayout>(ViewIds.openChestLayout)
                // Example: restoredChests "3" enables the button with the bright background; "0"
                // dims and disables it.
                val chestCount = chests?.toInt()
                if (chestCount == null || chestCount == 0) {
                    layout?.isEnabled = false
                    layout?.setBackgroundResource(R.drawable.rounded_dimmed_blue_xx)
                } else {
                    layout?.isEnabled = true
                    layout?.setBackgroundResource(R.drawable.rounded_blue_xx)
                }
                // Padding is set again because setBackgroundResource can replace the view's
                // padding with the new drawable's.
                layout?.setPadding(115, 25, 115, 25)
            } else {
                // On failure chests keeps its old value, but the disabled layout no longer
                // delivers the click that would use it.
                val layout = view?.findViewById<RelativeLayout>(ViewIds.openChestLayout)
                layout?.isEnabled = false
                layout?.setBackgroundResource(R.drawable.rounded_dimmed_blue_xx)
                layout?.setPadding(115, 25, 115, 25)
            }
        }
        // After the connection starts the balance is refilled from the session's current profile,
        // without the "0" fallback used in onViewCreated.
        viewModel.startConnection {
            view?.findViewById<TextView>(ViewIds.amountTextView)?.text =
                SessionManager.getInstance().getUserData()?.balances?.firstOrNull()?.amount;
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
