// Stands in for the accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_programs.xml (views of an activity): that plugin does not run under kotlin-maven-plugin.
// Each is a findViewById of the R.id of the same name.
package kotlinx.android.synthetic.main.activity_programs

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import com.priretor.taqki.R

/**
 * Looks each view up again at every access, whereas the plugin caches an activity's views.
 */
val Activity.recyclerView get() = findViewById<RecyclerView>(R.id.recyclerView)
val Activity.swipeToRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshLayout)
