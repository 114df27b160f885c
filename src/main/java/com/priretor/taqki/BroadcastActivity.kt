/*
 * Plays a live RTC video stream as an audience member, alongside a chat list, host details, the
 * user's balance, leaderboard rank and one game fragment (trivia or roulette) inside a pager.
 * onCreate reads the Contest extra, creates the RTC engine, joins the session's channel and wires
 * the view model callbacks for messages, turn status and leaderboard ranks. Engine callbacks go
 * through runOnUiThread to add, hide or remove a single remote SurfaceView. Keyboard changes and
 * panel toggles resize linContainingFragments, and a height of exactly 100 px marks the collapsed
 * panel. onResume and onPause register and unregister the receiver and mute or unmute the stream,
 * and onDestroy leaves the channel and destroys the engine.
 */
package com.priretor.taqki

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import app.adapters.LeaderboardAdapter
import app.adapters.MainPagerAdapter
import app.adapters.MessageAdapter
import app.core.AnalyticsTracker
import app.core.AnalyticsTracker.AnalyticsEvent
import app.core.AnalyticsTracker.AnalyticsEvent.EventAction
import app.core.AnalyticsTracker.AnalyticsEvent.EventParam
import app.core.AppUtils
import app.core.SessionManager
import app.dialog.BroadcastGameFragment
import app.dialog.RouletteFragment
import app.dialog.SessionDeactivatedDialog
import app.profile.HomeFragment

import custom.widget.CustomTextView
import custom.widget.keyboard.KeyboardListener
import custom.widget.keyboard.KeyboardPopup

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas

import java.io.Serializable
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_broadcast.*

import model.Contest

import viewmodel.BroadcastViewModel
import viewmodel.NewLeaderboardViewModel

/**
 * Implements the deactivation dialog listener (onConfirm) and the keyboard listener
 * (onKeyboardChanged), so both can be handed this activity directly.
 */
class BroadcastActivity : AppCompatActivity(), SessionDeactivatedDialog.ISessionDesactivated, KeyboardListener {

    private  var appContext: Context? = null
    private  var keyboardWatcher: KeyboardPopup? =null
    private  var captionTextView: CustomTextView?= null
    /**
     * Holds the last keyboard height above 300 px, which is used to size the fragment panel while
     * the keyboard is open.
     */
    private  var fragmentHeight: Int = 0
    private lateinit var messageAdapter: MessageAdapter
    private var rtcEngine: RtcEngine? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set to true when toggleChatPanelState collapses the panel, and reset only when a keyboard
     * taller than 300 px appears. While it is true, a closing keyboard does not re-expand the
     * collapsed panel.
     */
    private var fragmentsHidden: Boolean = false
    /**
     * At most one of these two is created in onCreate, chosen by gameType. Every call on them uses
     * ?., so calls on the fragment that was not created are skipped.
     */
    private var triviaFragment: BroadcastGameFragment? = null
    private var rouletteFragment: RouletteFragment? = null
    /**
     * Filled from display metrics in onCreate. It sets the chat list height and the expanded panel
     * height.
     */
    private var screenHeight: Int = 0

    private var session: Contest? = null

    /**
     * observeGameStatus is registered again on every onResume, so this flag keeps the deactivation
     * dialog to a single showing per activity instance.
     */
    private var sessionDialogShown: Boolean = false

    val viewModel = BroadcastViewModel()

