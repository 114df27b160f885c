/*
 * Runs a roulette betting screen: a five-column grid of roll items, a five-column row of bets, and
 * a reward summary panel, all fed by the host activity's BroadcastViewModel. onCreateView builds
 * both adapters on data sources that read counts and items from the view model, then registers
 * view-model callbacks that refresh the grids, fill the reward panel and switch between the
 * rewards and game layouts as the session state changes. Callers send answer results to
 * handleStatus, which may open a NoBalanceDialog that reports back through the IChangeAnswer
 * methods. The flags roundActive, pending, dialogOpened and viewReady are shared across these
 * paths.
 */
package app.dialog

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.adapters.BetAdapter
import app.adapters.RouletteAdapter
import app.core.AnalyticsTracker
import app.core.AnalyticsTracker.AnalyticsEvent
import app.core.AnalyticsTracker.AnalyticsEvent.EventAction
import app.core.AnalyticsTracker.AnalyticsEvent.EventParam
import app.core.SessionManager
import com.priretor.taqki.BroadcastActivity
import com.priretor.taqki.DialogActivity
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import me.grantland.widget.AutofitTextView
import model.GameResults
import model.Question
import model.States.SessionState
import viewmodel.BroadcastViewModel

class RouletteFragment : Fragment(),NoBalanceDialog.IChangeAnswer{
    /**
     * Clears both flags so a later NotEnoughBalance status can open the dialog again, then
     * switches to page 0, but only when the host is a BroadcastActivity.
     */
    override fun onStoreClicked() {
        dialogOpened = false
        pending = false
        if(activity is BroadcastActivity){
            (activity as BroadcastActivity).selectPage(0)
        }
    }

    /**
     * Resets the same flags without navigating; if this were skipped, dialogOpened would stay true
     * and handleStatus would never show the no-balance dialog again.
     */
    override fun onDismissed() {
        dialogOpened = false
        pending = false
    }

    /**
     * Read from the host activity in onCreateView, so this getter returns null until the view has
     * been created.
     */
    private var viewModel : BroadcastViewModel? = null
    fun getViewModel() : BroadcastViewModel? = viewModel

    private var gameAdapter : RouletteAdapter? = null
    fun getGameAdapter() : RouletteAdapter? = gameAdapter

    private var betsAdapter : BetAdapter? = null
    fun getBetsAdapter() : BetAdapter? = betsAdapter

    /**
     * Callers set this; the New session state, the dialog callbacks and the Invalid, Valid and
     * ValidAndChanged results in handleStatus reset it to false.
     */
    fun setPending(pending : Boolean){
        this.pending = pending
    }
    /**
     * Set to true in onViewCreated and never set back here; handleStatus drops any status that
     * arrives before then.
     */
    private var viewReady = false
    private var pending : Boolean = false

    /**
     * Set to true when observeRoll reports a roll and to false on Ended or Processed; a grid click
     * places a bet only while it is true and otherwise opens the wait dialog.
     */
    private var roundActive : Boolean = false
    fun isRoundActive() : Boolean = this.roundActive
    fun setRoundActive(roundActive : Boolean) { this.roundActive = roundActive }

    /**
     * Holds the latest reward summary, which loadRewardSummary or a caller can set; in the Ready
     * state a non-null value shows the rewards panel instead of the grid.
     */
    private var lastResult : GameResults.Roulette? = null
    fun setLastResult(lastResult : GameResults.Roulette?){ this.lastResult = lastResult }
    fun getLastResult() : GameResults.Roulette? {return this.lastResult }

    /**
     * Keeps repeated NotEnoughBalance statuses from stacking several NoBalanceDialogs; only the
     * IChangeAnswer callbacks clear it.
     */
    private var dialogOpened = false


