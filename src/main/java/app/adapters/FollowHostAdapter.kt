/*
 * Binds a list of hosts from a FollowHostSource into RecyclerView rows, each showing the host's
 * name and a follow-toggle icon. The adapter keeps no list of its own. The count, the items, the
 * row view and click handling all come from the source, so the source must be non-null before the
 * RecyclerView asks for counts or holders. A row's icon changes only when the RecyclerView binds
 * that row again.
 */
package app.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.priretor.taqki.R

class FollowHostAdapter(private val source:FollowHostSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each holder wraps whatever view the source returns from view. Parent and viewType are
        // ignored, so every row uses one layout.
        return FollowHostViewHolder(source!!.view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as FollowHostViewHolder
        val host = source!!.getItem(position)

        holder.nameView.text = host.name

        // Comparing with true sends both false and a null isFollowed to the subscribe icon.
        if(host.isFollowed == true) {
            holder.subscribeImage.setImageResource(R.drawable.host_ic_unsubscribe)
        } else{
            holder.subscribeImage.setImageResource(R.drawable.host_ic_subscribe)
        }

        // The listener reports the position captured at bind time. The source decides what
        // following means, and the icon only updates when this row is bound again.
        holder.subscribeImage.setOnClickListener {
            source?.onFollowClick(position)
        }
    }

    override fun getItemCount(): Int {
        // A null source makes this throw, because the safe call yields null before the assertion.
        return source?.count!!
    }


    /**
     * Holds references to all the views for a given Host item.
     *
     * @see RecyclerView.Adapter
     */
    inner class FollowHostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val parentLayout: RelativeLayout = itemView.findViewById<View>(R.id.parentLayout) as RelativeLayout
        val nameView: TextView = itemView.findViewById<View>(R.id.name) as TextView
        private val hostImage: ImageView = itemView.findViewById<View>(R.id.hostImageView) as ImageView
        val subscribeImage: ImageView = itemView.findViewById<View>(R.id.subscribeImageView) as ImageView
    }

    data class FollowHostModel(
            val name: String?,
            val image: String?,
            val isFollowed: Boolean?
    )

    /**
     * Supplies the item view, the hosts and their count, and handles follow clicks.
     */
    interface FollowHostSource {
        val view: View
        fun getItem(position: Int): FollowHostModel
        val count: Int
        fun onFollowClick(position:Int)
    }
}
