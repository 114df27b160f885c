/*
 * Runs one live broadcast trivia round on screen: a two-column grid of answers, the question text,
 * reward tiles, leaderboard rank and streak, and the user's balance. onCreateView registers
 * callbacks on the hosting activity's BroadcastViewModel. The view model supplies answer rows and
 * pushes question text, session states and answer refreshes back into the views. The host also
 * calls onStatusChanged with answer results and updateBalance when the balance changes. The shared
 * flags submitting and gameActive decide whether a tap submits an answer, and viewCreated stops
 * onStatusChanged from touching views until the view exists.
 */
package app.dialog

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.adapters.AnswerAdapter
import app.adapters.AnswerAdapter.AnswerModel
import app.adapters.AnswerAdapter.AnswerSource
import app.adapters.BetAdapter
import app.adapters.LeaderboardAdapter.RankChange
import app.core.AnalyticsTracker
import app.core.AppUtils
import app.core.SessionManager
import app.core.SoundPlayer
import com.priretor.taqki.AppResources
import com.priretor.taqki.BroadcastActivity
import com.priretor.taqki.DialogActivity
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import me.grantland.widget.AutofitTextView
import model.GameResults
import model.Question
import model.States
import viewmodel.BroadcastViewModel

class BroadcastGameFragment : Fragment() {
    /**
     * Taken from the hosting activity in onCreateView, and the cast there means this fragment only
     * works inside a BroadcastActivity.
     */
    var broadcastViewModel: BroadcastViewModel? = null
        private set
    /**
     * Holds no data of its own: rows and counts are read through the view model on every bind, so
     * each notifyDataSetChanged below re-reads its current answers.
     */
    var gameAdapter: AnswerAdapter? = null
        private set
    var rewardAdapter: BetAdapter? = null
        private set
    /**
     * Blocks a second answer while one is pending. It is set in onItemClick and cleared by an
     * answer result, a dialog result or a New session state.
     */
    var submitting: Boolean = false
    /**
     * Set in onViewCreated, which runs after onCreateView returns, so question callbacks that fire
     * during onCreateView skip the layout-param change.
     */
    var viewCreated = false
        private set
    /**
     * True from the moment a question is bound until an Ended or Processed state arrives. Taps
     * made while it is false open the wait-for-next-round dialog instead of submitting.
     */
    var gameActive: Boolean = false
    /**
     * Set by the rewards callback. A Ready state shows the rewards panel only when this is
     * non-null, so a null value keeps that panel hidden.
     */
    var rewardData: GameResults.Trivia? = null
    var shouldRefresh: Boolean = true
    /**
     * Holds the last session state passed to the observeQuestion state callback.
     */
    var gameStatus: States.SessionState? = null
    private var lastStatus: String = ""

