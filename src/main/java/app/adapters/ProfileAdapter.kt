/*
 * Lists profiles as a name and an image in a RecyclerView, with views, count, data and tap
 * handling all delegated to a ProfileSource. Unlike its sibling adapters it reads the source
 * through safe calls, but a null source still ends in a NullPointerException at getItemCount or at
 * the holder's view!!.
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

class ProfileAdapter(private val source: ProfileSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    data class ProfileModel(val name: String?, val image: String?)

    interface ProfileSource {
        fun getCount(): Int
        fun getItemView(): View
        fun getItem(position: Int): ProfileModel
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // If source is null this passes null, and the holder constructor's view!! then throws.
        return ProfileViewHolder(source?.getItemView())
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ProfileViewHolder
        // A null model would leave the name text null and pass a null image to loadImage.
        val model = source?.getItem(position)

        holder.name.text = model?.name

        holder.layout.setOnClickListener {
            source?.onItemClick(position)
        }

        AppUtils.loadImage(holder.image, model?.image, R.drawable.profile_placeholder)
    }

    override fun getItemCount(): Int {
        // The ?. followed by !! throws a NullPointerException for a null source, the same outcome
        // as source!!.
        return source?.getCount()!!
    }

    inner class ProfileViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        /**
         * Here parentLayout must be a RelativeLayout, whereas ImageAdapter casts the same ID to
         * CardView.
         */
        val layout = itemView.findViewById(R.id.parentLayout) as RelativeLayout
        val name = itemView.findViewById(R.id.name) as TextView
        val image = itemView.findViewById(R.id.image) as ImageView
    }
}
