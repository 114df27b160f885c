/*
 * Builds the home screen: four horizontal lists (sessions, competitions, hosts, programmes), an
 * onboarding panel and timed daily check-in dialogs. Each list gets its counts and items from a
 * HomeViewModel taken from MainActivity. onViewCreated wires the lists first; then, unless no
 * token is stored, it fetches the user, applies the onboarding state and calls loadHomeData, whose
 * view model callbacks refresh each adapter. A loading overlay stays up until both sessions and
 * competitions have answered once, tracked by two pending flags. The adapter sources read
 * viewModel with !!, so the lists must not query them before onViewCreated assigns it.
 */
package app.profile

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.adapters.ImageAdapter
import app.adapters.ProfileAdapter
import app.adapters.CompetitionAdapter
import app.adapters.SessionAdapter
import app.core.AnalyticsTracker
import app.core.AnalyticsTracker.AnalyticsEvent
import app.core.FirstLaunchTracker
import app.core.SessionManager
import app.core.TokenStore
import app.dialog.DailyAmountDialog
import app.dialog.DailyDialog
import app.dialog.FailureAlertDialogFragment
import com.priretor.taqki.AppResources
import com.priretor.taqki.BroadcastActivity
import com.priretor.taqki.MainActivity
import com.priretor.taqki.MyApplication
import com.priretor.taqki.NewLeaderboardActivity
import com.priretor.taqki.ProgramsActivity
import com.priretor.taqki.R
import com.priretor.taqki.RegisterActivity
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import model.UserProfile
import api.MemberRepository
import viewmodel.HomeViewModel
import viewmodel.NewLeaderboardViewModel

/**
 * Returns the fragment's root view or throws IllegalStateException when there is none, which is
 * before onCreateView returns or after the view is destroyed. Every setup method and
 * updateOnBoardingState depend on this, so they only work while the view exists.
 */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

class HomeFragment : Fragment(), DailyDialog.DailyCallback {

    // Set while a next-page request for sessions is in flight, so repeated scroll-state changes
    // start only one request at a time; hostsLoadingMore does the same for hosts.
    private var sessionsLoadingMore = false
    private var hostsLoadingMore = false
    // Written by loadHomeData to record whether the latest sessions load failed.
    private var sessionsFailed = false
    private var sessionsLayoutManager: LinearLayoutManager? = null
    private var programsLayoutManager: LinearLayoutManager? = null
    private var competitionsLayoutManager: LinearLayoutManager? = null
    private val failureDialog = FailureAlertDialogFragment()
    // Both start true, so the overlay shown in onViewCreated stays until each first load answers.
    // Nothing shown sets them back to true, so later reloads do not show the overlay again.
    private var sessionsPending = true
    private var competitionsPending = true
    private var viewModel: HomeViewModel? = null
    // Single dialog instances reused on every show; the delayed dismissals check isAdded before
    // closing them.
    private val dailyDialog = DailyDialog()
    private val dailyAmountDialog = DailyAmountDialog()

    // Host items and counts come straight from the view model on each adapter query, so loadHosts
    // only needs to notify this adapter afterwards.
    private val hostsAdapter = ProfileAdapter(object : ProfileAdapter.ProfileSource {
        override fun getItem(position: Int): ProfileAdapter.ProfileModel {
            return viewModel!!.getHostItem(position)
        }

        override fun getCount(): Int {
            return viewModel!!.hostCount
        }

        override fun getItemView(): View {
            // Rows are inflated against the activity's content view with attachToRoot false, so
            // they get layout params from that parent without being added to it. An attached
            // activity is needed here, because a null result cannot be cast to ViewGroup.
            val scene = activity?.findViewById<View>(android.R.id.content) as ViewGroup
            return LayoutInflater.from(scene.context)
                .inflate(R.layout.row_home_hosts, scene, false)
        }

        // Tapping a host does nothing.
        override fun onItemClick(position: Int) {
        }
    })

