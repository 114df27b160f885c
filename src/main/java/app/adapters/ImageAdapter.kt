/*
 * Shows a RecyclerView of image cards, each with a name, filled entirely from an ImageSource. The
 * source creates the item views, reports the count, supplies an ImageModel per position and
 * receives card taps by position.
 */
package app.adapters

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.AppUtils
import com.priretor.taqki.R

/**
 * Each overridden method reads source with !!, so a null source throws as soon as the list asks
 * for its count.
 */
class ImageAdapter(private val source: ImageSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    data class ImageModel(val name: String?, val image: String?)

    interface ImageSource {
        fun getCount(): Int
        fun getItemView(): View
        fun getItem(position: Int): ImageModel
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = source!!.getItemView()
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ImageViewHolder
        val model = source!!.getItem(position)

        // Every row passes R.drawable.session_placeholder as the third argument, the same resource
        // SessionAdapter uses.
        AppUtils.loadImage(holder.image, model.image, R.drawable.session_placeholder)
        holder.name.text = model.name

        holder.card.setOnClickListener {
            source?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return source!!.getCount()
    }

    inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * IDs are resolved once per holder, so the view from getItemView must contain a CardView
         * parentLayout, an ImageView image and a TextView name, or these casts throw.
         */
        val card = itemView.findViewById(R.id.parentLayout) as CardView
        val image = itemView.findViewById(R.id.image) as ImageView
        val name = itemView.findViewById(R.id.name) as TextView
    }
}