    /**
     * A height above 300 px counts as an open keyboard, and the panel is sized to keyboard plus
     * close bar plus 10. For example, 800 + 120 + 10 gives 930 px. A height of 300 or less counts
     * as closed, and the panel expands unless the user collapsed it.
     */
    override fun onKeyboardChanged(keyboardHeight: Int, orientation: Int) {
        rvMessages.smoothScrollToPosition(viewModel.getChatCount())
        if (keyboardHeight > 300) {
            Log.e("check", "check")
            fragmentHeight = keyboardHeight
            val parms = linContainingFragments.layoutParams as RelativeLayout.LayoutParams
            parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            parms.height = fragmentHeight + closeFragmentRelativeLayout.height + 10
            linContainingFragments.layoutParams = parms
            linContainingFragments.visibility = View.VISIBLE
            fragmentsHidden = false
        } else {
            if (!fragmentsHidden) {
                expandChatPanelState()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_broadcast)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The font is loaded from MyApplication.appContext, and the !! throws if that context is
        // null.
        val typeface = Typeface.createFromAsset(MyApplication.appContext!!.assets, "fonts/tajawal-bold.ttf")
        balanceTextView.typeface = typeface
        leaderboardTextView.typeface = typeface

        // This must be set before initRtcEngine, which passes appContext to RtcEngine.create.
        // showRemoteVideo and the layout manager also read it.
        appContext = this@BroadcastActivity
        Log.e("destroyed", "created")

        AnalyticsTracker.getInstance().trackScreen(this, "Broadcast")

        // as? gives null when the extra is missing or not a Contest. Session reads below fall back
        // to "" or to placeholders. It is read before joining, which takes the channel from it.
        session = (intent.getSerializableExtra("session") as? Contest)

        // AGORA RTC CALLS
        initRtcEngine()
        // Video is enabled before joining, and the join reads session?.channel, so the session
        // extra has to be assigned above this point.
        enableRtcVideo()
        joinChannel()
        rtcEngine?.enableVideo()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels

        // The chat list gets a fixed share of the screen height. For a 1920 px screen, 1920 / 5.5
        // = 349.09, which truncates to 349 px.
        rvMessages.layoutParams.height = (screenHeight / 5.5).toInt()

        keyboardWatcher = KeyboardPopup(this@BroadcastActivity)
        captionTextView = CustomTextView(this@BroadcastActivity)

        // post defers showing the keyboard popup until parentLayout's message queue runs, after
        // the view has been attached.
        parentLayout.post {
            keyboardWatcher?.show()
        }

        AppUtils.loadImage(programImageView, session?.programme?.imageThumbs?.original, R.drawable.profile_placeholder)
        AppUtils.loadImage(topProgramImageView, session?.programme?.imageThumbs?.original, R.drawable.profile_placeholder)

        // Later getSession calls in the leaderboard click handler and in the message analytics
        // read the value stored here.
        viewModel.setSession(session)

        // Analytics track
        val eventParams = HashMap<EventParam, String>()
        eventParams[EventParam.SESSIONID] = session?.identifier ?: ""
        eventParams[EventParam.HOSTID] = session?.host?.username ?: ""
        eventParams[EventParam.PROGRAMMEID] = session?.programme?.identifier ?: ""

        // On a user's first join, the flag is flipped to false and saved through updateUser with
        // an empty callback, so FIRSTJOINBROADCAST is tracked once. A null user or null
        // preferences compare unequal to true and yield JOINBROADCAST.
        val eventType = when(SessionManager.getInstance().userData?.preferences?.yetToJoinBroadcast == true) {
            true -> {
                val user = SessionManager.getInstance().userData
                user?.preferences?.yetToJoinBroadcast = false
                if(user != null) {
                    SessionManager.getInstance().updateUser( { }, user)
                }
                EventAction.FIRSTJOINBROADCAST
            }
            false -> EventAction.JOINBROADCAST
        }

        AnalyticsTracker.getInstance().trackEvent(AnalyticsEvent(eventType, eventParams))

        // Load User's Balance
        if (SessionManager.getInstance().userData != null) {
            // The cached first balance, or "0", is shown unformatted at once. The loadUserBalance
            // callback then replaces it with a compact formatted value and pushes the refresh into
            // whichever game fragment exists.
            balanceTextView.text = (SessionManager.getInstance().userData?.balances?.firstOrNull()?.amount)?:"0"
            viewModel.loadUserBalance {
                balanceTextView.text = AppUtils.formatCompactNumber((SessionManager.getInstance().userData?.balances?.firstOrNull()?.amount)?:"0")

                // live refresh balance
                triviaFragment?.updateBalance()
                rouletteFragment?.onUpdated()
            }
        }

        // Load Host Data
        AppUtils.loadImage(hostImageView, session?.host?.imageThumbs?.original, R.drawable.profile_placeholder)
        hostName.text = session?.host?.displayName

        // Join session
        if (SessionManager.getInstance().userData != null) {
            // Only a signed-in user joins the session; viewers without userData still get the
            // video and chat views.
            viewModel.joinSession()
        }

        // Messages
        messageAdapter = MessageAdapter(object: MessageAdapter.MessageDataSource {
            override fun onEulaClick() {
                toggleChatPanelState()
            }

            override fun getItem(position: Int): MessageAdapter.MessageItem {
                return viewModel.getChatItem(position)
            }

            override fun getEulaView(): View {
                val root: ViewGroup = findViewById(android.R.id.content)
                return LayoutInflater
                        .from(root.context)
                        .inflate(R.layout.row_eula_chat, root, false)
            }

            override fun getMessageView(): View {
                val root: ViewGroup = findViewById(android.R.id.content)
                return LayoutInflater
                        .from(root.context)
                        .inflate(R.layout.row_chat, root, false)
            }

            override fun getItemCount() = viewModel.getChatCount()
        })
        layoutManager = LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
        rvMessages.layoutManager = layoutManager
        rvMessages.adapter = messageAdapter

        // The list's own size is declared independent of its content, and multi-touch splitting
        // across rows is disabled.
        rvMessages.setHasFixedSize(true)
        rvMessages.setMotionEventSplittingEnabled(false)

        // Init View Pager
        val mainPagerAdapter = MainPagerAdapter(supportFragmentManager)

        // Only an exact trivia gameType selects the trivia fragment; any other value, including a
        // null session, selects roulette.
        if(session?.gameType == Contest.GameType.trivia) {
            triviaFragment = BroadcastGameFragment()
            mainPagerAdapter.addFragment(triviaFragment!!)
        } else {
            rouletteFragment = RouletteFragment()
            mainPagerAdapter.addFragment(rouletteFragment!!)
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Switching pages drops chat focus, hides the keyboard and sets ADJUST_NOTHING, so the
            // window is neither resized nor panned.
            override fun onPageSelected(position: Int) {
                chatEditText.clearFocus()
                if (currentFocus != null) {
                    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow((currentFocus!!).windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
                }
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }

        })

        viewPager.adapter = mainPagerAdapter
        viewPager.currentItem = 1

        relRecycler.setOnClickListener {
            toggleChatPanelState()
        }

        leaderboardLayout.setOnClickListener {
            val leaderboard = Intent(this, NewLeaderboardActivity::class.java)
            leaderboard.putExtra("source", NewLeaderboardViewModel.Source.Broadcast.name)
            leaderboard.putExtra("session", (viewModel.getSession() as Serializable?))
            startActivity(leaderboard)
        }

        // Hides the keyboard, returns to page 1 and, when the panel's measured height is exactly
        // the collapsed 100 px, expands it and refreshes the trivia reward list.
        programImageView.setOnClickListener {
            chatEditText.clearFocus()
            if (currentFocus != null) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow((currentFocus!!).windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            viewPager.currentItem = 1
            val h = linContainingFragments.height
            if (h == 100) {
                expandChatPanelState()
                triviaFragment?.rewardAdapter?.notifyDataSetChanged()
                Log.e("visibility", "visible")
            }
        }

        // Focuses the chat field and asks the IME to show the keyboard. ADJUST_NOTHING is applied
        // around these calls so the keyboard overlays the window, and panel sizing is left to
        // onKeyboardChanged.
        closeFragmentRelativeLayout.setOnClickListener {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            chatEditText.requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(chatEditText, InputMethodManager.SHOW_IMPLICIT)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

        // send message
        sendImageView.setOnClickListener { sendChatMessageInternal() }

        // Setup Enter send feature
        chatEditText.setOnKeyListener({ v, keyCode, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                // Enter is handled on ACTION_DOWN only, where it sends the message and consumes
                // the event. The matching ACTION_UP falls through to false.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendChatMessageInternal()
                    return@setOnKeyListener true
                }
            }
            false
        })

        // OBSERVE LIVE MESSAGES
        viewModel.observeMessages { newOrRemoved ->
            messageAdapter?.notifyDataSetChanged()
            // Any addition or removal refreshes the whole list and then scrolls toward its end.
            rvMessages.smoothScrollToPosition(viewModel.getChatCount())
        }

        // OBSERVE SESSION TURN PROGRESS
        viewModel.observeTurnStatus { status ->
            runOnUiThread {
                // Null statuses are ignored. A non-null status is forwarded to both fragment
                // references, but only the one that exists receives it.
                if (status != null) {
                    triviaFragment?.onStatusChanged(status)

                    rouletteFragment?.handleStatus(status)
                }
            }
        }

        // LOAD LEADERBOARD
        viewModel.loadLeaderboardRanks { rank, state  ->
            leaderboardTextView.text = rank
            // Down and Up get arrow icons, and any other state, including null, shows the equal
            // icon.
            when(state) {
                LeaderboardAdapter.RankChange.Down -> rankStateImageView?.setImageResource(R.drawable.leaderboard_ic_down)
                LeaderboardAdapter.RankChange.Up -> rankStateImageView?.setImageResource(R.drawable.leaderboard_ic_up)
                else -> rankStateImageView?.setImageResource(R.drawable.leaderboard_ic_equal)
            }
        }
    }

    /**
     * Each handler that touches views posts its work through runOnUiThread before changing the
     * container.
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            runOnUiThread { showRemoteVideo(uid) }
        }

        // The container holds at most one view; it is removed only when its own uid goes offline.
        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread { if (relVideoContainer.getChildAt(0)?.tag == uid) removeRemoteVideos() }
        }

        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            runOnUiThread { setRemoteVideoVisibility(uid, muted) }
        }

        override fun onRtcStats(stats: RtcStats?) {
            super.onRtcStats(stats)
        }
    }

    /**
     * The first decoded remote stream gets a SurfaceView created by the engine and bound to that
     * uid with RENDER_MODE_HIDDEN. The view is tagged with the uid so mute and offline events can
     * match it. The !! throws if the engine has already been nulled in onDestroy.
     */
    private fun showRemoteVideo(uid: Int) {
        // Only one remote video view is shown; skip if one already exists.
        fun renewRemoteUidView(uid: Int) {
            val container = relVideoContainer
            if (container.childCount >= 1) {
                return
            }

            // Create render view by RtcEngine
            val surfaceView = RtcEngine.CreateRendererView(appContext)
            relVideoContainer.addView(surfaceView)
            // Setup remote video to render
            rtcEngine!!.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid))

            // Tag view with uid for future reference
            surfaceView.setTag(uid)
        }

