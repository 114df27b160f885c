/*
 * Renders leaderboard rows from a LeaderboardDataSource, which supplies the row view, the count
 * and a LeaderboardItem for each position. Each bind fills rank, name and points and loads the
 * profile picture through AppUtils with a placeholder. It applies one bold asset font to the
 * numeric fields, shows a chest badge only when the item has a chest number, and picks an arrow
 * icon from the rank change.
 */
package app.adapters

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppUtils
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R

class LeaderboardAdapter(private var dataSource: LeaderboardDataSource?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LeaderboardViewHolder(dataSource!!.getItemView())

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        (viewHolder as LeaderboardViewHolder).let {
            dataSource!!.getItem(position).let { item ->
                it.rankTextView.text = item.rank
                it.nameTextView.text = item.name
                // Points are nullable, and a null score passes null text, which leaves the field
                // empty rather than showing "null".
                it.pointsTextView.text = item.points?.toString()

                AppUtils.loadImage(it.profileImageView, item.imageURL, R.drawable.profile_placeholder)

                // The typeface is read from assets on every bind and shared by the points, rank
                // and chest text.
                Typeface.createFromAsset(MyApplication.getAppContext()
                        .assets, "fonts/tajawal-bold.ttf")
                        .let { typeface ->
                            it.pointsTextView.typeface = typeface
                            it.rankTextView.typeface = typeface
                            it.chestRewardTextView.typeface = typeface
                        }

                // INVISIBLE rather than GONE keeps the chest layout's space in the row whether or
                // not a chest is shown.
                item.let { model ->
                    if (model.chestNumber != null){
                        it.chestLayout.visibility = View.VISIBLE
                        it.chestRewardTextView.text = item.chestNumber
                    }
                    else{
                        it.chestLayout.visibility = View.INVISIBLE
                    }
                }

                // Down and Up pick their arrow icons, and Same, null and anything else fall
                // through to the equal icon. The match is by enum constant.
                if (item.rankState == RankChange.Down)
                    it.rankStateImageView.setImageResource(R.drawable.leaderboard_ic_down)
                else if (item.rankState == RankChange.Up)
                    it.rankStateImageView.setImageResource(R.drawable.leaderboard_ic_up)
                else
                    it.rankStateImageView.setImageResource(R.drawable.leaderboard_ic_equal)
            }
        }
    }

    override fun getItemCount(): Int = dataSource!!.getItemCount()

    inner class LeaderboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // get a reference to the Views in our layout
        val parentLayout : RelativeLayout = view.findViewById(R.id.parentLayout) as RelativeLayout
        val rankTextView : TextView = view.findViewById(R.id.rankTextView) as TextView
        val nameTextView : TextView = view.findViewById(R.id.nameTextView) as TextView
        val pointsTextView : TextView = view.findViewById(R.id.pointsTextView) as TextView
        val profileImageView : ImageView = view.findViewById(R.id.profileImageView) as ImageView
        val rankStateImageView : ImageView = view.findViewById(R.id.rankStateImageView) as ImageView
        val chestLayout : RelativeLayout = view.findViewById(R.id.chestLayout) as RelativeLayout
        val chestRewardTextView : TextView = view.findViewById(R.id.chestRewardTextView) as TextView
    }

    /**
     * All fields are nullable. Rank and chestNumber arrive as display text, and a null chestNumber
     * is what hides the chest badge.
     */
    data class LeaderboardItem(val name : String?
                               , val imageURL : String?
                               , val points : Int?
                               , val rank : String?
                               , val rankState : RankChange?
                               , val chestNumber : String?)


    /**
     * Rank direction that, in this adapter, is used only to choose the arrow icon when binding.
     */
    enum class RankChange(val value: String) {
        Same("Same"),
        Up("Down"),
        Down("Up")
    }

    interface LeaderboardDataSource{
        fun getItemCount() : Int
        fun getItem(position: Int) : LeaderboardItem
        fun getItemView() : View
    }
}
