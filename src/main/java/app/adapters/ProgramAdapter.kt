/*
 * Binds broadcasts from a ProgramSource into RecyclerView rows, each with a name, description,
 * thumbnail and favourite star. The source supplies the row view, the items and the count, and it
 * receives both kinds of click. A tap on the details area passes the Broadcast itself, while a tap
 * on the star passes only its position. Every override asserts that the source is non-null, so a
 * null source fails as soon as the RecyclerView queries the adapter.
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
import model.Broadcast

class ProgramAdapter(private val source:ProgramSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProgramViewHolder(source!!.view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ProgramViewHolder
        val program = source!!.getItem(position)

        holder.nameView.text = program.name
        holder.descriptionView.text = program.description

        // Uses the original entry of imageThumbs as the URL. When imageThumbs is null, a null URL
        // is passed on together with the session placeholder drawable.
        AppUtils.loadImage(holder.programImage, program.imageThumbs?.original, R.drawable.session_placeholder)

        // A null followed flag shows the non-favourite star, the same as false.
        if (program.followed == true) {
            holder.starImage.setImageResource(R.drawable.program_favourite_star)
        } else {
            holder.starImage.setImageResource(R.drawable.program_non_favourite_star)
        }

        // The details listener captures the Broadcast object that was bound, so a click hands over
        // that item rather than looking it up again by position.
        holder.detailsLayout.setOnClickListener { source?.onProgramClick(program) }
        // The star listener passes the position from bind time, and the source resolves the item
        // from it.
        holder.starImage.setOnClickListener { source?.onStarClick(position) }
    }

    override fun getItemCount(): Int {
        return source!!.count
    }


    /**
     * Holds references to all the views for a given Program item.
     *
     * @see RecyclerView.Adapter
     */
    inner class ProgramViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val detailsLayout: RelativeLayout = itemView.findViewById<View>(R.id.relProgramDetails) as RelativeLayout
        val nameView: TextView = itemView.findViewById<View>(R.id.name) as TextView
        val descriptionView: TextView = itemView.findViewById<View>(R.id.description) as TextView
        val programImage: ImageView = itemView.findViewById<View>(R.id.programImageView) as ImageView
        val starImage: ImageView = itemView.findViewById<View>(R.id.starImageView) as ImageView
    }

    /**
     * Supplies the item view, the programs and their count, and handles program and star clicks.
     */
    interface ProgramSource {
        val view: View
        fun getItem(position: Int): Broadcast
        val count: Int
        fun onProgramClick(program: Broadcast)
        fun onStarClick(position: Int)
    }
}