        renewRemoteUidView(uid)
    }

    private fun removeRemoteVideos() {
        relVideoContainer.removeAllViews()
    }

    /**
     * Only the single child is checked. If its Int tag equals uid, the view is set GONE while
     * muted and VISIBLE otherwise, and other uids are ignored.
     */
    private fun setRemoteVideoVisibility(uid: Int, muted: Boolean) {
        val container = relVideoContainer
        if(container.childCount == 0) return

        val view = container.getChildAt(0) as SurfaceView
        val tag = view.tag
        if (tag != null && (tag as Int == uid)) {
            view.visibility = if (muted) View.GONE else View.VISIBLE
        }
    }

    private fun enableRtcVideo() {
        rtcEngine?.enableVideo()
    }

    private fun joinChannel() {
        // Joins with a null token and the session's channel name, which is null if the session is
        // missing. A uid of 0 lets the SDK assign one.
        rtcEngine?.joinChannel(null, session?.channel, "test", 0)
    }

    private fun leaveChannel() {
        rtcEngine?.leaveChannel()
    }

    /**
     * The audience role and the live-broadcasting profile are set right after creation. Any
     * failure is rethrown as a RuntimeException carrying the stack trace, which ends the activity.
     */
    private fun initRtcEngine() {
        try {
            rtcEngine = RtcEngine.create(appContext, "YOUR_AGORA_APP_ID", rtcEventHandler)
            rtcEngine?.setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_AUDIENCE)
            rtcEngine?.setChannelProfile(io.agora.rtc.Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        } catch (ex: Exception) {
            ex.printStackTrace()
            throw RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Runs block only for a signed-in user; without userData it signs out instead.
     */
    private fun runWhenSessionReady(block: () -> Unit) {
        when(SessionManager.getInstance().userData != null){
            true -> block()
            false -> SessionManager.getInstance().signOut()
        }

    }

    /**
     * Detaches the keyboard listener, hides the keyboard using the decor view's token, and mutes
     * remote audio while stopping video. The receiver registered in onResume is unregistered here,
     * and unregistering one that is not registered throws IllegalArgumentException, so the two
     * calls must stay paired.
     */
    override fun onPause() {
        super.onPause()
        keyboardWatcher?.setKeyboardListener(null)
        val focusedView = window.decorView
        val inputMethodManager = (appContext?.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(focusedView.windowToken, 0)

        rtcEngine?.muteAllRemoteAudioStreams(true)
        rtcEngine?.disableVideo()

        unregisterReceiver(backPressedReceiver)
    }

    /**
     * Registers the receiver for the keyboard back broadcast, re-adds the game status observer,
     * then rejoins the channel and reverses onPause's muting and disabled video.
     */
    override fun onResume() {
        super.onResume()

        val filter =  IntentFilter("OnKeyboardBackPressed")

        keyboardWatcher?.setKeyboardListener(this)

        registerReceiver(backPressedReceiver, filter)
        keyboardWatcher?.setKeyboardListener(this)

        viewModel.observeGameStatus {
            // show session deactive dialog
            val intent = Intent("NotifySession")
            // The refreshOnly NotifySession broadcast is sent on every status callback, even after
            // the dialog has already been shown once.
            intent.putExtra("refreshOnly", true)
            sendBroadcast(intent)

            if(!sessionDialogShown) {
                sessionDialogShown = true
                val dialog = SessionDeactivatedDialog()
                dialog.isCancelable = true
                dialog.setListener(this)
                dialog.show(supportFragmentManager, null)
            }
        }

        joinChannel()
        rtcEngine?.enableVideo()
        rtcEngine?.muteAllRemoteAudioStreams(false)
    }

    /**
     * Each "OnKeyboardBackPressed" broadcast toggles the chat panel between collapsed and
     * expanded.
     */
    private val backPressedReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            toggleChatPanelState()
        }
    }

    /**
     * Leaves the channel before destroying the engine and clears the field, then drops the view
     * model listeners and clears HomeFragment.isBroadcastOpen.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.e("destroyed", "destroyed")
        leaveChannel()
        RtcEngine.destroy()
        rtcEngine = null

        viewModel.unsubscribeListeners()
        HomeFragment.isBroadcastOpen = false
    }

    /**
     * The expanded height is a third of the screen plus 150. For example, 1920 / 3 + 150 = 790 px.
     */
    private fun expandChatPanelState() {
        val parms = linContainingFragments.layoutParams as RelativeLayout.LayoutParams
        parms.height = screenHeight /3 + 150
        linContainingFragments.layoutParams = parms
        linContainingFragments.visibility = View.VISIBLE
    }

    /**
     * A measured height of exactly 100 px is read as collapsed and expands the panel. Any other
     * height collapses it to 100 px, hides the keyboard, marks fragmentsHidden and stretches the
     * chat list.
     */
    private fun toggleChatPanelState() {
        val h = linContainingFragments.height
        if (h == 100) {
            expandChatPanelState()
            triviaFragment?.rewardAdapter?.notifyDataSetChanged()
            Log.e("visibility", "visible")
        } else {
            fragmentsHidden = true
            if (currentFocus != null) {
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow((currentFocus!!).windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)
            }
            val parms = linContainingFragments.layoutParams as RelativeLayout.LayoutParams
            parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            parms.height = 100
            linContainingFragments.layoutParams = parms
            Log.e("visibility", "invisible")
            // set recycler view height
            // The chat list then fills the space between topLayout and the collapsed panel.
            relRecycler.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val params = relRecycler.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ABOVE, R.id.linContainingFragments)
            params.addRule(RelativeLayout.BELOW, R.id.topLayout)
            relRecycler.layoutParams = params
        }
    }

    /**
     * The trimmed text is sent only when non-empty and the user is signed in, and the field is
     * cleared in the send callback. The analytics event below is tracked on every call, including
     * empty input.
     */
    private fun sendChatMessageInternal() {
        val message = chatEditText.text?.trim().toString()
        if (!TextUtils.isEmpty(message)) {
            runWhenSessionReady {
                viewModel.sendMessage(message) {
                    chatEditText.setText("")
                }
            }
        }

        //Analytics track
        val eventParams = HashMap<EventParam, String>()
        eventParams[EventParam.SESSIONID] = viewModel.getSession()?.identifier ?: ""
        eventParams[EventParam.HOSTID] = viewModel.getSession()?.host?.username ?: ""
        eventParams[EventParam.PROGRAMMEID] = viewModel.getSession()?.programme?.identifier ?: ""

        // On the first send, yetToSendMessage is flipped and saved, so FIRSTSENDMESSAGE is tracked
        // once per user. Later sends track SENDMESSAGE.
        val eventType = when(SessionManager.getInstance().userData?.preferences?.yetToSendMessage == true) {
            true -> {
                val user = SessionManager.getInstance().userData
                user?.preferences?.yetToSendMessage = false
                if(user != null) {
                    SessionManager.getInstance().updateUser( { }, user)
                }
                EventAction.FIRSTSENDMESSAGE
            }
            false -> EventAction.SENDMESSAGE
        }

        AnalyticsTracker.getInstance().trackEvent(AnalyticsEvent(eventType, eventParams))
    }

    /**
     * Called from SessionDeactivatedDialog through the listener set in onResume.
     */
    override fun onConfirm() {
        // exit broadcast
        finish()
    }

    /**
     * Lets other code switch the pager to a given page index.
     */
    fun selectPage(pageIndex: Int) {
        viewPager.currentItem = pageIndex
    }

    /**
     * Back does not close the screen directly. It opens the exit confirmation, and
     * onActivityResult handles the answer.
     */
    override fun onBackPressed() {
        val intent = Intent(this, DialogActivity::class.java)
        intent.putExtra("dialog", DialogActivity.DialogType.ConfirmExit.value)
        startActivityForResult(intent, DialogActivity.requestCode)
    }

    /**
     * Finishes only when the request code matches and the returned action equals
     * ExitBroadcastConfirmed. A null data intent or any other action keeps the broadcast open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == DialogActivity.requestCode) {
            val action = data?.getStringExtra("action")
            if(action == DialogActivity.DialogResultAction.ExitBroadcastConfirmed.value)
                finish()
        }
    }
}
