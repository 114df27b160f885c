/*
 * Shows the details of one Broadcast passed in the launching intent and lists its hosts with a
 * follow control on each row. The broadcast read from the "data" extra fills the name, description
 * and image views and is handed to HostsViewModel. The adapter reads its row count and items from
 * that view model through an anonymous FollowHostSource. A follow click asks the view model to
 * toggle that host and redraws the list only when the callback reports a change.
 */
package com.priretor.taqki

import app.adapters.FollowHostAdapter
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.AppUtils
import model.Broadcast
import viewmodel.HostsViewModel

class ProgramsDetailsActivity : AppCompatActivity() {
    private var context: Context? = null
    private var adapter: FollowHostAdapter? = null
    /**
     * Built with the activity, so a recreated activity gets a fresh instance that onCreate fills
     * again.
     */
    private val viewModel = HostsViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activty_program_details)

        //get data passed to this activity
        // Launching this screen without extras throws here. The "data" extra must hold a
        // Broadcast, or the cast below throws.
        val bundle: Bundle = intent.extras!!
        val programmeModel = bundle.getSerializable("data") as Broadcast

        //bind data to views inside activity
        val nameTextView = findViewById<TextView>(AppResources.ViewIds.nameTextView)
        nameTextView.text = programmeModel.name
        val descTextView = findViewById<TextView>(AppResources.ViewIds.descriptionTextView)
        descTextView.text = programmeModel.description
        val programImageView = findViewById<ImageView>(AppResources.ViewIds.programImageView)
        // The safe call passes null when the broadcast has no thumbnails, together with the
        // placeholder drawable.
        AppUtils.loadImage(programImageView, programmeModel.imageThumbs?.original, R.drawable.session_placeholder)


        // Must run before the adapter is attached, because count and getItem read straight from
        // the view model.
        viewModel.setHostsFromProgramme(programmeModel)

        //adapter
        adapter = FollowHostAdapter(object : FollowHostAdapter.FollowHostSource {
            override fun onFollowClick(position: Int) {
                // The whole list is redrawn, not just the clicked row, and only when the view
                // model reports that something changed.
                viewModel.toggleHost(position) { updated ->
                    if (updated) {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }

            override val count: Int
                get() = viewModel.hostCount


            // Each read inflates a new row; the content view is passed only to supply layout
            // params, and attachToRoot is false so the row is not added to it.
            override val view: View
                get() {
                    val parentView =
                        findViewById<View>(android.R.id.content) as ViewGroup
                    return LayoutInflater
                        .from(parentView.context).inflate(
                            R.layout.row_program_details,
                            parentView,
                            false
                        )
                }

            override fun getItem(position: Int): FollowHostAdapter.FollowHostModel {
                return viewModel.getHostInfo(position)
            }

        }
        )

        val layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        val recyclerView = findViewById<RecyclerView>(AppResources.ViewIds.rvHosts)
        with(recyclerView) {
            this.layoutManager = layoutManager
            setHasFixedSize(true)
            // Touches are not split across rows, so a multi-touch gesture goes to one row only.
            isMotionEventSplittingEnabled = false
            // The qualified this is needed because inside with(recyclerView) a bare adapter would
            // mean the RecyclerView's own property.
            adapter = this@ProgramsDetailsActivity.adapter
        }
    }
}
