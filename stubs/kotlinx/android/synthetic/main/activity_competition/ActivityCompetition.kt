// Stands in for the accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_competition.xml (views of a fragment): that plugin does not run under kotlin-maven-plugin.
// Each is a findViewById of the R.id of the same name.
package kotlinx.android.synthetic.main.activity_competition

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.priretor.taqki.R

/**
 * The view!! makes these accessors throw while the fragment has no view, where the plugin's
 * accessors give null; they also look the view up at every access, where the plugin caches it per
 * fragment.
 */
val Fragment.competitionFirstImageView get() = view!!.findViewById<ImageView>(R.id.competitionFirstImageView)
val Fragment.competitionIconImageView get() = view!!.findViewById<ImageView>(R.id.competitionIconImageView)
val Fragment.competitionNameTextView get() = view!!.findViewById<TextView>(R.id.competitionNameTextView)
val Fragment.competitionSecondImageView get() = view!!.findViewById<ImageView>(R.id.competitionSecondImageView)
val Fragment.descriptionTextView get() = view!!.findViewById<TextView>(R.id.descriptionTextView)
val Fragment.endDateTextView get() = view!!.findViewById<TextView>(R.id.endDateTextView)
val Fragment.endTextView get() = view!!.findViewById<TextView>(R.id.endTextView)
val Fragment.firstChestRewardTextView get() = view!!.findViewById<TextView>(R.id.firstChestRewardTextView)
val Fragment.gamesTextView get() = view!!.findViewById<TextView>(R.id.gamesTextView)
val Fragment.rankTextView get() = view!!.findViewById<TextView>(R.id.rankTextView)
val Fragment.refreshImageView get() = view!!.findViewById<View>(R.id.refreshImageView)
val Fragment.rulesTextView get() = view!!.findViewById<TextView>(R.id.rulesTextView)
val Fragment.secondChestRewardTextView get() = view!!.findViewById<TextView>(R.id.secondChestRewardTextView)
val Fragment.secondRankTextView get() = view!!.findViewById<TextView>(R.id.secondRankTextView)
val Fragment.sessionsRecyclerView get() = view!!.findViewById<RecyclerView>(R.id.sessionsRecyclerView)
val Fragment.sessionsTitle get() = view!!.findViewById<TextView>(R.id.sessionsTitle)
val Fragment.startDateTextView get() = view!!.findViewById<TextView>(R.id.startDateTextView)
val Fragment.startTextView get() = view!!.findViewById<TextView>(R.id.startTextView)
val Fragment.thirdChestRewardTextView get() = view!!.findViewById<TextView>(R.id.thirdChestRewardTextView)
val Fragment.thirdRankTextView get() = view!!.findViewById<TextView>(R.id.thirdRankTextView)