    override fun onCreateView(inflater: LayoutInflater, container:
    ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_game, container, false)
        broadcastViewModel = (activity as BroadcastActivity)
                .viewModel
        gameAdapter = AnswerAdapter(object : AnswerSource {
            // Inflates against the activity's content root only to get matching layout params.
            // Because attachToRoot is false, nothing is added to that root.
            override fun getItemView(): View {
                val parent = activity!!
                        .findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_game, parent
                                , false)
            }

            // Uses !! and so relies on broadcastViewModel having been assigned above before the
            // adapter binds any row.
            override fun getItem(position: Int): AnswerModel {
                return broadcastViewModel!!
                        .getAnswerItem(position)
            }

            override fun getCount(): Int {
                return broadcastViewModel!!.answerCount
            }

            // Each tap goes through runWhenReady. It then opens a dialog when the round is not
            // open, returns early while an answer is pending or on the selection check, and
            // otherwise submits the answer and sends analytics.
            override fun onItemClick(position: Int) {
                runWhenReady {
                    // If game inactive
                    if (!gameActive || broadcastViewModel?.isActive() != false){
                        // Open wait for next round dialog
                        val intent = Intent(context, DialogActivity::class.java)
                        intent.putExtra("dialog",
                                DialogActivity.DialogType.WaitForNextRound.value)
                        startActivityForResult(intent,
                                DialogActivity.requestCode)

                        // Returns without changing submitting. When the dialog comes back,
                        // onActivityResult clears submitting in either case.
                        return@runWhenReady
                    }

                    // Ignore while a previous answer is still being submitted
                    if (submitting)
                        return@runWhenReady
                    if (broadcastViewModel
                                    ?.isDifferentFromSelected(position)
                                    ?:true)
                        return@runWhenReady
                    // Set once the answer goes out, so it stays true until onStatusChanged
                    // (Invalid, NotEnoughBalance or Valid), onActivityResult for the dialog
                    // request, or a New session state clears it.
                    submitting = true

                    // Send answer
                    broadcastViewModel
                            ?.submitAnswer(position){
                                // The completion callback redraws the grid so the chosen answer's
                                // new state shows.
                                gameAdapter?.notifyDataSetChanged() }

                    // Missing session, host or programme values become empty strings, so the event
                    // always carries all five keys.
                    var map = HashMap<AnalyticsTracker.AnalyticsEvent.EventParam, String>()
                    val session = broadcastViewModel?.session
                    map[AnalyticsTracker.AnalyticsEvent.EventParam.SESSIONID] = session?.identifier ?: ""
                    map[AnalyticsTracker.AnalyticsEvent.EventParam.HOSTID] = session?.host?.username ?:""
                    map[AnalyticsTracker.AnalyticsEvent.EventParam.PROGRAMMEID] = session?.programme?.identifier ?: ""
                    // Read right after submitAnswer is called, so these hold whatever the view
                    // model has stored in answerMap by then.
                    map[AnalyticsTracker.AnalyticsEvent.EventParam.ANSWERID] = broadcastViewModel?.answerMap?.get("answer_id") ?: ""
                    map[AnalyticsTracker.AnalyticsEvent.EventParam.TURNID] = broadcastViewModel?.answerMap?.get("turn_id") ?: ""

                    // The very first answer sends FIRSTSUBMITANSWER. The flag is then set false
                    // and saved, so the user's next tap sends SUBMITASNWER. For example, tap one
                    // gives the first-time action and tap two the regular one.
                    var eventAction = if (SessionManager.getInstance().userData?.preferences?.yetToSubmitAnswer == true) AnalyticsTracker.AnalyticsEvent.EventAction.FIRSTSUBMITANSWER else AnalyticsTracker.AnalyticsEvent.EventAction.SUBMITASNWER
                    if (SessionManager.getInstance().userData?.preferences?.yetToSubmitAnswer == true){
                        var user = SessionManager.getInstance().userData
                        user?.preferences?.yetToSubmitAnswer = false
                        // The callback passed to updateUser is empty, so its outcome is not
                        // checked here.
                        user?.let { SessionManager.getInstance().updateUser({ }, it) }
                    }

                    // Sent on every submitted tap, whatever the server later decides. A Valid
                    // result sends a separate currency event from onStatusChanged.
                    AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.AnalyticsEvent(eventAction, map))

                }

            }
        })

        // Grid
        val myGridLayoutManager = GridLayoutManager(context
                , 2)

        // Row Binding
        view.findViewById<RecyclerView>(AppResources.ViewIds.gameRecyclerView)
                .adapter = gameAdapter
        view.findViewById<RecyclerView>(AppResources.ViewIds.gameRecyclerView)
                .layoutManager = myGridLayoutManager
        view.findViewById<RecyclerView>(AppResources.ViewIds.gameRecyclerView)
                .setHasFixedSize(true)
        // With splitting off, a second finger cannot reach a different answer tile during the same
        // gesture, so two answers cannot be tapped at once.
        view.findViewById<RecyclerView>(AppResources.ViewIds.gameRecyclerView)
                .isMotionEventSplittingEnabled = false

        // Rewards data
        broadcastViewModel?.loadLeaderboardRewards{ it ->
                rewardData = it
            it?.apply {
                view.findViewById<TextView>(AppResources.ViewIds.basicValueTextView)?.text = this.basicReward
                view.findViewById<TextView>(AppResources.ViewIds.totalValueTextView)?.text = this.total
                view.findViewById<TextView>(AppResources.ViewIds.participationValueTextView)?.text = this.participationBoost


                // Each of the four tiles follows the same rule. A present value gets the
                // highlighted background and dark text. A null value gets the dimmed background,
                // the text "0" and white text.
                this.firstTime?.let {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.firstRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                    view.findViewById<TextView>(AppResources.ViewIds.firstValueTextView)?.text = it
                    view.findViewById<TextView>(AppResources.ViewIds.firstTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    view.findViewById<TextView>(AppResources.ViewIds.firstValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                } ?: run {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.firstRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                    view.findViewById<TextView>(AppResources.ViewIds.firstValueTextView)?.text = "0"
                    view.findViewById<TextView>(AppResources.ViewIds.firstTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    view.findViewById<TextView>(AppResources.ViewIds.firstValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                }

                this.lastTime?.let {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lastRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                    view.findViewById<TextView>(AppResources.ViewIds.lastValueTextView)?.text = it
                    view.findViewById<TextView>(AppResources.ViewIds.lastTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    view.findViewById<TextView>(AppResources.ViewIds.lastValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                } ?: run {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.lastRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                    view.findViewById<TextView>(AppResources.ViewIds.lastValueTextView)?.text = "0"
                    view.findViewById<TextView>(AppResources.ViewIds.lastTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    view.findViewById<TextView>(AppResources.ViewIds.lastValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                }

                this.mostTurns?.let {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.mostTurnsRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                    view.findViewById<TextView>(AppResources.ViewIds.mostTurnsValueTextView)?.text = it
                    view.findViewById<TextView>(AppResources.ViewIds.mostTurnsTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    view.findViewById<TextView>(AppResources.ViewIds.mostTurnsValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                } ?: run {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.mostTurnsRelativeLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                    view.findViewById<TextView>(AppResources.ViewIds.mostTurnsValueTextView)?.text = "0"
                    view.findViewById<TextView>(AppResources.ViewIds.mostTurnsTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    view.findViewById<TextView>(AppResources.ViewIds.mostTurnsValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))

                }

                this.streak?.let {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.streakRewardLayout)?.setBackgroundResource(R.drawable.reward_rounded_bg)
                    view.findViewById<TextView>(AppResources.ViewIds.streakRewardValueTextView)?.text = it
                    view.findViewById<TextView>(AppResources.ViewIds.streakRewardTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                    view.findViewById<TextView>(AppResources.ViewIds.streakRewardValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.blackAppText))
                } ?: run {
                    view.findViewById<RelativeLayout>(AppResources.ViewIds.streakRewardLayout)?.setBackgroundResource(R.drawable.reward_rounded_dimmed)
                    view.findViewById<TextView>(AppResources.ViewIds.streakRewardValueTextView)?.text = "0"
                    view.findViewById<TextView>(AppResources.ViewIds.streakRewardTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
                    view.findViewById<TextView>(AppResources.ViewIds.streakRewardValueTextView)?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))

                }
            }
        }

        // Binding
        broadcastViewModel
                ?.observeQuestion({
                    // Binding Question
                    view.findViewById<AutofitTextView>(AppResources.ViewIds.questionTextView).text = it
                    // Sets the question's line limit from its length. For example, 30 characters
                    // gives 1 line, 60 gives 2 and 90 gives 3. A null question keeps the previous
                    // limit.
                    it?.apply {
                        if (this.length > 80)
                            view.findViewById<AutofitTextView>(AppResources.ViewIds.questionTextView).maxLines = 3

                        else if (this.length > 40)
                            view.findViewById<AutofitTextView>(AppResources.ViewIds.questionTextView).maxLines = 2

                        else
                            view.findViewById<AutofitTextView>(AppResources.ViewIds.questionTextView).maxLines = 1

                    }


                    // Runs only for questions that arrive after the view is created. The params
                    // are edited and then assigned back through the fragment's view so the change
                    // takes effect. The cast requires the grid's parent to be a RelativeLayout.
                    if (viewCreated){
                        val params = view.findViewById<RecyclerView>(AppResources.ViewIds.gameRecyclerView).layoutParams as RelativeLayout.LayoutParams
                        params.addRule(RelativeLayout.BELOW, R.id.topRelativeLayout)
                        this@BroadcastGameFragment.view?.findViewById<RecyclerView>(AppResources.ViewIds.gameRecyclerView)?.layoutParams = params

                    }


                    // Game and rewards layouts statuses
                    view.findViewById<LinearLayout>(AppResources
                            .ViewIds.rewardsLayout)?.visibility = View
                            .GONE
                    // Each new question hides the rewards panel and shows the game grid. It also
                    // sets gameActive, which lets taps submit again.
                    view.findViewById<LinearLayout>(AppResources
                            .ViewIds.gameLayout)?.visibility = View
                            .VISIBLE
                    gameActive  = true

                    // Refresh data
                    gameAdapter?.notifyDataSetChanged()
                }
                        , { status: States.SessionState?, isCorrect: Boolean? ->
                    gameStatus = status
                    // Every state is logged at error level under the gameStatus tag.
                    Log.e("gameStatus", gameStatus.toString())

                    // Once the fragment is detached, the state is still stored in gameStatus, but
                    // no views are changed and no sounds are played.
                    if (activity == null)
                        return@observeQuestion

                    // A new session clears any pending submission left over from the last round.
                    // INVISIBLE hides the grid while keeping its space in the layout.
                    if (status == States.SessionState.New){
                        shouldRefresh  = true
                        submitting = false
                        view.findViewById<LinearLayout>(AppResources.ViewIds.gameLayout).visibility = View.INVISIBLE
                    }
                    else if (status == States.SessionState.Ready){
                        // The rewards panel replaces the grid only if reward data has already
                        // loaded. Otherwise the layout stays as it is.
                        if (rewardData != null){
                            view.findViewById<LinearLayout>(AppResources
                                    .ViewIds.rewardsLayout)?.visibility = View
                                    .VISIBLE
                            view.findViewById<LinearLayout>(AppResources
                                    .ViewIds.gameLayout)?.visibility = View
                                    .GONE
                        }

                    }else if (status == States.SessionState.Started ){
                        // A new SoundPlayer is created for each sound played.
                        SoundPlayer()
                                .playSound(SoundPlayer
                                        .Sound.RoundStarts)

                    } else if (status == States.SessionState.Ended ||
                            status == States.SessionState.Processed){
                        // Closes answering for the round. Taps from here until the next question
                        // open the wait dialog.
                        gameActive  = false
                        // A null isCorrect plays no sound, and Processed is always silent.
                        if (status == States.SessionState.Ended && isCorrect != null){
                            if (isCorrect == true)
                                SoundPlayer()
                                        .playSound(SoundPlayer
                                                .Sound.CorrectAnswer)
                            else
                                SoundPlayer()
                                        .playSound(SoundPlayer
                                                .Sound.WrongAnswer)
                        }

                    }

                }){
                    // Handle answer status
                    gameAdapter?.notifyDataSetChanged()
                }



        // Leaderboard Ranks Binding
        broadcastViewModel
                ?.loadLeaderboardRanks { position: String, change: RankChange? ->
                    view.findViewById<AutofitTextView>(AppResources
                            .ViewIds.leaderboardTextView).text = position


                    when (change) {
                        RankChange.Up -> view
                                .findViewById<ImageView>(AppResources.ViewIds.rankStateImageView)
                                ?.setImageResource(R.drawable
                                        .leaderboard_ic_up)
                        RankChange.Down -> view
                                .findViewById<ImageView>(AppResources.ViewIds.rankStateImageView)
                                ?.setImageResource(R.drawable
                                        .leaderboard_ic_down)
                        else ->view
                                .findViewById<ImageView>(AppResources.ViewIds.rankStateImageView)
                                ?.setImageResource(R.drawable
                                        .leaderboard_ic_equal)
                    }
                }

        // A null streak leaves the previous streak text in place.
        broadcastViewModel
                ?.loadLeaderboardStreak { streak: String? ->
                    streak?.apply {

                        view
                                .findViewById<AutofitTextView>(AppResources
                                        .ViewIds
                                        .streakTextView)
                                ?.text = this
                    }
                }

        // Buttons actions
        view.findViewById<RelativeLayout>(AppResources
                .ViewIds.storeRelativeLayout)
                .setOnClickListener { ((activity as BroadcastActivity)
                        .findViewById<ViewPager>(AppResources.ViewIds.viewPager))
                        .setCurrentItem(0) }
        view.findViewById<RelativeLayout>(AppResources
                .ViewIds.leaderboardRelativeLayout)
                .setOnClickListener { ((activity as BroadcastActivity)
                        .findViewById<ViewPager>(AppResources.ViewIds.viewPager))
                        .setCurrentItem(2) }


        // View Binding
        view.findViewById<AutofitTextView>(AppResources
                .ViewIds.balanceTextView)
                .text = AppUtils.formatCompactNumber(SessionManager.getInstance().userData?.balances?.firstOrNull()?.amount?:"0")








        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the view as ready, which lets onStatusChanged act and question callbacks adjust
        // the grid's layout.
        viewCreated = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Records a screen view each time this page becomes visible, for example on every swipe
        // back to it.
        if (isVisibleToUser){
            AnalyticsTracker
                    .getInstance()
                    .trackScreen(activity, "BroadcastGame")

        }
    }



    /**
     * Runs the action only while a user is loaded. Otherwise it signs out and the tap is dropped.
     */
    private fun runWhenReady(runnable: () -> Unit) {
        if (SessionManager.getInstance().userData != null) {
            runnable()
        } else {
            SessionManager.getInstance().signOut()
        }
    }

    /**
     * Matches the status string against each AnswerResult's toString, so the caller must send
     * exactly those names. Any other string only refreshes the grid.
     */
    fun onStatusChanged(status : String){
        Log.e("status  ", status)
        lastStatus = status


        // Before the view exists, the status is kept in lastStatus, but submitting is not cleared
        // and the grid is not refreshed.
        if (!viewCreated)
            return

        if (status == Question.AnswerResult.Invalid.toString()){
            // Clears submitting so the user can tap an answer again.
            Toast.makeText(MyApplication.appContext, "Please try again", Toast.LENGTH_SHORT).show()
            submitting = false


        }else if (status == Question.AnswerResult.NotEnoughBalance.toString()){
            // Show not enough balance dialog
            val intent = Intent(context, DialogActivity::class.java)
            intent.putExtra("dialog",
                    DialogActivity
                            .DialogType
                            .NotEnoughBalance
                            .value)
            startActivityForResult(intent,
                    DialogActivity.requestCode)
            submitting = false

        }
        else if (status == Question.AnswerResult.Valid.toString()){
            // An accepted answer clears the pending flag and sends a spend event. The event's
            // amount is the session's participation cost, or an empty string when there is none.
            submitting = false

            var map = HashMap<AnalyticsTracker.AnalyticsEvent.EventParam, String>()
            val session = broadcastViewModel?.session
            map[AnalyticsTracker.AnalyticsEvent.EventParam.SESSIONID] = session?.identifier ?: ""
            map[AnalyticsTracker.AnalyticsEvent.EventParam.HOSTID] = session?.host?.username ?:""
            map[AnalyticsTracker.AnalyticsEvent.EventParam.PROGRAMMEID] = session?.programme?.identifier ?: ""
            map[AnalyticsTracker.AnalyticsEvent.EventParam.ANSWERID] = broadcastViewModel?.answerMap?.get("answer_id") ?: ""
            map[AnalyticsTracker.AnalyticsEvent.EventParam.TURNID] = broadcastViewModel?.answerMap?.get("turn_id") ?: ""

            map[AnalyticsTracker.AnalyticsEvent.EventParam.AMOUNT] = session?.participationCost?.amount ?: ""


            // Follows the same pattern as the first-answer event: the first accepted answer sends
            // FIRSTCURRENCYSPENT, then the flag is saved as false.
            var eventAction = if (SessionManager.getInstance().userData?.preferences?.yetToSpendCurrency == true) AnalyticsTracker.AnalyticsEvent.EventAction.FIRSTCURRENCYSPENT else AnalyticsTracker.AnalyticsEvent.EventAction.CURRENCYSPENT
            if (SessionManager.getInstance().userData?.preferences?.yetToSpendCurrency == true){
                var user = SessionManager.getInstance().userData
                user?.preferences?.yetToSpendCurrency = false
                user?.let { SessionManager.getInstance().updateUser({ }, it) }
            }

            AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.AnalyticsEvent(eventAction, map))


        }
        // Runs for every status that gets past the viewCreated check, including unknown strings.
        gameAdapter?.notifyDataSetChanged()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode,
                data)
        // Handle store redirect
        if (requestCode == DialogActivity.requestCode){
            if (data?.getStringExtra("action") ==
                    DialogActivity.DialogResultAction.GameDialogCanceled.value)
                submitting = false
            else {
                submitting = false
                (activity
                        as? BroadcastActivity)
                        ?.selectPage(0)
            }
        }
    }

    fun updateBalance(){
        Log.e("updated", "updated")


        // runOnUiThread lets this method be called from any thread. If the activity or view is
        // gone, nothing is updated.
        activity?.runOnUiThread {
            view?.apply {

                this.findViewById<AutofitTextView>(AppResources
                        .ViewIds.balanceTextView)
                        .text = AppUtils.formatCompactNumber(SessionManager.getInstance().userData?.balances?.firstOrNull()?.amount?:"0")


            }
        }
    }

}
