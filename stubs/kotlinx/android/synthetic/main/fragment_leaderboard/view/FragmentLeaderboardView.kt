// Stands in for the accessors that the Kotlin Android Extensions plugin generates for
// res/layout/fragment_leaderboard.xml (children of an inflated view): that plugin does not run under kotlin-maven-plugin.
// Each is a findViewById of the R.id of the same name.
package kotlinx.android.synthetic.main.fragment_leaderboard.view

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.priretor.taqki.R

val View.leaderboardRecyclerView get() = findViewById<RecyclerView>(R.id.leaderboardRecyclerView)
val View.programsRecyclerView get() = findViewById<RecyclerView>(R.id.programsRecyclerView)
val View.swipeToRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)