    private val sessionsAdapter = SessionAdapter(object : SessionAdapter.SessionDataSource {

        override fun getItem(position: Int): SessionAdapter.SessionItem {
            return viewModel!!.getSessionItem(position)
        }

        override fun count(): Int {
            return viewModel!!.sessionCount
        }

        override fun createView(): View {
            val scene = activity?.findViewById<View>(android.R.id.content) as ViewGroup
            return LayoutInflater.from(scene.context)
                .inflate(R.layout.row_home_sessions, scene, false)
        }

        override fun onItemClick(position: Int) {
            val session = viewModel!!.getSession(position)
            // isBroadcastOpen lives on the companion, so every HomeFragment instance shares it.
            // Once one tap opens a broadcast, later taps on active sessions open nothing while it
            // stays true.
            if (session != null && session.isActive && !isBroadcastOpen) {
                isBroadcastOpen = true
                val intent = Intent(context, BroadcastActivity::class.java)
                intent.putExtra("session", session)
                startActivity(intent)
            }
            // A tap on an inactive session opens nothing and only logs a scheduling event. Any
            // missing session, host or programme identifier is sent as an empty string.
            if (session != null && !session.isActive) {
                val param: HashMap<AnalyticsEvent.EventParam, String?> =
                    HashMap<AnalyticsEvent.EventParam, String?>()
                param.put(AnalyticsEvent.EventParam.SESSIONID, session.identifier ?: "")
                param.put(AnalyticsEvent.EventParam.HOSTID, session.host?.username ?: "")
                param.put(AnalyticsEvent.EventParam.PROGRAMMEID, session.programme?.identifier ?: "")

                val user = SessionManager.getInstance().userData
                // This defaults to false when there is no cached user or no preferences, so the
                // plain SCHEDULEDSESSION event is logged.
                val isFirstSession = user?.preferences?.yetToScheduleSession ?: false

                val event = when (isFirstSession) {
                    true -> {
                        // The flag is cleared on the cached user at once, whatever updateUser
                        // later reports. With the flag true, the first tap logs
                        // FIRSTSCHEDULEDSESSION and every later tap logs SCHEDULEDSESSION.
                        val currentUser = SessionManager.getInstance().userData
                        currentUser?.preferences?.yetToScheduleSession = false
                        currentUser?.let {
                            SessionManager.getInstance().updateUser({}, it)
                        }
                        AnalyticsEvent(
                            AnalyticsEvent.EventAction.FIRSTSCHEDULEDSESSION,
                            param
                        )
                    }
                    false -> AnalyticsEvent(
                        AnalyticsEvent.EventAction.SCHEDULEDSESSION,
                        param
                    )
                }
                AnalyticsTracker.getInstance().trackEvent(event)
            }
        }
    })

    private val competitionsAdapter = CompetitionAdapter(object : CompetitionAdapter.CompetitionSource {
        override fun getItem(position: Int): CompetitionAdapter.CompetitionModel {
            return viewModel!!.getCompetitionItem(position)
        }

        override fun getCount(): Int {
            return viewModel!!.competitionCount
        }

        override fun getItemView(): View {
            val scene = activity?.findViewById<View>(android.R.id.content) as ViewGroup
            return LayoutInflater.from(scene.context)
                .inflate(R.layout.row_home_competitions, scene, false)
        }

        // Opens the leaderboard in competition mode. The source is passed as the enum name and the
        // competition comes from the view model at the tapped position.
        override fun onItemClick(position: Int) {
            val intent = Intent(context, NewLeaderboardActivity::class.java)
            intent.putExtra("source", NewLeaderboardViewModel.Source.Competition.name)
            intent.putExtra("competition", viewModel?.getCompetition(position))
            startActivity(intent)
        }
    })

    private val programsAdapter = ImageAdapter(object : ImageAdapter.ImageSource {

        override fun getItem(position: Int): ImageAdapter.ImageModel {
            return viewModel!!.getProgrammeItem(position)
        }

        override fun getCount(): Int {
            return viewModel!!.programmeCount
        }

        override fun getItemView(): View {
            val scene = activity?.findViewById<View>(android.R.id.content) as ViewGroup
            return LayoutInflater.from(scene.context)
                .inflate(R.layout.row_home_programs, scene, false)
        }

        // Every programme tap opens the same ProgramsActivity; the position is not passed on.
        override fun onItemClick(position: Int) {
            val intent = Intent(context, ProgramsActivity::class.java)
            startActivity(intent)
        }
    })

