// Stands in for the accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_new_leaderboard.xml (views of an activity): that plugin does not run under kotlin-maven-plugin.
// Each is a findViewById of the R.id of the same name.
package kotlinx.android.synthetic.main.activity_new_leaderboard

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.priretor.taqki.R

/**
 * Looks each view up again at every access, whereas the plugin caches an activity's views after
 * the first lookup, so each read here costs a findViewById.
 */
val Activity.competitionImageView get() = findViewById<ImageView>(R.id.competitionImageView)
val Activity.competitionNameTextView get() = findViewById<TextView>(R.id.competitionNameTextView)
val Activity.endDateTextView get() = findViewById<TextView>(R.id.endDateTextView)
val Activity.endTextView get() = findViewById<TextView>(R.id.endTextView)
val Activity.firstChestLayout get() = findViewById<View>(R.id.firstChestLayout)
val Activity.firstChestReward get() = findViewById<TextView>(R.id.firstChestReward)
val Activity.firstImageView get() = findViewById<ImageView>(R.id.firstImageView)
val Activity.firstNameTextView get() = findViewById<TextView>(R.id.firstNameTextView)
val Activity.firstPointsTextView get() = findViewById<TextView>(R.id.firstPointsTextView)
val Activity.firstTextView get() = findViewById<TextView>(R.id.firstTextView)
val Activity.secondChestLayout get() = findViewById<View>(R.id.secondChestLayout)
val Activity.secondChestReward get() = findViewById<TextView>(R.id.secondChestReward)
val Activity.secondImageView get() = findViewById<ImageView>(R.id.secondImageView)
val Activity.secondNameTextView get() = findViewById<TextView>(R.id.secondNameTextView)
val Activity.secondPointsTextView get() = findViewById<TextView>(R.id.secondPointsTextView)
val Activity.secondTextView get() = findViewById<TextView>(R.id.secondTextView)
val Activity.thirdChestLayout get() = findViewById<View>(R.id.thirdChestLayout)
val Activity.thirdChestReward get() = findViewById<TextView>(R.id.thirdChestReward)
val Activity.thirdImageView get() = findViewById<ImageView>(R.id.thirdImageView)
val Activity.thirdNameTextView get() = findViewById<TextView>(R.id.thirdNameTextView)
val Activity.thirdPointsTextView get() = findViewById<TextView>(R.id.thirdPointsTextView)
val Activity.thirdTextView get() = findViewById<TextView>(R.id.thirdTextView)
val Activity.loadingLayout get() = findViewById<View>(R.id.loadingLayout)
val Activity.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
val Activity.startDateTextView get() = findViewById<TextView>(R.id.startDateTextView)
val Activity.startTextView get() = findViewById<TextView>(R.id.startTextView)
val Activity.topRelativeLayout get() = findViewById<View>(R.id.topRelativeLayout)
val Activity.userRecyclerView get() = findViewById<RecyclerView>(R.id.userRecyclerView)
