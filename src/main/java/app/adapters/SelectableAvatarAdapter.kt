/*
 * Shows a row of avatar images from an AvatarSource and marks the selected one with a border. The
 * adapter stores no selection itself; isSelected comes from each AvatarModel. A click only reports
 * the position to the source, so the border moves only after the source updates its models and the
 * rows are bound again. Every override asserts that the source is non-null.
 */
package app.adapters

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import com.mikhaellopez.circularimageview.CircularImageView
import app.core.AppUtils

class SelectableAvatarAdapter(private val source:AvatarSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectableAvatarViewHolder(source!!.view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as SelectableAvatarViewHolder
        val model = source!!.getItem(position)

        // The selected avatar gets a white border and every other avatar a transparent one. Only
        // the border colour changes between states, so each row keeps its size. Colours are
        // resolved through MyApplication.appContext.
        if(model.isSelected){
            holder.avatarImage.setBorderColor(ContextCompat.getColor(MyApplication.appContext, R.color.white))
        }else{
            holder.avatarImage.setBorderColor(ContextCompat.getColor(MyApplication.appContext, R.color.transparent))
        }

        AppUtils.loadImage(holder.avatarImage, model.image, R.drawable.session_placeholder)

        // The whole parent layout is the touch target, and it reports the position captured when
        // the row was bound.
        holder.parentLayout.setOnClickListener { source?.onAvatarClick(position) }
    }

    override fun getItemCount(): Int {
        return source!!.count
    }


    /**
     * Holds references to all the views for a given avatar item.
     *
     * @see RecyclerView.Adapter
     */
    inner class SelectableAvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val parentLayout: RelativeLayout = itemView.findViewById<View>(R.id.parentLayout) as RelativeLayout
        /**
         * The avatar is looked up under the programImageView id. The view must be a
         * CircularImageView, or the cast throws while the holder is being built.
         */
        val avatarImage: CircularImageView = itemView.findViewById<View>(R.id.programImageView) as CircularImageView
    }

    data class AvatarModel(
        val name: String?,
        val image: String?,
        val isSelected: Boolean
    )

    /**
     * Supplies the item view, the avatars and their count, and handles avatar clicks.
     */
    interface AvatarSource {

        val view: View

        fun getItem(position: Int): AvatarModel

        val count: Int

        fun onAvatarClick(position: Int)
    }
}
