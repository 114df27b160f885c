/*
 * Shows a row of daily check-in rewards, one per day, with the data source providing the item
 * views, the count and a CheckInItem for each position. Binding turns the item's streak into a
 * one-based day label and picks a gift image from the reward status. It also swaps in a separate
 * image for the seventh position.
 */
package app.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.priretor.taqki.R
import model.Reward.RewardStatus

class DailyCheckInAdapter(private var dataSource: CheckInDataSource?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CheckInViewHolder(dataSource!!.getItemView())

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as CheckInViewHolder).let {
            dataSource!!.getItem(position).let { item ->
                it.dayCheckInDayTextView.text = (item.streak!!.toInt() + 1).toString()

                // Only claimed rewards get the box image; pending, open, null and any other status
                // all use the open gift.
                if (item.status == RewardStatus.pending){
                    it.dayCheckInImageView.setImageResource(R.drawable.daily_ic_attendance_gift_open)
                }
                else if (item.status == RewardStatus.open) {
                    it.dayCheckInImageView.setImageResource(R.drawable.daily_ic_attendance_gift_open)
                }
                else if (item.status == RewardStatus.claimed) {
                    it.dayCheckInImageView.setImageResource(R.drawable.daily_ic_attendance_box_claimed)
                }else{
                    it.dayCheckInImageView.setImageResource(R.drawable.daily_ic_attendance_gift_open)
                }

                // the seventh day shows its own image instead of the regular one
                if (position == 6){
                    it.day7ImageView.visibility = View.VISIBLE
                    it.dayCheckInImageView.visibility = View.INVISIBLE
                }else{
                    // Position is zero-based, so 6 is the seventh row. This branch resets both
                    // views because a holder that showed position 6 can be reused for another day.
                    it.dayCheckInImageView.visibility = View.VISIBLE
                    it.day7ImageView.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int = dataSource!!.getItemCount()

    inner class CheckInViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dayCheckInParentLayout : RelativeLayout = view.findViewById(R.id.dayCheckInPrentLayout) as RelativeLayout
        val dayCheckInImageView : ImageView = view.findViewById(R.id.dayCheckInImageView) as ImageView
        val day7ImageView : ImageView = view.findViewById(R.id.day7ImageView) as ImageView
        val dayCheckInDayTextView : TextView = view.findViewById(R.id.dayCheckInDayTextView) as TextView
    }

    /**
     * Streak is kept as text and parsed only when bound, and status uses the RewardStatus values
     * from model.Reward.
     */
    data class CheckInItem(val streak : String?
                           , val amount : String?
                           , val status : RewardStatus?)

    interface CheckInDataSource{
        fun getItemView() : View
        fun getItem(position: Int) : CheckInItem
        fun getItemCount() : Int
    }
}
