/*
 * Feeds a RecyclerView with competition cards whose views and data all come from a
 * CompetitionSource. onCreateViewHolder asks the source for an item view and wraps it in
 * CompetitionViewHolder, which finds the card's child views once. onBindViewHolder then fetches
 * the model for the position, builds a start line and an end line from its dates, sets the name
 * and image, and routes the card's click back to the source. getItemCount also asks the source, so
 * the count and the items the source returns must agree, or getItem is asked for positions it
 * lacks.
 */
package app.adapters

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.AppUtils
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import java.util.Date

/**
 * Shows a card per competition with its name, image and start and end lines. The source must be
 * non-null before binding.
 */
class CompetitionAdapter(private val source: CompetitionSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Plain holder for one card's data. Every field may be null, and the adapter hands the dates
     * and image to AppUtils without checking them first.
     */
    data class CompetitionModel(val name: String?,
                     val image: String?,
                     val startDate: Date?,
                     val endDate: Date?)

    /**
     * Everything the adapter shows or does comes from here. getItemView is called once per holder
     * created, and RecyclerView rejects a holder view that is already attached, so each call must
     * return a new, unattached view.
     */
    interface CompetitionSource {
        fun getCount(): Int
        fun getItemView(): View
        fun getItem(position: Int): CompetitionModel
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = source!!.getItemView()
        return CompetitionViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns CompetitionViewHolder.
        val holder = viewHolder as CompetitionViewHolder
        val model = source!!.getItem(position)
        // Strings come from the application context, not the parent's, so binding needs no
        // Activity.
        val context = MyApplication.getAppContext()

        // Each branch below assigns both values exactly once, which lets them stay read-only vals.
        val startDate: String
        val startTime: String
        // Today and tomorrow show a word label instead of a date. Any other day shows
        // AppUtils.formatDate. The time is always formatted, in every branch.
        if (AppUtils.isToday(model.startDate)) {
            startDate = context.getString(R.string.date_starts_today)
            startTime = AppUtils.formatTime(model.startDate)
        } else if (AppUtils.isTomorrow(model.startDate)) {
            startDate = context.getString(R.string.date_starts_tomorrow)
            startTime = AppUtils.formatTime(model.startDate)
        } else {
            startDate = AppUtils.formatMonthDay(model.startDate)
            startTime = AppUtils.formatTime(model.startDate)

        }

        val endDate: String
        val endTime: String
        if (AppUtils.isToday(model.endDate)) {
            // The end line reuses the "starts" today and tomorrow strings, so both lines carry the
            // same labels.
            endDate = context.getString(R.string.date_starts_today)
            endTime = AppUtils.formatTime(model.endDate)
        } else if (AppUtils.isTomorrow(model.endDate)) {
            endDate = context.getString(R.string.date_starts_tomorrow)
            endTime = AppUtils.formatTime(model.endDate)
        } else {
            endDate = AppUtils.formatMonthDay(model.endDate)
            endTime = AppUtils.formatTime(model.endDate)

        }

        // The result is label, one space, date, date_at, then time. No space is added around
        // date_at, so the resource itself must hold any spacing.
        val start = context.getString(R.string.date_start) + " " + startDate + context.getString(R.string.date_at) + startTime
        // The end line follows the same pattern with date_end. A competition ending tomorrow reads
        // date_end, a space, the tomorrow string, date_at, then the formatted end time.
        val end = context.getString(R.string.date_end) + " " + endDate + context.getString(R.string.date_at) + endTime

        holder.startDate.text = start
        holder.endDate.text = end
        // A null name sets null text, which a TextView shows as empty.
        holder.competitionName.text = model.name
        AppUtils.loadImage(holder.image, model.image, R.drawable.session_placeholder)

        // The click reports the position given to this bind, and the source decides what opens.
        holder.card.setOnClickListener {
            // The ?. call makes a click do nothing when source is null, while the !! calls in the
            // other callbacks throw instead.
            source?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        // Throws NullPointerException if source is null, like the other !! calls.
        return source!!.getCount()
    }

    /**
     * All lookups run once per holder. The item view must contain all six ids with matching view
     * types, or the casts throw when the holder is created.
     */
    inner class CompetitionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card = itemView.findViewById(R.id.parentLayout) as CardView
        val image = itemView.findViewById(R.id.image) as ImageView
        val startDate = itemView.findViewById(R.id.startDate) as TextView
        val endDate = itemView.findViewById(R.id.endDate) as TextView
        val competitionName = itemView.findViewById(R.id.competitionName) as TextView
        val status = itemView.findViewById(R.id.status) as TextView
    }
}