    /**
     * The cast to BroadcastActivity throws if the fragment is hosted by any other activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                var v : View? = inflater.inflate(R.layout.fragment_game_roulette, container, false)
        // Must be assigned before the adapters are built, because their data sources use viewModel
        // with !! as soon as the RecyclerView asks for items.
        viewModel = (this.activity as BroadcastActivity).viewModel

        /**
         * Register roll row and callbacks
         */
        gameAdapter = RouletteAdapter( object : RouletteAdapter.RouletteDataSource {
            override fun getItem(position: Int): RouletteAdapter.RouletteItem {
                return viewModel!!.getRollItem(position)
            }

            // The activity's content view is passed as parent only to supply layout params;
            // attachToRoot is false, so the row is not added to it.
            override fun createView(): View {
                val parent = activity!!.findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(R.layout.row_game_roulette, parent, false)
            }

            override fun count(): Int {
                return viewModel!!.getRollCount()
            }

            // Runs inside invokeWhenReady, so a click while no user data is loaded signs the user
            // out instead of betting.
            override fun onItemClick(position: Int) {
                invokeWhenReady {
                    // check session state and validate if sending bet is a different color than current answer
                    if (isRoundActive()) {
                        if (viewModel != null) {
                            // The bet is sent only when isDifferentFromRoll returns false for this
                            // position; otherwise the click does nothing and no analytics event is
                            // logged.
                            if (!viewModel!!.isDifferentFromRoll(position)) {
                                // The callback only refreshes the grid; the analytics event below
                                // is sent at once, without waiting for raiseBet to finish.
                                viewModel?.raiseBet(position, {
                                    gameAdapter?.notifyDataSetChanged()
                                })

                                // Missing session, host, programme or answer data becomes an empty
                                // string, so the event always carries all five keys.
                                val params = HashMap<EventParam, String>()
                                params.put(EventParam.SESSIONID, viewModel?.session?.identifier ?: "")
                                params.put(EventParam.HOSTID, viewModel?.session?.host?.username ?: "")
                                params.put(
                                        EventParam.PROGRAMMEID,
                                        viewModel?.session?.programme?.identifier ?: ""
                                )
                                params.put(EventParam.ANSWERID, viewModel?.answerMap?.get("answer_id") ?: "")
                                params.put(EventParam.TURNID, viewModel?.answerMap?.get("turn_id") ?: "")
                                // If yetToSubmitAnswer is true, it is set to false and the profile
                                // is saved through updateUser, so FIRSTSUBMITANSWER is logged once
                                // per profile and later bets log SUBMITASNWER; with no user data
                                // the else branch is taken.
                                val eventAction: EventAction = if (SessionManager.getInstance().userData?.preferences?.yetToSubmitAnswer == true) {
                                    val userProfile = SessionManager.getInstance().userData
                                    userProfile?.preferences?.yetToSubmitAnswer = false
                                    if (userProfile != null) {
                                        SessionManager.getInstance().updateUser({}, userProfile)
                                    }

                                    EventAction.FIRSTSUBMITANSWER
                                } else {
                                    EventAction.SUBMITASNWER
                                }

                                val event = AnalyticsEvent(eventAction, params)
                                AnalyticsTracker.getInstance().trackEvent(event)
                            }
                        }
                    } else {
                        // When no round is active, the click opens DialogActivity with the
                        // WaitForNextRound type instead of betting.
                        val intent = Intent(context, DialogActivity::class.java)
                        intent.putExtra("dialog", DialogActivity.DialogType.WaitForNextRound.value)
                        startActivityForResult(intent, DialogActivity.requestCode)
                    }
                }
            }

        })

        // Grid with five columns; turning off motion-event splitting sends a multi-touch gesture
        // to one cell only, so two cells cannot be tapped at the same moment.
        var manager : RecyclerView.LayoutManager  = GridLayoutManager(this.context, 5)
        v?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = gameAdapter
        v?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = manager
        v?.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        v?.findViewById<RecyclerView>(R.id.recyclerView)?.setMotionEventSplittingEnabled(false)

        /**
         * Register bets row and callbacks
         */
        betsAdapter = BetAdapter(object :BetAdapter.BetDataSource{
            override fun getItem(position: Int): BetAdapter.BetModel {
                return viewModel!!.getBetItem(position)
            }

            override fun getItemView(): View {
                val parent = activity!!.findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(R.layout.row_bets, parent, false)
            }

            override fun getItemCount(): Int {
                return viewModel!!.getBetCount()
            }

            // Changing the selected bet refreshes both adapters, since the selection affects what
            // both the bet row and the roll grid show.
            override fun onItemClick(position: Int) {
                viewModel?.changePosition(position, {
                    betsAdapter?.notifyDataSetChanged()
                    gameAdapter?.notifyDataSetChanged()
                })
            }

        })

