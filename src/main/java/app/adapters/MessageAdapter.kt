/*
 * Lists chat-style messages with an EULA entry mixed in, all supplied by a MessageDataSource.
 * getItemViewType checks each item's type for the text "isEula" and returns one of two view types.
 * onCreateViewHolder then asks the source for the matching layout, and onBindViewHolder fills the
 * fields that layout has. A tap on a row is reported to the source through onEulaClick.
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

class MessageAdapter(private var dataSource: MessageDataSource?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val eulaViewType = 1
    private val messageViewType = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType returns only these two constants, so every non-EULA type gets the
        // message layout.
        return if (viewType == eulaViewType){
            MessageViewHolder(dataSource!!.getEulaView())
        } else {
            MessageViewHolder(dataSource!!.getMessageView())
        }

    }

    override fun getItemViewType(position: Int): Int {
        dataSource!!.getItem(position).let {
            // A null type or any other value counts as a regular message.
            if (it.type == "isEula")
                return eulaViewType
            return messageViewType
        }

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as MessageViewHolder).let {
            dataSource!!.getItem(position).let { item ->

                if (item.type != "isEula") {
                    // The ?. calls skip the name and picture when the inflated layout has no such
                    // views.
                    it.nameTextView?.text = item.name
                    it.messageTextView.text = item.message
                    it.profileImageView?.let {
                        AppUtils.loadImage(it, item.image, R.drawable.profile_placeholder)

                    }
                } else {
                    it.messageTextView.text = item.message
                }

                it.parentLayout.setOnClickListener {
                    dataSource?.onEulaClick()
                }
            }
        }
    }

    override fun getItemCount(): Int = dataSource!!.getItemCount()

    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // get a reference to the Views in our layout
        val parentLayout : RelativeLayout = view.findViewById(R.id.parentLayout) as RelativeLayout
        val messageTextView : TextView = view.findViewById(R.id.messageTextView) as TextView
        // findViewById returns null when the layout lacks the id, and the nullable cast keeps that
        // null instead of throwing, so both layouts can share this holder.
        val nameTextView : TextView? = view.findViewById(R.id.nameTextView) as TextView?
        val profileImageView : ImageView? = view.findViewById(R.id.profileImageView) as ImageView?
    }

    data class MessageItem(val name : String?
                           , val message : String?
                           , val type : String?
                           , val image : String?)

    interface MessageDataSource{
        fun getItemCount() : Int
        fun getItem(position: Int) : MessageItem
        fun getMessageView() : View
        fun getEulaView() : View
        fun onEulaClick()
    }
}