    companion object {
        // Set once a live session's broadcast screen is opened, so it is not opened again.
        var isBroadcastOpen: Boolean = false
    }

    // With refreshOnly true, only the lists are reloaded. Otherwise the onboarding state is
    // applied again from the cached user, not a fresh fetch, and the analytics user is identified
    // again before reloading. Both paths reach requireView through their callbacks or directly, so
    // the view must exist.
    fun onNewIntent(intent: Intent) {
        if (intent.getBooleanExtra("refreshOnly", false)) {
            loadHomeData()
        } else {
            updateOnBoardingState(SessionManager.getInstance().userData)
            AnalyticsTracker.getInstance().identifyUser()
            loadHomeData()
        }
    }

    // Opens registration from outside the fragment.
    fun openRegister() {
        startActivity(Intent(context, RegisterActivity::class.java))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both pending flags are still true here, so this shows the loading overlay before
        // anything is requested.
        updateLoadingLayout()
        AnalyticsTracker.getInstance().trackScreen(activity, "Session")
        FirstLaunchTracker.getInstance().consumeFirstLaunch()
        // The host activity must be MainActivity; any other host makes this cast throw.
        viewModel = (activity as MainActivity).homeViewModel
        // The stored token has to be loaded before the null check below. Otherwise a token saved
        // earlier would read as missing and send the user to registration.
        context?.let { TokenStore.getInstance().loadToken(it) }
        val face = Typeface.createFromAsset(MyApplication.getAppContext().assets, "fonts/tajawal-bold.ttf")
        requireView().findViewById<TextView>(AppResources.ViewIds.successTextView).typeface = face
        // With no token, registration opens and no data is loaded. If fetchUser fails, the data
        // is still loaded, without the onboarding state. Nothing happens once the view is gone.
        if (TokenStore.getInstance().token == null) {
            startActivity(Intent(activity, RegisterActivity::class.java))
        } else {
            // The view check covers callbacks that arrive after the view is destroyed. Without it,
            // updateOnBoardingState would throw from requireView.
            SessionManager.getInstance().fetchUser { success, user ->
                if (this@HomeFragment.view == null) return@fetchUser
                if (success) {
                    updateOnBoardingState(user)
                }
                loadHomeData()
            }
        }

        // The lists are wired at once, without waiting for fetchUser. They show whatever the view
        // model holds until loadHomeData's callbacks notify them.
        setupSessions()
        setupCompetitions()
        setupHosts()
        setupPrograms()
        setupCloseButton()

        // The refresh button reloads only sessions and competitions. It notifies both adapters
        // whatever the result, and it does not touch the pending flags, the overlay or the failure
        // dialog.
        requireView().findViewById<ImageView>(AppResources.ViewIds.refreshImageView).setOnClickListener {
            viewModel?.loadSessions {
                sessionsAdapter.notifyDataSetChanged()
            }
            viewModel?.loadCompetitions {
                competitionsAdapter.notifyDataSetChanged()
            }
        }
    }

    // When there is no cached user, the close button does nothing. Otherwise onboarding is
    // switched off on the cached user, the panel is hidden and the footer shown. The member is
    // then saved with an empty callback, and the daily check-in is offered in the same way as in
    // updateOnBoardingState.
    private fun setupCloseButton() {
        requireView().findViewById<Button>(AppResources.ViewIds.closeButton).setOnClickListener {
            SessionManager.getInstance().userData?.let {
                it.preferences?.onboarding = false
                requireView().findViewById<RelativeLayout>(AppResources.ViewIds.onBoardingLayout).visibility = View.GONE
                (activity as MainActivity).setFooterVisible(true)
                MemberRepository().updateMember(it, {})
                viewModel?.loadDailyCheckins { isDailyAvailable ->
                    if (isDailyAvailable == true) {
                        // The dialog is made non-cancellable before show, so a back press or an
                        // outside tap cannot close it before the timed dismissal.
                        dailyDialog.isCancelable = false
                        activity?.supportFragmentManager?.let { dailyDialog.show(it, null) }
                        dailyDialog.setListener(this@HomeFragment)
                        // The dialog is not cancellable by the user. It closes itself after 6000
                        // ms (6 s), also when Home has been left or put in the background.
                        Handler().postDelayed({
                            if (dailyDialog.isAdded) dailyDialog.dismissAllowingStateLoss()
                        }, 6000)
                    }
                }
            }
        }
    }

