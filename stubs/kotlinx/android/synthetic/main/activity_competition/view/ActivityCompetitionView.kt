// Stands in for the accessors that the Kotlin Android Extensions plugin generates for
// res/layout/activity_competition.xml (children of an inflated view): that plugin does not run under kotlin-maven-plugin.
// Each is a findViewById of the R.id of the same name.
package kotlinx.android.synthetic.main.activity_competition.view

import android.view.View
import android.widget.TextView
import com.priretor.taqki.R

val View.firstChestRewardTextView get() = findViewById<TextView>(R.id.firstChestRewardTextView)
val View.secondChestRewardTextView get() = findViewById<TextView>(R.id.secondChestRewardTextView)
val View.thirdChestRewardTextView get() = findViewById<TextView>(R.id.thirdChestRewardTextView)
