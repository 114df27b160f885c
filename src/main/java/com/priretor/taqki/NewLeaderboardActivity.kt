/*
 * Shows a leaderboard screen whose podium and two lists are filled from NewLeaderboardViewModel.
 * onCreate reads the "source" extra and passes it to the view model. For Broadcast it passes a
 * Contest session and hides the header; otherwise an Event competition fills the header's name,
 * icon and dates. It then asks the view model to load the leaderboard, and the callback hides the
 * loading layout, fills three podium slots and refreshes both adapters. The adapters pull rows and
 * counts from the view model on demand. A header tap adds CompetitionFragment, and onBackPressed
 * removes it before finishing the activity.
 */
package com.priretor.taqki

import app.adapters.LeaderboardAdapter
import app.adapters.UserLeaderboardAdapter
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.core.AppUtils
import kotlinx.android.synthetic.main.activity_new_leaderboard.*
import model.Contest
import model.Event
import org.apache.commons.lang3.EnumUtils
import viewmodel.NewLeaderboardViewModel

class NewLeaderboardActivity : AppCompatActivity() {

    val viewModel = NewLeaderboardViewModel()
    /**
     * Loaded from the application context when the activity object is built, so that context must
     * already exist by then; one instance is shared by every text view below.
     */
    private val typeface = Typeface.createFromAsset(MyApplication.getAppContext().assets, "fonts/tajawal-bold.ttf")
    private val competitionFragment = CompetitionFragment()
    /**
     * Set by a header tap and cleared by onBackPressed, which uses it to decide whether back
     * removes the fragment or finishes.
     */
    private var transaction: FragmentTransaction? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_leaderboard)

        // EnumUtils.getEnum returns null when the extra is missing or names no constant, for
        // example "broadcast" in lower case. That null goes to setSource and never equals
        // Broadcast, so the competition branch runs.
        val source = EnumUtils.getEnum(NewLeaderboardViewModel.Source::class.java, intent.getStringExtra("source"))
        viewModel.setSource(source)

        // Stays visible until the loadLeaderboard callback hides it.
        loadingLayout.visibility = View.VISIBLE
        firstChestReward.typeface = typeface
        secondChestReward.typeface = typeface
        thirdChestReward.typeface = typeface
        competitionNameTextView.typeface = typeface
        startTextView.typeface = typeface
        endTextView.typeface = typeface


        if (source == NewLeaderboardViewModel.Source.Broadcast) {
            viewModel.setSession(intent.getSerializableExtra("session") as? Contest)
            topRelativeLayout.visibility = View.GONE
        } else {
            // The as? cast gives null for a missing or differently typed extra; the name then gets
            // null text and the image gets a null URL with the white placeholder.
            val competition = intent.getSerializableExtra("competition") as? Event
            competition?.let {
                viewModel.competitionData = it
            }

            competition?.let {
                showCompetitionDates(it)
            }

            competitionNameTextView.text = competition?.name
            AppUtils.loadImage(competitionImageView, competition?.iconThumbs?.original, R.color.white)
        }

        // Opens the fragment in the container only when no fragment is shown yet
        topRelativeLayout.setOnClickListener {
            if (supportFragmentManager.fragments.size == 0) {
                transaction = supportFragmentManager.beginTransaction()
                transaction?.add(R.id.container, competitionFragment)
                // The entry is added to the back stack, but onBackPressed below never calls super,
                // so the fragment is removed by its own transaction instead of a stack pop.
                transaction?.addToBackStack("str")
                transaction?.commit()
            }
        }

        // Each podium slot is filled only when its user is non-null; a null user leaves that
        // slot's views as laid out.
        viewModel.loadLeaderboard { firstUser, firstLabel, secondUser, secondLabel, thirdUser, thirdLabel ->
            this@NewLeaderboardActivity.loadingLayout.visibility = View.GONE

            firstUser?.let { user ->
                val firstNameTextView = this@NewLeaderboardActivity.firstNameTextView
                firstNameTextView.text = user.playerName
                val firstPointsTextView = this@NewLeaderboardActivity.firstPointsTextView
                firstPointsTextView.text = user.score.toString()
                AppUtils.loadImage(this@NewLeaderboardActivity.firstImageView, user.imageUrl, R.drawable.profile_placeholder)
                firstNameTextView?.typeface = typeface
                firstPointsTextView?.typeface = typeface
                this@NewLeaderboardActivity.firstTextView.typeface = typeface

                // A present label shows the chest with its quantity; a null label makes it
                // INVISIBLE, which keeps its space so the podium does not shift.
                firstLabel?.let {
                    this@NewLeaderboardActivity.firstChestLayout.visibility = View.VISIBLE
                    this@NewLeaderboardActivity.firstChestReward.text = it.quantity
                } ?: kotlin.run {
                    this@NewLeaderboardActivity.firstChestLayout.visibility = View.INVISIBLE
                }
            }

            // Same steps as the first slot, applied to the second-place views.
            secondUser?.let { user ->
                val secondNameTextView = this@NewLeaderboardActivity.secondNameTextView
                secondNameTextView.text = user.playerName
                val secondPointsTextView = this@NewLeaderboardActivity.secondPointsTextView
                secondPointsTextView.text = user.score.toString()
                AppUtils.loadImage(this@NewLeaderboardActivity.secondImageView, user.imageUrl, R.drawable.profile_placeholder)
                secondNameTextView?.typeface = typeface
                secondPointsTextView?.typeface = typeface
                this@NewLeaderboardActivity.secondTextView.typeface = typeface

                secondLabel?.let {
                    this@NewLeaderboardActivity.secondChestLayout.visibility = View.VISIBLE
                    this@NewLeaderboardActivity.secondChestReward.text = it.quantity
                } ?: kotlin.run {
                    this@NewLeaderboardActivity.secondChestLayout.visibility = View.INVISIBLE
                }
            }

            // Same steps again for third place.
            thirdUser?.let { user ->
                val thirdNameTextView = this@NewLeaderboardActivity.thirdNameTextView
                thirdNameTextView.text = user.playerName
                val thirdPointsTextView = this@NewLeaderboardActivity.thirdPointsTextView
                thirdPointsTextView.text = user.score.toString()
                AppUtils.loadImage(this@NewLeaderboardActivity.thirdImageView, user.imageUrl, R.drawable.profile_placeholder)
                thirdNameTextView?.typeface = typeface
                thirdPointsTextView?.typeface = typeface
                this@NewLeaderboardActivity.thirdTextView.typeface = typeface

                firstChestReward.typeface = typeface
                secondChestReward.typeface = typeface
                thirdChestReward.typeface = typeface

                thirdLabel?.let {
                    this@NewLeaderboardActivity.thirdChestLayout.visibility = View.VISIBLE
                    this@NewLeaderboardActivity.thirdChestReward.text = it.quantity
                } ?: kotlin.run {
                    this@NewLeaderboardActivity.thirdChestLayout.visibility = View.INVISIBLE
                }
            }

            // Safe calls: if this callback runs before the adapters below are assigned, nothing is
            // refreshed here.
            broadcastAdapter?.notifyDataSetChanged()
            userAdapter?.notifyDataSetChanged()
        }

        // The adapter holds no rows of its own; position and count are read from the view model
        // each time, so notifyDataSetChanged is enough to show new data.
        broadcastAdapter = LeaderboardAdapter(object: LeaderboardAdapter.LeaderboardDataSource {
            override fun getItem(position: Int): LeaderboardAdapter.LeaderboardItem {
                return viewModel.getLeaderboardItem(position)
            }

            override fun getItemView(): View {
                // The content root is used only as the parent for layout params; attachToRoot is
                // false so the RecyclerView attaches the row itself.
                val parent = findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(R.layout.row_broadcast_leaderboard, parent, false)
            }

            override fun getItemCount(): Int {
                return viewModel.leaderboardCount
            }
        })

        // Same pattern as the broadcast adapter, reading user rows and userLeaderboardCount from
        // the view model.
        userAdapter = UserLeaderboardAdapter(object: UserLeaderboardAdapter.LeaderboardSource {
            override fun getItem(position: Int): UserLeaderboardAdapter.UserLeaderboardItem {
                return viewModel.getUserLeaderboardItem(position)
            }

            override fun createItemView(): View {
                val parent = findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(parent.context).inflate(R.layout.row_user_leaderboard, parent, false)
            }

            override fun getItemCount(): Int {
                return viewModel.userLeaderboardCount
            }
        })

        // Each RecyclerView gets its own LayoutManager, since one manager cannot serve two lists.
        val userLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        userRecyclerView.apply {
            layoutManager = userLayoutManager
            adapter = this@NewLeaderboardActivity.userAdapter
            // Tells the RecyclerView that adapter changes do not alter its own size, so content
            // updates skip a full relayout of the list.
            setHasFixedSize(true)
            // With splitting off, a multi-touch gesture goes to a single row instead of being
            // split across rows.
            setMotionEventSplittingEnabled(false)
        }

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.apply {
            layoutManager = linearLayoutManager
            adapter = this@NewLeaderboardActivity.broadcastAdapter
            setHasFixedSize(true)
            setMotionEventSplittingEnabled(false)
        }
    }

    /**
     * Builds a day and a time for each date: the "today" string, the "tomorrow" string, or a
     * month-day format, each paired with formatTime. The end date uses the same date_starts_today
     * and date_starts_tomorrow strings as the start date.
     */
    fun showCompetitionDates(model: Event) {
        val startDayAndTime = if (AppUtils.isToday(model.startDate)) {
            val date = getString(R.string.date_starts_today)
            val time = AppUtils.formatTime(model.startDate)
            Pair(date, time)
        } else if (AppUtils.isTomorrow(model.startDate)) {
            val date = getString(R.string.date_starts_tomorrow)
            val time = AppUtils.formatTime(model.startDate)
            Pair(date, time)
        } else {
            val date = AppUtils.formatMonthDay(model.startDate)
            val time = AppUtils.formatTime(model.startDate)
            Pair(date, time)
        }

        val endDayAndTime = if (AppUtils.isToday(model.endDate)) {
            val date = getString(R.string.date_starts_today)
            val time = AppUtils.formatTime(model.endDate)
            Pair(date, time)
        } else if (AppUtils.isTomorrow(model.endDate)) {
            val date = getString(R.string.date_starts_tomorrow)
            val time = AppUtils.formatTime(model.endDate)
            Pair(date, time)
        } else {
            val date = AppUtils.formatMonthDay(model.endDate)
            val time = AppUtils.formatTime(model.endDate)
            Pair(date, time)
        }

        // Text is a leading space, the day, the date_at string, then the time, with no other
        // separators; for a start today this reads " " + today string + at string + formatted
        // time.
        startDateTextView.text = " ${startDayAndTime.first}${getString(R.string.date_at)}${startDayAndTime.second}"
        endDateTextView.text = " ${endDayAndTime.first}${getString(R.string.date_at)}${endDayAndTime.second}"
    }

    override fun onBackPressed() {
        // The transaction field is non-null only after a header tap has begun a transaction. In
        // that case back runs a new transaction on the same competitionFragment and clears the
        // field, so the next back press finishes the activity.
        if (transaction != null) {
            // A fresh transaction is begun because the one saved at the header tap was already
            // committed.
            transaction = supportFragmentManager.beginTransaction()
            transaction?.remove(competitionFragment)
            transaction?.commit()
            transaction = null
        } else {
            finish()
        }
    }

    /**
     * Assigned in onCreate after loadLeaderboard is called, so they can still be null when its
     * callback runs.
     */
    private var broadcastAdapter: LeaderboardAdapter? = null
    private var userAdapter: UserLeaderboardAdapter? = null
}
