/*
 * Binds a list of selectable bet values into a RecyclerView by pulling everything from a
 * BetDataSource. The source supplies each row's view, the count and the BetModel for each
 * position, and it receives clicks back by position. The adapter keeps no list of its own, so the
 * source must change its data and the adapter must be notified before rows update.
 */
package app.adapters

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R

class BetAdapter(private var dataSource: BetDataSource?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder wraps a view from the source, so the source must hand out a new view per
        // call, because one view can belong to only one holder.
        return BetViewHolder(dataSource!!.getItemView())

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as BetViewHolder).let {
            dataSource!!.getItem(position).let { item ->
                it.betTextView.text = item.value
                // This is set on every bind because holders are reused, and a recycled row would
                // otherwise keep the previous item's selected state.
                it.parentLayout.isSelected = item.selected
                Typeface.createFromAsset(MyApplication.getAppContext()
                        .assets, "fonts/sf-semi-bold.ttf")
                        .let { typeface ->
                            it.betTextView.typeface = typeface
                        }

                it.parentLayout.setOnClickListener {
                    // The position is captured at bind time, so the source gets the index the row
                    // had when it was last bound.
                    dataSource?.onItemClick(position)
                }
            }
        }
    }

    override fun getItemCount(): Int = dataSource!!.getItemCount()

    inner class BetViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // get a reference to the Views in our layout
        val parentLayout : RelativeLayout = view.findViewById(R.id.parentLayout) as RelativeLayout
        val betTextView : TextView = view.findViewById(R.id.betTextView) as TextView

    }

    data class BetModel(val identifier : String?
                        , val value : String?
                        , val selected : Boolean)
    interface BetDataSource{
        fun getItemCount() : Int
        fun getItem(position: Int) : BetModel
        fun getItemView() : View
        fun onItemClick(position: Int)
    }
}
