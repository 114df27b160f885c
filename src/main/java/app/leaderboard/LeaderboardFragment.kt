/*
 * Shows a horizontal strip of programmes and a vertical leaderboard for the selected one, with a
 * header for the winner and the current user, all fed by one LeaderboardViewModel. onCreateView
 * starts the programme load. On success it selects programme 0 and loads its board, and
 * updateHeader fills the header. On failure it shows a dialog whose listener callback, onApiError,
 * repeats the same sequence. Both adapters pull rows from the view model through source objects,
 * so every load ends with notifyDataSetChanged. Each async callback checks that the view still
 * exists before touching it.
 */
package app.leaderboard

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.adapters.ProgramLeaderboardAdapter
import app.adapters.SelectableAvatarAdapter
import app.core.AppUtils
import app.dialog.FailureAlertDialogFragment
import api.AuthService
import com.priretor.taqki.R
import com.mikhaellopez.circularimageview.CircularImageView
import kotlinx.android.synthetic.main.fragment_leaderboard.view.*
import me.grantland.widget.AutofitTextView
import viewmodel.LeaderboardViewModel

/**
 * Returns the fragment's view or throws. Every call site here runs after a `view == null` check in
 * the same callback, so a throw means the view went away between the check and the call.
 */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

/**
 * Acts as the failure dialog's listener, registered in onCreateView, so a dialog action comes back
 * as onApiError.
 */
class LeaderboardFragment : Fragment(), FailureAlertDialogFragment.ApiErrorListener
{
    // Stays null until onCreateView builds it, so callbacks that run earlier skip the refresh
    // through the safe call.
    private var programsAdapter: SelectableAvatarAdapter? = null
    private var leaderboardAdapter: ProgramLeaderboardAdapter? = null
    // Created with the fragment instance rather than its view, so loaded data outlives a destroyed
    // and recreated view on the same instance.
    private val viewModel = LeaderboardViewModel()
    // A single instance is shown on load failure and dismissed by onApiError once a retry
    // succeeds.
    private val failureDialog = FailureAlertDialogFragment()


    // The platform argument is unused. Any error simply retries the programme load. On failure it
    // does nothing further and leaves the dialog as it is.
    override fun onApiError(platform: AuthService.LoginPlatform) {
        viewModel.loadProgrammes {
            if (view == null) return@loadProgrammes
            if (it) {
                failureDialog.dismiss()
                programsAdapter?.notifyDataSetChanged()
                leaderboardAdapter?.notifyDataSetChanged()
                // Selects programme 0 before loading its board, so the strip highlights the board
                // being shown.
                viewModel.selectProgramme(0)
                viewModel.loadLeaderboard(
                    LeaderboardViewModel.BoardType.Programme,
                    viewModel.getProgrammeId(0)
                ) { success, _, _ ->
                    if(success)
                        updateHeader()
                }
            }
        }
    }

    // Only the first programme load is started here. Later loads come from the swipe gesture, a
    // programme tap or the failure dialog.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_leaderboard, container, false)

        // Set up swipe to refresh listener
        rootView.swipeToRefreshLayout.setOnRefreshListener {
            // The callback refreshes both lists so they show the cleared data.
            viewModel.resetData {
                leaderboardAdapter?.notifyDataSetChanged()
                programsAdapter?.notifyDataSetChanged()
            }

            // Cleared at once rather than after the reload, so the spinner does not track the
            // network call.
            rootView.swipeToRefreshLayout.isRefreshing = false

            // Unlike the first load, this path does not call selectProgramme(0) and has no view
            // check here. updateHeader reloads programme 0's board and checks the view itself.
            viewModel.loadProgrammes {
                if (it)
                    updateHeader()
            }
        }

        viewModel.loadProgrammes {
            // The screen may be gone by the time the programmes arrive.
            if (view == null) return@loadProgrammes
            if(it) {
                programsAdapter?.notifyDataSetChanged()
                viewModel.selectProgramme(0)
                viewModel.loadLeaderboard(
                    LeaderboardViewModel.BoardType.Programme,
                    viewModel.getProgrammeId(0)
                ) { success, _, _ ->
                    if(success)
                        updateHeader()
                }
            } else {
                // Cancelable so the user can dismiss it. The listener wires a retry through
                // onApiError.
                failureDialog.setCancelable(true)
                failureDialog.setListener(this)
                failureDialog.show(activity?.supportFragmentManager, null)
            }
        }

