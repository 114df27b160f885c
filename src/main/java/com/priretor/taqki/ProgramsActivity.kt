/*
 * Shows a list of programmes held by ProgramsViewModel and keeps it in step with the server.
 * ProgramAdapter reads items, row views and the count through the ProgramSource given here, so the
 * list is only as current as the view model, and each successful call ends with
 * notifyDataSetChanged. Programmes are loaded on create, on pull to refresh and on retry from the
 * failure dialog, and more are requested when scrolling stops at the last row. Starring a row
 * changes the follow state remotely first and flips the local flag only on success.
 */
package com.priretor.taqki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.adapters.ProgramAdapter
import app.dialog.FailureAlertDialogFragment

import model.Broadcast

import api.AuthService

import viewmodel.ProgramsViewModel

import kotlinx.android.synthetic.main.activity_programs.*

import java.io.Serializable

class ProgramsActivity : AppCompatActivity(), FailureAlertDialogFragment.ApiErrorListener {
    /**
     * Retry from the failure dialog: it is dismissed only when the refresh succeeds, so a failed
     * retry leaves it open.
     */
    override fun onApiError(platform: AuthService.LoginPlatform) {
        viewModel?.let {
            it.refreshPrograms {
                if (it) {
                    failureDialog.dismiss()
                    adapter?.notifyDataSetChanged()
                }
            }
        }

    }

    private var viewModel: ProgramsViewModel? = ProgramsViewModel()
    private var adapter: ProgramAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var context: Context? = null
    /**
     * Keeps a second page request from starting while one is still loading.
     */
    private var loadingMore = false
    /**
     * One dialog instance, shown only when the first load in onCreate fails.
     */
    private var failureDialog = FailureAlertDialogFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_programs)

        viewModel?.let {
            it.refreshPrograms{success-> if (success) adapter?.notifyDataSetChanged()
            else{
                failureDialog.isCancelable = true
                failureDialog.listener = this
                failureDialog.show(this@ProgramsActivity.supportFragmentManager, null)
            }}

        }

        adapter = ProgramAdapter(object : ProgramAdapter.ProgramSource {
            override fun getItem(position: Int): Broadcast {
                return viewModel!!.getProgramme(position)
            }

            // Each access inflates a new row, using the content root only for layout params
            // without attaching to it.
            override val view: View get() {
                val parent = findViewById<View>(android.R.id.content) as ViewGroup
                val context = parent.getContext();
                return LayoutInflater.from(context).inflate(
                    R.layout.row_programs,
                    parent,
                    false
                )
            }

            override val count: Int get() {
                return viewModel!!.getProgrammeCount()
            }

            override fun onStarClick(position: Int) {
                viewModel?.let {
                    it.changeProgrammeState(position) { success ->
                        if (success) {
                            // A null followed counts as not followed, so null and false both
                            // become true, and true becomes false.
                            it.getProgramme(position).followed = it.getProgramme(position).followed != true
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onProgramClick(programData: Broadcast) {
                val intent = Intent(this@ProgramsActivity, ProgramsDetailsActivity::class.java)
                intent.putExtra("data", programData as Serializable)

                startActivity(intent)
            }
        })


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

            // Checked only when the scroll state changes. With 20 items and last visible position
            // 19, 19 >= 20 - 1 holds, so the next batch is requested.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val totalItemCount = layoutManager?.itemCount
                val lastVisibleItem: Int? = layoutManager?.findLastVisibleItemPosition()

                if (totalItemCount != null && lastVisibleItem != null && lastVisibleItem >= totalItemCount - 1) {
                    if (!loadingMore) {
                        loadingMore = true

                        viewModel?.let {

                            it.searchPrograms {
                                if (it) {
                                    adapter?.notifyDataSetChanged()
                                }
                                // Reset on failure too, so a later scroll asks for the page again.
                                loadingMore = false
                            }

                        }
                    }
                }
            }
        })


        // The spinner is hidden at once instead of after the refresh; a failed refresh leaves the
        // list as it was and shows no dialog.
        swipeToRefreshLayout.setOnRefreshListener {
            swipeToRefreshLayout.isRefreshing = false

            viewModel?.let {
                it.refreshPrograms {
                    if (it) adapter?.notifyDataSetChanged()

                }
            }
        }

        //initialize layoutManager
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        //recyclerView configuration
        recyclerView.layoutManager = layoutManager
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // measuring itself again.
        recyclerView.setHasFixedSize(true)
        // With splitting off, one gesture cannot reach two rows at once.
        recyclerView.isMotionEventSplittingEnabled = false
        recyclerView.adapter = adapter
    }
}
