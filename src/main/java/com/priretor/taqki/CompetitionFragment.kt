/*
 * Shows one competition's details, taken from the hosting NewLeaderboardActivity's shared view
 * model: start and end dates, session images, chest rewards, the top three player names, the
 * description, name and icon, with a bold asset font. It then builds a horizontal list of
 * sessions. If the view model or its competitionData is null, the detail views keep their layout
 * defaults, but the session list is still set up. The adapter pulls rows and the row count from
 * the view model on demand. A tap on an active session opens BroadcastActivity, guarded by a
 * static flag on HomeFragment.
 */
package com.priretor.taqki

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.adapters.SessionAdapter
import app.core.AppUtils
import app.profile.HomeFragment
import kotlinx.android.synthetic.main.activity_competition.*
import kotlinx.android.synthetic.main.activity_competition.view.*
import model.Contest
import model.Event
import viewmodel.NewLeaderboardViewModel

import java.io.Serializable

class CompetitionFragment : Fragment() {

	private var viewModel: NewLeaderboardViewModel? = null
	private var sessionAdapter: SessionAdapter? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.activity_competition, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// get view model
		viewModel = (activity as NewLeaderboardActivity).viewModel

		// All detail views are filled only when both the view model and its competitionData exist.
		viewModel?.let { vm ->
			vm.competitionData?.let { event ->
				// show dates
				showDates(event)
				// load event sessions images
				loadSessionImages(event)
				// chest rewards & top ranked players
				vm.firstEntry?.let { view.firstChestRewardTextView.text = it.quantity }
				vm.secondEntry?.let { view.secondChestRewardTextView.text = it.quantity }
				vm.thirdEntry?.let { view.thirdChestRewardTextView.text = it.quantity }
				// Player names are written only when a third user exists; the first and second
				// names are read with safe calls, so a missing one sets empty text.
				if (vm.thirdUser != null) {
					rankTextView.text = vm.firstUser?.playerName
					secondRankTextView.text = vm.secondUser?.playerName
					thirdRankTextView.text = vm.thirdUser?.playerName
				}
				// competition desc
				descriptionTextView.text = event.description
				// set competition name
				competitionNameTextView.text = event.name
				// image use global helpers
				AppUtils.loadImage(competitionIconImageView, event.iconThumbs?.original, R.color.white)
				// set custom fonts
				val typeFace = Typeface
					.createFromAsset(MyApplication.getAppContext().assets, "fonts/tajawal-bold.ttf")
				competitionNameTextView.typeface = typeFace
				sessionsTitle.text = getString(R.string.competition_broadcasts)
				rulesTextView.typeface = typeFace
				firstChestRewardTextView.typeface = typeFace
				secondChestRewardTextView.typeface = typeFace
				thirdChestRewardTextView.typeface = typeFace
				gamesTextView.typeface = typeFace
				startTextView.typeface = typeFace
				endTextView.typeface = typeFace
				// The refresh control is hidden once competition data has been shown.
				refreshImageView.visibility = View.GONE
			}
		}

		// Sessions adapter
		sessionAdapter = SessionAdapter(object : SessionAdapter.SessionDataSource {
			override fun getItem(position: Int): SessionAdapter.SessionItem {
				// Rows are requested by position, and the view model's competition session items
				// back each position.
				return viewModel!!.getCompetitionSessionItem(position)
			}

			override fun createView(): View {
				// create row view
				val parent = activity?.findViewById<View>(android.R.id.content) as ViewGroup

				return LayoutInflater
					.from(parent.context)
					.inflate(R.layout.row_home_sessions, parent, false)
			}

			override fun count(): Int {
				return viewModel!!.competitionSessionCount
			}

			override fun onItemClick(position: Int) {
                // The tapped position indexes competitionData.sessions directly. A null list,
                // missing data or an inactive session does nothing.
                val session: Contest? = viewModel?.competitionData?.sessions?.get(position)
                if (session != null && session.isActive) {
                    // start broadcast activity
                    if (!HomeFragment.isBroadcastOpen) {
						// The flag is set before starting the activity, so further taps are
						// ignored while it stays true. It is not cleared in this class.
						HomeFragment.isBroadcastOpen = true
                        val gameIntent = Intent(context, BroadcastActivity::class.java)
                        // The cast selects the Serializable putExtra overload.
                        gameIntent.putExtra("session", session as Serializable)
                        startActivity(gameIntent)
                    }
                }
			}
		})

		// sessions recycler view
		val sessionsLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
		sessionsRecyclerView.apply {
			layoutManager = sessionsLayoutManager
			setHasFixedSize(true)
			// Disabling split touches lets only one row receive a touch sequence at a time.
			isMotionEventSplittingEnabled = false
			adapter = sessionAdapter
		}
	}

	private fun showDates(event: Event) {
		val startDate: String
		val endDate: String
		val startTime: String
		val endTime: String

		// Each date gets a relative label for today or tomorrow, otherwise a month-day label, and
		// always gets a formatted time.
		if (AppUtils.isToday(event.startDate)) {
			startDate = getString(R.string.date_starts_today)
			startTime = AppUtils.formatTime(event.startDate)
		} else if (AppUtils.isTomorrow(event.startDate)) {
			startDate = getString(R.string.date_starts_tomorrow)
			startTime = AppUtils.formatTime(event.startDate)
		} else {
			startDate = AppUtils.formatMonthDay(event.startDate)
			startTime = AppUtils.formatTime(event.startDate)
		}

		if (AppUtils.isToday(event.endDate)) {
			endDate = getString(R.string.date_starts_today)
			endTime = AppUtils.formatTime(event.endDate)
		} else if (AppUtils.isTomorrow(event.endDate)) {
			endDate = getString(R.string.date_starts_tomorrow)
			endTime = AppUtils.formatTime(event.endDate)
		} else {
			endDate = AppUtils.formatMonthDay(event.endDate)
			endTime = AppUtils.formatTime(event.endDate)
		}

		// Each string is a leading space, then the day label, the "at" resource and the time; for
		// a start tomorrow, that is " " + tomorrow label + at + time.
		val startDateString = " " + startDate + getString(R.string.date_at) + startTime
		val endDateString = " " + endDate + getString(R.string.date_at) + endTime

		// set start date
		startDateTextView.text = startDateString
		//set endDate
		endDateTextView.text = endDateString
	}

	private fun loadSessionImages(event: Event) {
		// Each session overwrites one of two image views, so the last trivia session sets the
		// first image and the last non-trivia session sets the second.
		for (session in event.sessions) {
			// load session image
            if (session.gameType == Contest.GameType.trivia) {
                AppUtils.loadImage(competitionFirstImageView, session.programme?.imageThumbs?.original, R.color.white)
            } else {
                AppUtils.loadImage(competitionSecondImageView, session.programme?.imageThumbs?.original, R.color.white)
            }
		}
	}

	/**
	 * Only calls the superclass.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
	}
}