        // The source reads the view model by position on each call, so the adapter holds no copy
        // of the programmes.
        programsAdapter = SelectableAvatarAdapter(object : SelectableAvatarAdapter.AvatarSource {

            override fun getItem(position: Int): SelectableAvatarAdapter.AvatarModel {
                return viewModel.getProgrammeItem(position)
            }

            // Each read inflates a fresh row, using the activity's content view only for layout
            // params. attachToRoot is false, so the row is not added there.
            override val view: View get() {
                val parent = activity?.findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(R.layout.row_programs_as_stories,
                    parent, false)
            }

            override val count: Int get()
            {
                return viewModel.programmeCount
            }

            // Loads the tapped programme's board and fills the header inline. A missing winner
            // leaves relWinner INVISIBLE, which keeps its space, whereas updateHeader uses GONE.
            override fun onAvatarClick(position: Int)
            {
                viewModel.selectProgramme(position)
                viewModel.loadLeaderboard(LeaderboardViewModel.BoardType.Programme, viewModel.getProgrammeId(position)) {_, winner, userEntry ->
                    if (this@LeaderboardFragment.view == null) return@loadLeaderboard
                    if(winner != null) {
                        requireView().findViewById<RelativeLayout>(R.id.relWinner)?.visibility = View.VISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.relLeaderboardRecycler).visibility = View.VISIBLE
                        AppUtils.loadImage(requireView().findViewById<CircularImageView>(R.id.winnerImageView), winner.imageUrl, R.drawable.profile_placeholder)
                        requireView().findViewById<TextView>(R.id.winnerNameTextView).text = winner.playerName
                        requireView().findViewById<TextView>(R.id.winnerPointsTextView).text = winner.score
                    }else{
                        requireView().findViewById<RelativeLayout>(R.id.relWinner)?.visibility = View.INVISIBLE
                        requireView().findViewById<RelativeLayout>(R.id.relLeaderboardRecycler).visibility = View.INVISIBLE
                    }
                    if(userEntry != null) {
                        requireView().findViewById<RelativeLayout>(R.id.relUserLeaderboard).visibility = View.VISIBLE
                        requireView().findViewById<AutofitTextView>(R.id.nameTextView).text = userEntry.playerName
                        requireView().findViewById<TextView>(R.id.rankTextView).text = userEntry.rank
                        requireView().findViewById<TextView>(R.id.pointsTextView).text = userEntry.score
                        AppUtils.loadImage(requireView().findViewById<CircularImageView>(
                            R.id.profileImageView), userEntry.imageUrl, R.drawable.profile_placeholder)
                    }else{
                        requireView().findViewById<RelativeLayout>(R.id.relUserLeaderboard).visibility = View.GONE
                    }

                    // Refreshes both lists, so the new board rows and the selection change both
                    // show.
                    leaderboardAdapter?.notifyDataSetChanged()
                    programsAdapter?.notifyDataSetChanged()
                }
            }
        })

        // Horizontal list. Fixed size lets a data change skip resizing the RecyclerView itself.
        rootView.programsRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rootView.programsRecyclerView.setHasFixedSize(true)
        // Stops a touch from being split across children, so two programme avatars cannot be
        // tapped at once.
        rootView.programsRecyclerView.isMotionEventSplittingEnabled = false
        rootView.programsRecyclerView.adapter = programsAdapter


        // Leaderboard rows come from the view model in the same pull-by-position way as the
        // programme strip.
        leaderboardAdapter = ProgramLeaderboardAdapter(object : ProgramLeaderboardAdapter.LeaderboardSource
        {
            override fun getItem(position: Int): ProgramLeaderboardAdapter.LeaderboardModel
            {
                return viewModel.getLeaderboardItem(position)
            }

            override val view: View get()
            {
                val parent = activity?.findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(
                    R.layout.row_leaderboard_per_program,
                    parent,
                    false
                )
            }

            override val count: Int get()
            {
                return viewModel.leaderboardCount
            }
        })

        val backgroundLeaderboardLayoutMgr = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The divider takes its orientation from the vertical layout manager, so lines appear
        // between rows.
        val dividerItemDecoration = DividerItemDecoration(context, backgroundLeaderboardLayoutMgr.orientation)
        rootView.leaderboardRecyclerView.addItemDecoration(dividerItemDecoration)
        rootView.leaderboardRecyclerView.layoutManager = backgroundLeaderboardLayoutMgr
        rootView.leaderboardRecyclerView.setHasFixedSize(true)
        rootView.leaderboardRecyclerView.isMotionEventSplittingEnabled = false
        rootView.leaderboardRecyclerView.adapter = leaderboardAdapter

        return rootView
    }

    // Only calls super. In-flight callbacks stay harmless through their own `view == null` checks,
    // not through any cleanup here.
    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Always loads programme 0's board, whichever programme is selected. A missing winner hides
    // the header with GONE and the board with INVISIBLE. A missing user entry removes the user row
    // with GONE.
    private fun updateHeader(){
        viewModel.loadLeaderboard(LeaderboardViewModel.BoardType.Programme,
            viewModel.getProgrammeId(0)) {_, winner, userEntry ->
            // The board may arrive after the view is destroyed.
            if (view == null) return@loadLeaderboard
            if(winner != null) {
                requireView().findViewById<RelativeLayout>(R.id.relWinner)?.visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.relLeaderboardRecycler).visibility = View.VISIBLE
                AppUtils.loadImage(requireView().findViewById<CircularImageView>(R.id.winnerImageView), winner.imageUrl, R.drawable.profile_placeholder)
                requireView().findViewById<TextView>(R.id.winnerNameTextView).text = winner.playerName
                requireView().findViewById<TextView>(R.id.winnerPointsTextView).text = winner.score
            }else{
                requireView().findViewById<RelativeLayout>(R.id.relWinner)?.visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.relLeaderboardRecycler).visibility = View.INVISIBLE
            }
            if(userEntry != null) {
                requireView().findViewById<RelativeLayout>(R.id.relUserLeaderboard).visibility = View.VISIBLE
                requireView().findViewById<AutofitTextView>(R.id.nameTextView).text = userEntry.playerName
                requireView().findViewById<TextView>(R.id.rankTextView).text = userEntry.rank
                requireView().findViewById<TextView>(R.id.pointsTextView).text = userEntry.score
                AppUtils.loadImage(
                    requireView().findViewById<CircularImageView>(
                        R.id.profileImageView), userEntry.imageUrl, R.drawable.profile_placeholder)
            }else{
                requireView().findViewById<RelativeLayout>(R.id.relUserLeaderboard).visibility = View.GONE
            }
            // Refreshes both adapters after the header, because the board rows came from the same
            // load.
            programsAdapter?.notifyDataSetChanged()
            leaderboardAdapter?.notifyDataSetChanged()
        }
    }

}
