/*
 * Renders a RecyclerView of answer rows whose item views, count, content and tap handling all come
 * from an AnswerSource supplied by the host. The adapter holds no data of its own: getItemCount,
 * onCreateViewHolder and onBindViewHolder each query the source on every call, and a tap is passed
 * back to the source by position.
 */
package app.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.priretor.taqki.R

/**
 * Every adapter callback dereferences source with !!, so it must be non-null before the list is
 * attached or they throw.
 */
class AnswerAdapter(private val source: AnswerSource?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    data class AnswerModel(val text: String?, val isSelected: Boolean, val isCorrect: Boolean?)

    interface AnswerSource {
        fun getCount(): Int
        fun getItemView(): View
        fun getItem(position: Int): AnswerModel
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = source!!.getItemView()
        return AnswerViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as AnswerViewHolder
        val model = source!!.getItem(position)
        holder.text.text = model.text

        // Selected rows get yellow and the rest white; when isCorrect is null this stays the final
        // background.
        if (model.isSelected) {
            holder.layout.setBackgroundResource(R.drawable.rounded_yellow)
        } else {
            holder.layout.setBackgroundResource(R.drawable.rounded_white_xx)
        }

        // A known result overrides the selection background
        when {
            model.isCorrect == true -> holder.layout.setBackgroundResource(R.drawable.rounded_green_xx)
            model.isCorrect == false -> holder.layout.setBackgroundResource(R.drawable.rounded_red_xx)
            else -> {}
        }

        // Padding is set in raw pixels on every bind, so recycled rows always end with the same
        // padding.
        holder.layout.setPadding(10, 0, 10, 0);

        holder.layout.setOnClickListener {
            // The position is captured when the row is bound, so the source receives the index the
            // row had at its last bind.
            source?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return source!!.getCount()
    }

    inner class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout = itemView.findViewById(R.id.answerRelativeLayout) as RelativeLayout
        val text = itemView.findViewById(R.id.answerTextView) as TextView
    }
}
