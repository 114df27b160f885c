/*
 * Shows the user leaderboard in a RecyclerView. The LeaderboardSource creates each row view and
 * supplies the item for each position, and the adapter fills in rank, name, points, avatar and a
 * rank-change icon. RankViewHolder finds the child views once per row, and every bind overwrites
 * each of them, so a reused row carries nothing over. The RankChange values come from
 * LeaderboardAdapter, and Up, Down and any other value map to three icons here.
 */
package app.adapters

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.adapters.LeaderboardAdapter.RankChange
import app.core.AppUtils
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R

/**
 * Every callback dereferences source with !!, so it must be non-null whenever the RecyclerView
 * asks for a count, a view or a binding, or a NullPointerException is thrown.
 */
class UserLeaderboardAdapter
(

        private var source: LeaderboardSource?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The lookups go through the constructor's view, which is the same object
    // RecyclerView.ViewHolder stores as itemView.
    inner class RankViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val rankView : TextView = view.findViewById<View>(R.id.rankTextView) as TextView
        val nameView : TextView = view.findViewById<View>(R.id.nameTextView) as TextView
        val pointsView : TextView = view.findViewById<View>(R.id.pointsTextView) as TextView
        val profileImageView : ImageView =  view.findViewById<View>(R.id.profileImageView) as ImageView
        val rankStateImageView : ImageView =  view.findViewById<View>(R.id.rankStateImageView) as ImageView
        private val rankLayout : RelativeLayout =  view.findViewById<View>(R.id.rankRelativeLayout) as RelativeLayout
    }

    // points is an Int while the other displayed values are strings, so it is turned into text on
    // bind. rankState only selects the icon.
    data class UserLeaderboardItem(
            val name: String?,
            val imageURL: String?,
            val points: Int?,
            val rank: String?,
            val rankState: LeaderboardAdapter.RankChange?
    )

    // getItemCount and getItem must agree, since every position below the count is bound.
    // createItemView runs once for each holder created.
    interface LeaderboardSource {
        fun getItemCount(): Int
        fun getItem(position: Int): UserLeaderboardItem
        fun createItemView(): View
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The returned view must contain every id RankViewHolder looks up, otherwise the casts in
        // the holder fail.
        val view = source!!.createItemView()
        return RankViewHolder(view)
    }


    override fun getItemCount(): Int {
        return source!!.getItemCount()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only ever returns RankViewHolder.
        val holder = viewHolder as RankViewHolder
        val rankData = source!!.getItem(position)

        // rank is shown exactly as the source's text, with no formatting.
        holder.rankView.text = rankData.rank
        // Null points gives null text, which the TextView shows as empty.
        holder.pointsView.text = rankData.points?.toString()
        // A null name shows as empty text.
        holder.nameView.text = rankData.name

        AppUtils.loadImage(
                holder.profileImageView,
                rankData.imageURL,
                R.drawable.profile_placeholder
        )


        //---------set fonts
        val context = MyApplication.getAppContext()
        // The font asset is read again on every bind.
        val boldTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/tajawal-bold.ttf")
        // Only points and rank get the bold face. The name keeps whatever typeface the layout gave
        // it.
        holder.pointsView.typeface = boldTypeface
        holder.rankView.typeface = boldTypeface


        //----set state icon
        if (rankData.rankState == RankChange.Down) {
            holder.rankStateImageView.setImageResource(R.drawable.leaderboard_ic_down)
        } else if (rankData.rankState == RankChange.Up) {
            holder.rankStateImageView.setImageResource(R.drawable.leaderboard_ic_up)
        } else {
            // Any other state, null included, shows the equal icon. Every branch sets an image, so
            // a recycled row never keeps the previous row's icon.
            holder.rankStateImageView.setImageResource(R.drawable.leaderboard_ic_equal)
        }


    }
}
