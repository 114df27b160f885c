/*
 * Lists hosts from a SubscribeHostSource as rows with a name, a profile picture and a follow
 * button made of an icon and a label. Unlike the other adapters here, it tolerates a missing item.
 * getItem may return null, in which case the row shows no name, takes the not-followed state and
 * passes a null URL to the image call. The source must still be non-null for the count, and its
 * view must be non-null because the holder asserts it.
 */
package app.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppUtils
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R

class SubscribeHostAdapter(private val source:SubscribeHostSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // If the source or its view is null, null is passed on here. The holder's constructor then
        // throws through view!!.
        return SubscribeHostViewHolder(source?.view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as SubscribeHostViewHolder
        val host = source?.getItem(position)

        holder.nameView.text = host?.name

        // A null host or a null isFollowed falls through to the follow label and unsubscribe icon.
        // Only an explicit true shows the unfollow label.
        if(host?.isFollowed == true) {
            holder.subscribeImage.setImageResource(R.drawable.host_ic_subscribe)
            // Labels are read from the resources of MyApplication.appContext, not from the
            // parent's context.
            holder.subscribeText.text = MyApplication.appContext.resources.getString(R.string.hosts_unfollow)
        } else{
            holder.subscribeImage.setImageResource(R.drawable.host_ic_unsubscribe)
            holder.subscribeText.text = MyApplication.appContext.resources.getString(R.string.hosts_follow)
        }

        // The whole subscribe layout is the touch target. A tap reports the position captured at
        // bind time to the source.
        holder.subscribeLayout.setOnClickListener {
            source?.onSubscribeClick(position)
        }

        // Loads the host picture with the profile placeholder. A null host passes a null image
        // URL.
        AppUtils.loadImage(holder.hostImage, host?.image, R.drawable.profile_placeholder)
    }

    override fun getItemCount(): Int {
        return source?.count!!
    }


    /**
     * Holds references to all the views for a given Host item.
     *
     * @see RecyclerView.Adapter
     */
    inner class SubscribeHostViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        private val parentLayout: RelativeLayout = itemView.findViewById<View>(R.id.parentLayout) as RelativeLayout
        val nameView: TextView = itemView.findViewById<View>(R.id.nameTextView) as TextView
        val hostImage: ImageView = itemView.findViewById<View>(R.id.hostImageView) as ImageView
        val subscribeImage: ImageView = itemView.findViewById<View>(R.id.subscribeImageView) as ImageView
        val subscribeText: TextView = itemView.findViewById<View>(R.id.subscribeTextView) as TextView
        val subscribeLayout: RelativeLayout = itemView.findViewById<View>(R.id.subscribeRelativeLayout) as RelativeLayout
    }

    data class SubscribeHostModel(
            val name: String?,
            val image: String?,
            val isFollowed: Boolean?
    )

    /**
     * Supplies the item view, the hosts and their count, and handles subscribe clicks.
     */
    interface SubscribeHostSource {
        val view: View
        val count: Int
        fun getItem(position: Int):SubscribeHostModel?
        fun onSubscribeClick(position: Int)
    }
}