    private fun setupSessions() {
        // Each findViewById below looks up the same RecyclerView again. The layout manager is kept
        // in a field because the sessions and hosts scroll listeners both read its positions.
        sessionsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView).layoutManager = sessionsLayoutManager
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView).isMotionEventSplittingEnabled = false
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView).adapter = sessionsAdapter
        // PagerSnapHelper stops a fling on a single item, so the indicator attached next moves one
        // page per session.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView))
        requireView().findViewById<IndefinitePagerIndicator>(AppResources.ViewIds.indicator).attachToRecyclerView(
            requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView))
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.sessionsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This runs on every scroll-state change, idle included, so one gesture can pass
                // the check several times. Only the first starts a request, because
                // sessionsLoadingMore is already true for the rest.
                val lastPosition = sessionsLayoutManager?.itemCount
                val visiblePosition = sessionsLayoutManager?.findLastVisibleItemPosition()
                // This loads more once visiblePosition reaches lastPosition - 1. For example, with
                // lastPosition 10 it fires at 9 or above. sessionsLoadingMore is cleared once the
                // page request answers, whether or not it succeeded.
                if (lastPosition != null && visiblePosition != null && visiblePosition >= lastPosition - 1 && !sessionsLoadingMore) {
                    sessionsLoadingMore = true
                    // refreshSessions fetches the next page. The adapter is notified only on
                    // success, so a failed page leaves the list as it was, and the next scroll can
                    // try again.
                    viewModel?.refreshSessions { isSuccessful ->
                        if (isSuccessful) {
                            sessionsAdapter.notifyDataSetChanged()
                        }
                        sessionsLoadingMore = false
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
    }

    private fun setupCompetitions() {
        competitionsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.competitionsRecyclerView).layoutManager = competitionsLayoutManager
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.competitionsRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.competitionsRecyclerView).isMotionEventSplittingEnabled = false
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.competitionsRecyclerView).adapter = competitionsAdapter
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(AppResources.ViewIds.competitionsRecyclerView))
        requireView().findViewById<IndefinitePagerIndicator>(AppResources.ViewIds.competitionsIndicator).attachToRecyclerView(
            requireView().findViewById<RecyclerView>(AppResources.ViewIds.competitionsRecyclerView))
    }

    private fun setupHosts() {
        // Paging of the hosts list is driven by the sessions layout manager.
        requireView().findViewById<DiscreteScrollView>(AppResources.ViewIds.hostsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val lastPosition = sessionsLayoutManager?.itemCount
                val visiblePosition = sessionsLayoutManager?.findLastVisibleItemPosition()
                // With 5 sessions loaded, a hosts scroll state change while session item 4 is the
                // last visible one triggers loadHosts, however far the hosts list itself has
                // scrolled.
                if (lastPosition != null && visiblePosition != null && visiblePosition >= lastPosition - 1 && !hostsLoadingMore) {
                    hostsLoadingMore = true
                    viewModel?.loadHosts { isSuccessful ->
                        if (isSuccessful) {
                            hostsAdapter.notifyDataSetChanged()
                        }
                        hostsLoadingMore = false
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
        requireView().findViewById<DiscreteScrollView>(AppResources.ViewIds.hostsRecyclerView).apply {
            // Items change over 200 ms, and the ScaleTransformer shrinks side items down to 80% of
            // full size, so the centered host stands out.
            setOrientation(DSVOrientation.HORIZONTAL)
            setHasFixedSize(true)
            isMotionEventSplittingEnabled = false
            setItemTransitionTimeMillis(200)
            setItemTransformer(ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build())
        }
        // The hosts adapter is wrapped so that scrolling loops past the last host back to the
        // first. Data changes are still notified on hostsAdapter itself.
        val infiniteAdapter = InfiniteScrollAdapter.wrap(hostsAdapter)
        requireView().findViewById<DiscreteScrollView>(AppResources.ViewIds.hostsRecyclerView).adapter = infiniteAdapter
    }

    // Programmes snap one item per fling like the other lists, but they have no indicator and no
    // paging listener.
    private fun setupPrograms() {
        programsLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.programsRecyclerView).layoutManager = programsLayoutManager
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.programsRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.programsRecyclerView).isMotionEventSplittingEnabled = false
        requireView().findViewById<RecyclerView>(AppResources.ViewIds.programsRecyclerView).adapter = programsAdapter
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(AppResources.ViewIds.programsRecyclerView))
    }

    // Three cases: onboarding true shows the panel and hides the footer, false hides the panel,
    // shows the footer and checks the daily check-in, and null changes nothing. A null comes from
    // a null user, null preferences or an unset flag.
    private fun updateOnBoardingState(user: UserProfile?) {
        if (user?.preferences?.onboarding == true) {
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.onBoardingLayout).visibility = View.VISIBLE
            // The balance comes from the cached user in SessionManager, not from the user passed
            // in. It is the amount of the first balance, and it is null when the list is empty or
            // missing.
            requireView().findViewById<TextView>(AppResources.ViewIds.balanceTextView).text = SessionManager.getInstance().userData?.balances?.firstOrNull()?.amount
            (activity as MainActivity).setFooterVisible(false)
        } else if (user?.preferences?.onboarding == false) {
            requireView().findViewById<RelativeLayout>(AppResources.ViewIds.onBoardingLayout).visibility = View.GONE
            (activity as MainActivity).setFooterVisible(true)
            viewModel?.loadDailyCheckins { isDailyAvailable ->
                if (isDailyAvailable == true) {
                    dailyDialog.isCancelable = false
                    activity?.supportFragmentManager?.let { dailyDialog.show(it, null) }
                    dailyDialog.setListener(this@HomeFragment)
                    Handler().postDelayed({
                        if (dailyDialog.isAdded) dailyDialog.dismissAllowingStateLoss()
                    }, 6000)
                }
            }
        }
    }

    // Four independent requests start together, and their callbacks may arrive in any order. Only
    // sessions and competitions clear a pending flag, so the overlay can hide before hosts or
    // programmes have loaded.
    private fun loadHomeData() {
        viewModel?.loadSessions { isSuccessful ->
            sessionsPending = false
            updateLoadingLayout()
            // A failed sessions load sets sessionsFailed and shows a cancellable failure dialog.
            if (isSuccessful) {
                sessionsAdapter.notifyDataSetChanged()
                sessionsFailed = false
            } else {
                sessionsFailed = true
                failureDialog.isCancelable = true
                activity?.supportFragmentManager?.let { failureDialog.show(it, null) }
            }
        }
        // The competitions callback ignores its result: the flag is cleared and the adapter
        // notified on failure too.
        viewModel?.loadCompetitions { isSuccessful ->
            competitionsPending = false
            updateLoadingLayout()
            competitionsAdapter.notifyDataSetChanged()
        }
        viewModel?.loadHosts {
            hostsAdapter.notifyDataSetChanged()
        }
        viewModel?.loadProgrammes {
            programsAdapter.notifyDataSetChanged()
        }
    }

    // The overlay shows while either flag is pending. For example, once sessions have answered but
    // competitions have not, it stays visible. With the view gone, the safe calls make this do
    // nothing.
    private fun updateLoadingLayout() {
        if (sessionsPending || competitionsPending) {
            view?.findViewById<RelativeLayout>(AppResources.ViewIds.loadingLayout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RelativeLayout>(AppResources.ViewIds.loadingLayout)?.visibility = View.GONE
        }
    }

    /**
     * This is the DailyDialog callback; it is registered through dailyDialog.setListener. The
     * amount dialog also closes itself after 6000 ms.
     */
    override fun onSignIn() {
        // Made non-cancellable so that only the 6000 ms timer below closes it. The isAdded check
        // leaves a dialog that was never shown or already removed alone.
        dailyAmountDialog.isCancelable = false
        dailyAmountDialog.show(activity?.supportFragmentManager, null)
        Handler().postDelayed({
            if (dailyAmountDialog.isAdded) dailyAmountDialog.dismissAllowingStateLoss()
        }, 6000)
    }
}
