// Stands in for the accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_broadcast.xml (views of an activity): that plugin does not run under kotlin-maven-plugin.
// Each is a findViewById of the R.id of the same name.
package kotlinx.android.synthetic.main.activity_broadcast

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.priretor.taqki.R

/**
 * Looks each view up again at every access, whereas the plugin caches an activity's views after
 * the first lookup.
 */
val Activity.balanceTextView get() = findViewById<TextView>(R.id.balanceTextView)
val Activity.chatEditText get() = findViewById<EditText>(R.id.chatEditText)
val Activity.closeFragmentRelativeLayout get() = findViewById<View>(R.id.closeFragmentRelativeLayout)
val Activity.hostImageView get() = findViewById<ImageView>(R.id.hostImageView)
val Activity.hostName get() = findViewById<TextView>(R.id.hostName)
val Activity.leaderboardLayout get() = findViewById<View>(R.id.leaderboardLayout)
val Activity.leaderboardTextView get() = findViewById<TextView>(R.id.leaderboardTextView)
val Activity.linContainingFragments get() = findViewById<View>(R.id.linContainingFragments)
val Activity.parentLayout get() = findViewById<View>(R.id.parentLayout)
val Activity.programImageView get() = findViewById<ImageView>(R.id.programImageView)
val Activity.rankStateImageView get() = findViewById<ImageView>(R.id.rankStateImageView)
val Activity.relRecycler get() = findViewById<View>(R.id.relRecycler)
val Activity.relVideoContainer get() = findViewById<ViewGroup>(R.id.relVideoContainer)
val Activity.rvMessages get() = findViewById<RecyclerView>(R.id.rvMessages)
val Activity.sendImageView get() = findViewById<View>(R.id.sendImageView)
val Activity.topProgramImageView get() = findViewById<ImageView>(R.id.topProgramImageView)
val Activity.viewPager get() = findViewById<ViewPager>(R.id.viewPager)
