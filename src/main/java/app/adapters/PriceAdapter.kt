/*
 * Shows a list of price cards whose views, data, count and tap handling all come from a
 * PriceDataSource supplied by the owner. RecyclerView asks the source for a view through
 * createView, binds each position's PriceItem into the holder's card, and sends taps back to the
 * source with the bound position.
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
 * dataSource must be non-null whenever RecyclerView creates, binds or counts rows, because those
 * paths use !!; only the click handler tolerates null.
 */
class PriceAdapter(private var dataSource: PriceDataSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = dataSource!!.createView()
        return PriceViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as PriceViewHolder
        val item = dataSource!!.getItem(position)

        holder.priceText.text = item.price
        // item.image may be null; it is handed to AppUtils.loadImage together with the placeholder
        // resource.
        AppUtils.loadImage(holder.image, item.image, R.drawable.session_placeholder)

        holder.parentCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dataSource?.onItemClick(position)
            }
        })
    }


    override fun getItemCount(): Int {
        return dataSource!!.count()
    }

    inner class PriceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val parentCard: CardView = view.findViewById<View>(R.id.parentLayout) as CardView
        val priceText: TextView = view.findViewById<View>(R.id.itemPriceTextView) as TextView
        val image: ImageView = view.findViewById<View>(R.id.image) as ImageView
    }

    data class PriceItem(val image: String?, val price: String?)

    interface PriceDataSource {
        fun createView(): View
        fun getItem(position: Int): PriceItem
        fun count(): Int
        fun onItemClick(position: Int)
    }
}