        var betsManager : RecyclerView.LayoutManager  = GridLayoutManager(this.context, 5)
        v?.findViewById<RecyclerView>(R.id.betsRecyclerView)?.adapter = betsAdapter
        v?.findViewById<RecyclerView>(R.id.betsRecyclerView)?.layoutManager = betsManager
        v?.findViewById<RecyclerView>(R.id.betsRecyclerView)?.setHasFixedSize(true)
        v?.findViewById<RecyclerView>(R.id.betsRecyclerView)?.setMotionEventSplittingEnabled(false)


        /**
         * Register callback to populate reward values
         */
        viewModel?.loadRewardSummary( {
            // The summary is stored even when null, so a null result clears an earlier one and the
            // Ready state then keeps the grid visible.
            lastResult = it
            it?.let { rewardSummary->

                    v?.findViewById<TextView>(R.id.totalValueTextView)?.text = rewardSummary.total

                    // updating color and parity reward items
                    rewardSummary.color?.let { color ->
                        v?.findViewById<RelativeLayout>(R.id.colorRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                        // Each of the four reward entries follows one rule: a non-null value gets
                        // the bright background and dark text, and null gets the dimmed
                        // background, white text and "0"; for example, color "5" with parity null
                        // shows 5 in dark text and parity dimmed at 0.
                        v?.findViewById<TextView>(R.id.colorValueTextView)?.text = color
                        v?.findViewById<TextView>(R.id.colorTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                        v?.findViewById<TextView>(R.id.colorValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    } ?: run {
                        v?.findViewById<RelativeLayout>(R.id.colorRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                        v?.findViewById<TextView>(R.id.colorValueTextView)?.text = "0"
                        v?.findViewById<TextView>(R.id.colorTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                        v?.findViewById<TextView>(R.id.colorValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    }

                    // Parity uses the same present-or-dimmed rule as color.
                    rewardSummary.parity?.let { parity ->
                        v?.findViewById<RelativeLayout>(R.id.parityRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                        v?.findViewById<TextView>(R.id.parityValueTextView)?.text = parity
                        v?.findViewById<TextView>(R.id.parityTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                        v?.findViewById<TextView>(R.id.parityValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    } ?: run {
                        v?.findViewById<RelativeLayout>(R.id.parityRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                        v?.findViewById<TextView>(R.id.parityValueTextView)?.text = "0"
                        v?.findViewById<TextView>(R.id.parityTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                        v?.findViewById<TextView>(R.id.parityValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    }

                    // Jackpot uses the same rule; its label is an AutofitTextView.
                    rewardSummary.jackpot?.let { jp ->
                        v?.findViewById<RelativeLayout>(R.id.jackpotRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                        v?.findViewById<TextView>(R.id.jackpotValueTextView)?.text = jp
                        v?.findViewById<AutofitTextView>(R.id.jackpotTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                        v?.findViewById<TextView>(R.id.jackpotValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    } ?: run {
                        v?.findViewById<RelativeLayout>(R.id.jackpotRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                        v?.findViewById<TextView>(R.id.jackpotValueTextView)?.text = "0"
                        v?.findViewById<AutofitTextView>(R.id.jackpotTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                        v?.findViewById<TextView>(R.id.jackpotValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    }

                    // Bet reward uses the same rule.
                    rewardSummary.bet?.let { bet ->
                        v?.findViewById<RelativeLayout>(R.id.betRewardRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                        v?.findViewById<TextView>(R.id.betValueTextView)?.text = bet
                        v?.findViewById<TextView>(R.id.betRewardTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                        v?.findViewById<TextView>(R.id.betValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    } ?: run {
                        v?.findViewById<RelativeLayout>(R.id.betRewardRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                        v?.findViewById<TextView>(R.id.betValueTextView)?.text = "0"
                        v?.findViewById<TextView>(R.id.betRewardTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                        v?.findViewById<TextView>(R.id.betValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    }
                }
        })

        // Refreshes the bet row once the view model has loaded the bets.
        viewModel?.loadBets({
            betsAdapter?.notifyDataSetChanged()
        })


        // First callback: a new roll hides the rewards panel, shows the grid and opens the round
        // for betting.
        viewModel?.observeRoll({
            v?.findViewById<LinearLayout>(R.id.rewardsLayout)?.visibility = View.GONE
            v?.findViewById<LinearLayout>(R.id.gameLayout)?.visibility = View.VISIBLE
            gameAdapter?.notifyDataSetChanged()
            roundActive = true

        }, { it, status ->
            if (activity != null) {
                // INVISIBLE hides the grid but keeps its space in the layout, and any pending bet
                // is cleared for the new session.
                if (it == SessionState.New) {
                    val layout = v?.findViewById<LinearLayout>(R.id.gameLayout)
                    layout?.visibility = View.INVISIBLE
                    pending = false
                } else if (it == SessionState.Ready) {
                    // Load previous results if available
                    if (lastResult != null) {
                        v?.findViewById<LinearLayout>(R.id.rewardsLayout)?.visibility = View.VISIBLE
                        v?.findViewById<LinearLayout>(R.id.gameLayout)?.visibility = View.GONE
                    }
                } else if (it == SessionState.Ended || it == SessionState.Processed) {
                    // Later grid clicks open the wait dialog instead of betting.
                    roundActive = false
                }
            }
        }, {
            // Third callback only redraws the grid.
            gameAdapter?.notifyDataSetChanged()
        })


        return v
    }

    /**
     * Matches the status string against the toString of the AnswerResult values; the grid is
     * refreshed both before and after the result is handled.
     */
    fun handleStatus(status : String){
        Log.e("status  ",status)
        if(viewReady){
            gameAdapter?.notifyDataSetChanged()
            // An invalid answer shows a toast and clears pending, so the user can bet again.
            if(status == Question.AnswerResult.Invalid.toString()){

                Toast.makeText(MyApplication.appContext,"Please try again",Toast.LENGTH_SHORT).show()
                pending = false
            }else if(status == Question.AnswerResult.NotEnoughBalance.toString()){
                // pending is not cleared on this path; it stays set until onStoreClicked or
                // onDismissed runs.
                if(!dialogOpened){
                    dialogOpened = true
                val dialog =  NoBalanceDialog()
                dialog.isCancelable = true
                dialog.setListener(this)
                dialog.show(activity?.supportFragmentManager,null)
            }
            }else if(status == Question.AnswerResult.Valid.toString() || status == Question.AnswerResult.ValidAndChanged.toString()){

                // log if user spent currency for answer
                val params = HashMap<EventParam, String>()
                // A valid answer means currency was spent, so the event also carries the
                // participation cost as AMOUNT, or an empty string when the session has none.
                val session = this.viewModel?.session
                params.put(EventParam.SESSIONID, session?.identifier ?: "")
                params.put(EventParam.HOSTID, session?.host?.username ?: "")
                params.put(EventParam.PROGRAMMEID, session?.programme?.identifier ?: "")
                params.put(EventParam.ANSWERID, viewModel?.answerMap?.get("answer_id") ?: "")
                params.put(EventParam.TURNID, viewModel?.answerMap?.get("turn_id") ?: "")
                params.put(EventParam.AMOUNT, session?.participationCost?.amount ?: "")
                // Same once-per-profile pattern as on submit: yetToSpendCurrency is set to false
                // and saved, so FIRSTCURRENCYSPENT is logged once and CURRENCYSPENT after that.
                val eventAction: EventAction =
                    if (SessionManager.getInstance().userData?.preferences?.yetToSpendCurrency == true) {
                        val userProfile = SessionManager.getInstance().userData
                        userProfile?.preferences?.yetToSpendCurrency = false
                        if (userProfile != null) {
                            SessionManager.getInstance().updateUser({  }, userProfile)
                        }
                        EventAction.FIRSTCURRENCYSPENT
                    } else {
                        EventAction.CURRENCYSPENT
                    }
                val event = AnalyticsEvent(eventAction, params)
                AnalyticsTracker.getInstance().trackEvent(event)

                pending = false

            }


            gameAdapter?.notifyDataSetChanged()
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // From here on, handleStatus processes results instead of ignoring them.
        viewReady = true
    }

    /**
     * Runs the callback only when SessionManager has user data; otherwise the user is signed out
     * and the callback is dropped.
     */
    private fun invokeWhenReady(callback : ()->Unit){
       if(SessionManager.getInstance().userData != null){
            callback()
        }else{
            SessionManager.getInstance().signOut()
        }
    }

    fun onUpdated( ){
        Log.e("updated", "updated")
        // Calls onResume directly, outside the normal lifecycle, to repeat the work done on
        // resume.
        onResume()
    }
}
