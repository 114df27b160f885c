/*
 * Shows a list of hosts that the user can follow or unfollow, in an onboarding layout or a plain
 * list layout chosen by the launching intent. onCreate sets which views are visible for the mode,
 * starts the first load through HostsViewModel, and wires an adapter whose source reads each row
 * from that view model. It also adds paging on scroll and swipe-to-refresh, and the adapter is
 * notified after each change the view model reports. A failed first load opens
 * FailureAlertDialogFragment, whose onApiError callback retries the load.
 */
package com.priretor.taqki

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import app.adapters.SubscribeHostAdapter
import app.core.AnalyticsTracker
import app.core.FirstLaunchTracker
import app.core.SessionManager
import app.dialog.FailureAlertDialogFragment
import api.AuthService
import api.MemberRepository
import viewmodel.HostsViewModel

class HostsActivity : AppCompatActivity(), FailureAlertDialogFragment.ApiErrorListener {

    /**
     * The platform argument is not used. The load is retried, and only success dismisses the
     * dialog, refreshes the rows and hides the progress bar. Another failure leaves the dialog
     * open for a further retry.
     */
    override fun onApiError(platform: AuthService.LoginPlatform) {

        viewModel?.loadHosts { success: Boolean ->
            if (success) {
                failureDialog.dismiss()
                adapter?.notifyDataSetChanged()
                val progressBar = findViewById<ProgressBar>(AppResources.ViewIds.progressBar)
                progressBar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * A single dialog instance, shown at most by the failed first load below and dismissed by
     * onApiError.
     */
    private val failureDialog = FailureAlertDialogFragment()
    private var adapter: SubscribeHostAdapter? = null

    private var viewModel: HostsViewModel? = HostsViewModel()
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while a scroll-triggered page request is in flight. It is set just before refreshHosts
     * is called and cleared in its callback, whatever the result.
     */
    private var loading = false
    private var context: Context? = null

    /**
     * Holds the intent's "mode" extra. It is compared only against HOSTSLIST and ONBOARDING
     * values.
     */
    private var mode : String= ""

    /**
     * Each value is the string expected in the "mode" extra, and the same string is sent to
     * analytics as the screen name.
     */
    enum class Mode(var value: String) {
        ONBOARDING("onboarding"),
        HOSTSLIST("hosts list")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hosts)

        context = this

        // The extra picks the layout below. "hosts list" removes the done button. Any other value,
        // including "onboarding", shows the onboarding panel and keeps the done button invisible
        // but still taking up space.
        mode = intent.getStringExtra("mode")
        AnalyticsTracker.getInstance().trackScreen(this, mode)

        if (mode == Mode.HOSTSLIST.value) {
            val doneButton = findViewById<Button>(AppResources.ViewIds.doneButton)

            doneButton.visibility = View.GONE
        } else {
            val onboardingRelativeLayout =
                findViewById<RelativeLayout>(AppResources.ViewIds.onBoardingRelativeLayout)

            onboardingRelativeLayout.visibility = View.VISIBLE

            val doneButton = findViewById<Button>(AppResources.ViewIds.doneButton)

            doneButton.visibility = View.INVISIBLE
        }

        val progressBar = findViewById<ProgressBar>(AppResources.ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE

        // The progress bar is hidden whether the load succeeds or fails. On failure the dialog is
        // made cancelable and given this activity as listener, so its retry lands in onApiError.
        viewModel?.loadHosts { success: Boolean ->
            if (success) {
                adapter?.notifyDataSetChanged()
            } else {
                failureDialog.isCancelable = true
                failureDialog.setListener(this)
                failureDialog.show(supportFragmentManager, null)
            }

            progressBar.visibility = View.INVISIBLE
        }

        val closeButton = findViewById<Button>(AppResources.ViewIds.closeButton)
        // Hiding the onboarding panel is the only step here that reveals the done button. In
        // onboarding mode, the user therefore has to close the panel before finishing.
        closeButton.setOnClickListener {
            val onboardingRelativeLayout =
                findViewById<RelativeLayout>(AppResources.ViewIds.onBoardingRelativeLayout)
            onboardingRelativeLayout.visibility = View.INVISIBLE

            val doneButton = findViewById<Button>(AppResources.ViewIds.doneButton)

            doneButton.visibility = View.VISIBLE
        }

        val doneButton = findViewById<Button>(AppResources.ViewIds.doneButton)
        // With a signed-in user, the onboarding preference is cleared, the member is saved, and
        // the activity finishes only when the update reports true. A failed update leaves the
        // screen open. With no user, the activity finishes at once.
        doneButton.setOnClickListener {
            val profileData = SessionManager.getInstance().getUserData()
            if (profileData != null) {
                profileData.preferences?.onboarding = false

                var memberRepository = MemberRepository()
                memberRepository.updateMember(profileData) { status ->
                    if (status == true) {
                        //Success Case
                        finish()
                    }
                }

            } else {
                finish()
            }
        }

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The source supplies the row view, the count and each item straight from the view model
        // at the moment they are read. Notifying the adapter is enough to show new data.
        adapter =
            SubscribeHostAdapter(object : SubscribeHostAdapter.SubscribeHostSource {
                // Runs only with a session. The toggle request goes out first; analytics and the
                // local flip follow. If the request's callback reports failure, it flips followed
                // back and refreshes, undoing the change made below.
                override fun onSubscribeClick(position: Int) {
                    runIfSignedIn {
                        viewModel?.toggleHost(position) { success: Boolean ->
                            if (!success) {
                                var host = viewModel?.getHost(position)
                                var isFollowed = host?.followed
                                if (isFollowed != null) {
                                    viewModel?.getHost(position)?.followed = !isFollowed
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }

                        var host = viewModel?.getHost(position)

                        var action : AnalyticsTracker.AnalyticsEvent.EventAction
                        var eventParams : HashMap<AnalyticsTracker.AnalyticsEvent.EventParam, String?> = HashMap()
                        eventParams.put(AnalyticsTracker.AnalyticsEvent.EventParam.HOSTID, host?.username ?: "")

                        // The action is chosen from the state before the local flip. A host that
                        // is followed gives UNFOLLOWHOST. For an unfollowed host on a first launch
                        // in onboarding mode, the action is FLOFOLLOWHOST and the first-launch
                        // flag is cleared. Otherwise yetToFollowHost true gives FIRSTFOLLOWHOST
                        // and resets that flag in memory, and anything else gives FOLLOWHOST.
                        if (host?.followed ?: false) {
                            action = AnalyticsTracker.AnalyticsEvent.EventAction.UNFOLLOWHOST
                        } else {
                            var profileData = SessionManager.getInstance().getUserData()
                            if (FirstLaunchTracker.getInstance().isFirstLaunch() && mode == Mode.ONBOARDING.value) {
                                action = AnalyticsTracker.AnalyticsEvent.EventAction.FLOFOLLOWHOST
                                FirstLaunchTracker.getInstance().setFirstLaunch(false)
                            } else if ((profileData?.preferences?.yetToFollowHost) == true) {
                                profileData?.preferences?.yetToFollowHost = false
                                action = AnalyticsTracker.AnalyticsEvent.EventAction.FIRSTFOLLOWHOST
                            } else {
                                action = AnalyticsTracker.AnalyticsEvent.EventAction.FOLLOWHOST
                            }
                        }

                        var event : AnalyticsTracker.AnalyticsEvent = AnalyticsTracker.AnalyticsEvent(action, eventParams)
                        AnalyticsTracker.getInstance().trackEvent(event)

                        // Followed is flipped locally right away, so the row changes before the
                        // request answers.
                        var isFollowed = viewModel?.getHost(position)?.followed
                        if (isFollowed != null) {
                            viewModel?.getHost(position)?.followed = !isFollowed
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }

                // Each read inflates a fresh row. The content root is passed only for layout
                // parameters; the row is not attached to it.
                override val view: View
                    get() {
                        val rootViewGroup = findViewById<View>(android.R.id.content) as ViewGroup
                        return LayoutInflater.from(rootViewGroup.context)
                            .inflate(R.layout.row_hosts, rootViewGroup, false)
                    }

                override val count: Int
                    get() = viewModel!!.getHostListSize()


                override fun getItem(position: Int) = viewModel!!.getHostItem(position)
            })

        val hostsRecyclerView =
            findViewById<RecyclerView>(AppResources.ViewIds.hostsRecyclerView)
        hostsRecyclerView.layoutManager = layoutManager

        // The divider follows the layout manager's vertical orientation and uses the custom hosts
        // divider drawable.
        val dividerItemDecoration = layoutManager?.let { DividerItemDecoration(this, it.orientation) }
        if (dividerItemDecoration != null) {
            val divider: Drawable? =
                context?.let { ContextCompat.getDrawable(it, R.drawable.hosts_recyclerview_divider) }
            dividerItemDecoration.setDrawable(divider!!)
        }
        if (dividerItemDecoration != null) {
            hostsRecyclerView.addItemDecoration(dividerItemDecoration)
        }
        hostsRecyclerView.setHasFixedSize(true)
        hostsRecyclerView.isMotionEventSplittingEnabled = false
        hostsRecyclerView.adapter = adapter

        hostsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            }

            // The check runs on each scroll-state change, not on every scrolled pixel. itemCount
            // is the total number of rows, so with 20 rows a page is requested once the last
            // visible position reaches 19.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val visibleItemCount = layoutManager?.itemCount
                val pastVisibleItem = layoutManager?.findLastVisibleItemPosition()

                // Load the next page once the last item is reached
                if (visibleItemCount != null && pastVisibleItem != null) {
                    if (pastVisibleItem >= visibleItemCount - 1) {
                        // Blocks overlapping page requests. The flag is cleared once the request
                        // answers, so a failed page is asked for again on a later scroll.
                        if (!loading) {
                            loading = true
                            viewModel?.refreshHosts { success: Boolean ->
                                if (success) {
                                    adapter?.notifyDataSetChanged()
                                }
                                loading = false
                            }
                        }
                    }
                }
            }
        })

        val swipeToRefresh =
            findViewById<SwipeRefreshLayout>(AppResources.ViewIds.swipeToRefreshLayout)
        // The swipe spinner is stopped at once and the progress bar is shown in its place. The
        // list is cleared, then reloaded. The reload callback ignores its result, so the bar is
        // hidden even when loading fails.
        swipeToRefresh.setOnRefreshListener {
            val progressBar = findViewById<ProgressBar>(AppResources.ViewIds.progressBar)
            progressBar.visibility = View.VISIBLE

            viewModel?.clearHosts {
                adapter?.notifyDataSetChanged()
            }

            swipeToRefresh.isRefreshing = false

            viewModel?.loadHosts {
                progressBar.visibility = View.INVISIBLE
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Gates actions that need a session. Without user data the action is skipped and a
     * "HandleAPIError" broadcast is sent instead.
     */
    private fun runIfSignedIn(action: () -> Unit) {
        if (SessionManager.getInstance().getUserData() != null) {
            action()
        } else {
            sendBroadcast(Intent("HandleAPIError"))
        }
    }
}
