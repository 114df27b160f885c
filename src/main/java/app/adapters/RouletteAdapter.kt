/*
 * Renders roulette squares in a RecyclerView, taking views, items, count and tap handling from a
 * RouletteDataSource. Each bind numbers the square from one and picks its background from the
 * item's color string. It then sizes the square by isSelected: a selected square fills its parent
 * and shows its pot, while the others shrink to 40 dp with the pot hidden. The winner images are
 * set last from isCorrect, and a correct item also hides the pot again, so that step must stay
 * after the size step.
 */
package app.adapters

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R

class RouletteAdapter(private var dataSource: RouletteDataSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = dataSource!!.createView()
        return RouletteViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as RouletteViewHolder
        val item = dataSource!!.getItem(position)
        // Labels are one-based: position 0 shows 1.
        holder.squareText?.text = (position+1).toString()

        // The font is loaded from the app's assets on every bind through the application context,
        // and only the pot text uses it.
        val typeFace = Typeface.createFromAsset(MyApplication.appContext.assets, "fonts/tajawal-bold.ttf")
        holder.potText?.typeface = typeFace
        // Colors are matched as exact strings, so a color outside these five, or null, sets no
        // background here.
        if(item.color == "#6979F8"){
            holder.squareLayout?.setBackgroundResource(R.drawable.roulette_ic_blue_bg)
        }else if(item.color == "#FF5A3A"){
            holder.squareLayout?.setBackgroundResource(R.drawable.roulette_ic_red_bg)
        }else if(item.color == "#3F0590"){
            holder.squareLayout?.setBackgroundResource(R.drawable.roulette_ic_purple_bg)
        }else if(item.color == "#FBCB38"){
            holder.squareLayout?.setBackgroundResource(R.drawable.roulette_ic_yellow_bg)
        }else if(item.color == "#FF9E00"){
            holder.squareLayout?.setBackgroundResource(R.drawable.roulette_ic_orange_bg)
        }

        holder.squareLayout?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                dataSource?.onItemClick(position)
            }
        })

        if(item.isSelected) {
            holder.potLayout?.visibility = View.VISIBLE
            holder.potText?.text = item.pot

            // RESIZE LAYOUT TO BIG
            holder.squareLayout?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.squareLayout?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            // The cast requires the square's layout params to be RelativeLayout.LayoutParams,
            // which holds only while its parent is a RelativeLayout; otherwise it throws.
            // Assigning the params back on the next line makes the view request a new layout.
            val params = holder.squareLayout?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            holder.squareLayout?.layoutParams = params

        } else {
            // Unselected squares keep the pot view's space (INVISIBLE, not GONE) and return to 40
            // dp converted to pixels, e.g. 80 px at density 2.0. Both branches set width and
            // height on every bind, because a recycled holder may still carry the other branch's
            // size.
            holder.potLayout?.visibility = View.INVISIBLE

            // RESIZE LAYOUT TO SMALL
            holder.squareLayout?.layoutParams?.width = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40.toFloat(), MyApplication.appContext.resources.displayMetrics).toInt()
            holder.squareLayout?.layoutParams?.height = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40.toFloat(), MyApplication.appContext.resources.displayMetrics).toInt()
            val params = holder.squareLayout?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            holder.squareLayout?.layoutParams = params
        }

        // isCorrect is nullable. Null, like false, hides both winner images, so none is left
        // from an earlier bind.
        when(item.isCorrect) {
            // A correct item shows the large winner image if it is selected and the small one
            // otherwise; either way, the pot made visible above is hidden again.
            true -> {
                // IF ITS SELECTED ITEM
                if(item.isSelected) {
                    holder.winnerLargeImage?.visibility  = View.VISIBLE
                    holder.winnerSmallImage?.visibility  = View.INVISIBLE
                }else{
                    holder.winnerLargeImage?.visibility  = View.INVISIBLE
                    holder.winnerSmallImage?.visibility  = View.VISIBLE
                }
                holder.potLayout?.visibility = View.INVISIBLE
            }
            false, null -> {
                holder.winnerSmallImage?.visibility = View.INVISIBLE
                holder.winnerLargeImage?.visibility  = View.INVISIBLE
            }
        }
    }



    override fun getItemCount(): Int {
        return dataSource!!.count()
    }

    inner class RouletteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var squareLayout: RelativeLayout = view.findViewById<View>(R.id.squareRelativeLayout) as RelativeLayout
        var squareText: TextView = view.findViewById<View>(R.id.squareTextView) as TextView
        var winnerSmallImage: ImageView = view.findViewById<View>(R.id.winnerSmall) as ImageView
        var winnerLargeImage: ImageView = view.findViewById<View>(R.id.winnerLarge) as ImageView
        var potText: TextView = view.findViewById<View>(R.id.potTextView) as TextView
        var potLayout: RelativeLayout = view.findViewById<View>(R.id.potRelativeLayout) as RelativeLayout
    }


    /**
     * pot is shown only while isSelected is true and isCorrect is not true; value is not read by
     * this adapter.
     */
    data class RouletteItem(val value: String?, val color: String?, val isSelected: Boolean, val isCorrect: Boolean?, val pot: String?)

    interface RouletteDataSource {
        fun createView(): View
        fun getItem(position: Int): RouletteItem
        fun count(): Int
        fun onItemClick(position: Int)
    }
}
