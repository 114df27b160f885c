/*
 * Binds leaderboard rows for a RecyclerView from a LeaderboardSource that supplies the item view,
 * the entries and their count. onCreateViewHolder wraps the source's view in
 * LeaderboardViewHolder, which finds the row's child views once. onBindViewHolder copies name,
 * rank and score as text, shows or hides a star for the rank, and loads the profile image. All
 * values arrive as strings, so the adapter does no number formatting of its own.
 */
package app.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppUtils
import com.priretor.taqki.R

class ProgramLeaderboardAdapter(private val source:LeaderboardSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Throws a NullPointerException when source is null, both here and in the other callbacks.
        return LeaderboardViewHolder(source!!.view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as LeaderboardViewHolder
        // The entry is fetched from the source on every bind, so the source decides which entry
        // each position shows.
        val leaderboardModel = source!!.getItem(position)

        holder.nameView.text = leaderboardModel.name
        holder.rankView.text = leaderboardModel.rank
        // score is a String and is shown exactly as the source formats it.
        holder.pointsView.text = leaderboardModel.score

        // Rank is compared as text, so only the exact strings "2" and "3" get a star. Any other
        // rank, including "1", a null rank or " 2", hides it.
        if (leaderboardModel.rank.equals("2")) {
            holder.starImage.visibility = View.VISIBLE
            holder.starImage.setImageResource(R.drawable.leaderboard_second_star)
        } else if (leaderboardModel.rank.equals("3")) {
            holder.starImage.visibility = View.VISIBLE
            holder.starImage.setImageResource(R.drawable.leaderboard_ic_third_star)
            holder.starImage.refreshDrawableState()
        } else {
            // The star must be reset on every bind because holders are reused. INVISIBLE keeps its
            // space, so rank and name line up with starred rows.
            holder.starImage.visibility = View.INVISIBLE
        }

        // The profile placeholder drawable is passed with the image string on every bind.
        AppUtils.loadImage(holder.profileImage, leaderboardModel.image, R.drawable.profile_placeholder)
    }

    override fun getItemCount(): Int {
        // Throws a NullPointerException when source is null.
        return source!!.count
    }


    /**
     * Holds references to all the views for a given Leaderboard item.
     *
     * @see RecyclerView.Adapter
     */
    inner class LeaderboardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup runs once per holder. A missing id yields null, and casting null to these
         * non-null types throws.
         */
        private val parentLayout: RelativeLayout = itemView.findViewById<View>(R.id.parentLayout) as RelativeLayout
        val nameView: TextView = itemView.findViewById<View>(R.id.nameTextView) as TextView
        val pointsView: TextView = itemView.findViewById<View>(R.id.pointsTextView) as TextView
        val rankView: TextView = itemView.findViewById<View>(R.id.rankTextView) as TextView
        val profileImage: ImageView = itemView.findViewById<View>(R.id.profileImageView) as ImageView
        val starImage: ImageView = itemView.findViewById<View>(R.id.starImageView) as ImageView
    }

    /**
     * rank is text, not a number, because onBindViewHolder compares it with string equality to
     * choose the star.
     */
    data class LeaderboardModel(
            val name: String?,
            val rank: String?,
            val image: String?,
            val score: String?
    )

    /**
     * Supplies the item view, the leaderboard entries and their count.
     */
    interface LeaderboardSource {
        /**
         * Read once per holder created, so each read must give a new view that is not attached to
         * a parent.
         */
        val view: View

        fun getItem(position: Int):LeaderboardModel
        /**
         * RecyclerView binds every position below count, so getItem must accept each index from 0
         * to count - 1.
         */
        val count: Int
    }
}
