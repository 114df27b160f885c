/*
 * Displays contest sessions as cards showing name, competition, live-or-upcoming status, a
 * game-type tint and two images. A SessionDataSource creates the card views, supplies a
 * SessionItem per position and receives taps. Each bind sets every status field in both branches,
 * so a recycled card carries nothing over from the row it showed before. Strings, colours and
 * drawables are resolved through MyApplication.appContext, not the parent view's context.
 */
package app.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppUtils
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import model.Contest
import java.util.Date

class SessionAdapter(private var dataSource: SessionDataSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = dataSource!!.createView()
        return SessionViewHolder(view)
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as SessionViewHolder
        val item = dataSource!!.getItem(position)

        // A new listener replaces the old one on each bind, capturing this bind's position.
        holder.parentCard?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dataSource?.onItemClick(position)
            }
        })

        holder.nameText?.text = item.name
        holder.competitionText?.text = item.competitionName

        val context = MyApplication.appContext
        // Live sessions hide the date with INVISIBLE, which keeps its layout space, and show the
        // live label in orange; others show the date line and the soon label in dark gray.
        if(item.isActive) {
            holder.dateText?.visibility = View.INVISIBLE
            holder.statusText?.text = context.getString(R.string.date_live)
            holder.statusText?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.orange))
            holder.statusImage?.setImageDrawable(context.getDrawable(R.drawable.session_ic_live))
        }else {
            holder.dateText?.visibility = View.VISIBLE
            holder.statusText?.text = context.getString(R.string.date_soon)
            holder.statusText?.setTextColor(ContextCompat.getColor(MyApplication.appContext, R.color.dark_gray))
            holder.statusImage?.setImageDrawable(context.getDrawable(R.drawable.session_ic_soon))
            holder.dateText?.text = buildDateText(context, item)
        }

        // Only trivia gets the purple tint; any other game type, null included, gets cherry.
        if(item.gameType == Contest.GameType.trivia){
            holder.detailsLayout?.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.purpleAlpha))
        }else {
            holder.detailsLayout?.setBackgroundColor(ContextCompat.getColor(MyApplication.appContext, R.color.cherryAlpha))
        }

        AppUtils.loadImage(holder.image, item.image, R.drawable.session_placeholder)
        AppUtils.loadImage(holder.gameTypeImage, item.gameImage, R.drawable.session_placeholder)
    }

    /**
     * Builds "<day> <at> <time>" from three resource strings and AppUtils formatters; for a
     * session tomorrow the result is date_starts_tomorrow, then date_at, then formatTime of the
     * date.
     */
    fun buildDateText(context: Context, model: SessionItem): String? {

        var dateString: String? = null
        var timeString: String? = null

        // Today is tested before tomorrow; any other date falls through to the month-and-day form,
        // while every branch formats the time the same way.
        if (AppUtils.isToday(model.date)) {
            dateString = context.getString(R.string.date_starts_today)
            timeString = AppUtils.formatTime(model.date)

        } else if (AppUtils.isTomorrow(model.date)) {
            dateString = context.getString(R.string.date_starts_tomorrow)
            timeString = AppUtils.formatTime(model.date)

        } else {
            dateString = AppUtils.formatMonthDay(model.date)
            timeString = AppUtils.formatTime(model.date)
        }
        return dateString + context.getString(R.string.date_at) + timeString
    }



    /**
     * The count comes from the data source on each call, so the adapter never caches the list
     * size.
     */
    override fun getItemCount(): Int {
        return dataSource!!.count()
    }

    inner class SessionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The item layout must hold all nine IDs with these view types, or the casts throw when a
         * holder is created.
         */
        val parentCard: CardView = view.findViewById<View>(R.id.parentLayout) as CardView
        val image: ImageView = view.findViewById<View>(R.id.image) as ImageView
        val nameText: TextView = view.findViewById<View>(R.id.sessionName) as TextView
        val competitionText: TextView = view.findViewById<View>(R.id.competitionName) as TextView
        val dateText: TextView = view.findViewById<View>(R.id.dateTomeTxt) as TextView
        val statusText: TextView = view.findViewById<View>(R.id.status) as TextView
        val gameTypeImage: ImageView = view.findViewById<View>(R.id.gameType) as ImageView
        val statusImage: ImageView = view.findViewById<View>(R.id.statusImageView) as ImageView
        val detailsLayout: RelativeLayout = view.findViewById<View>(R.id.detailsLayout) as RelativeLayout

    }

    /**
     * A flat view model per card; date, images and gameType may be null and are handed to AppUtils
     * or compared as they are.
     */
    data class SessionItem(val name: String?,
                           val date: Date?,
                           val image: String?,
                           val gameType: Contest.GameType?,
                           val gameImage: String?,
                           val isActive: Boolean,
                           val isLobby: Boolean,
                           val competitionName: String?
                           )
    /**
     * createView runs once for each new holder, getItem on every bind and count whenever
     * RecyclerView asks for the size.
     */
    interface SessionDataSource {
        fun createView(): View
        fun getItem(position: Int): SessionItem
        fun count(): Int
        fun onItemClick(position: Int)
    }
}
