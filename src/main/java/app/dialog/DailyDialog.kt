/*
 * Shows a daily check-in dialog with the attendance day count in bold, a four-column grid of
 * check-in items and a sign-in button. onCreateView fetches HomeViewModel from MainActivity.
 * onViewCreated builds a DailyCheckInAdapter whose data source reads the item count and each item
 * from that view model on demand. The sign-in button notifies the listener given to setListener
 * and then dismisses. If no listener was set, the button only dismisses.
 */
package app.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.adapters.DailyCheckInAdapter
import com.priretor.taqki.AppResources
import com.priretor.taqki.MainActivity
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import viewmodel.HomeViewModel

private fun DialogFragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

class DailyDialog : DialogFragment() {
    private var adapter: DailyCheckInAdapter?=null
    private var viewModel : HomeViewModel? = null
    private var listener : DailyCallback?=null
    fun setListener(listener : DailyCallback){
        this.listener=listener
    }
    // Implemented by whoever opens the dialog, to react when the user taps sign in.
    interface DailyCallback{
        fun onSignIn()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_daily, container, false)
        viewModel =(activity as MainActivity).getHomeViewModel()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

         val count=String.format(MyApplication.getAppContext().getString(R.string.daily_attendance_day_count), viewModel?.rank)
        val dayCount=requireView().findViewById<TextView>(AppResources.ViewIds.dailyAttendanceDayCountTextView)
        dayCount.text=count
            // This local context also shadows the fragment's own context for the GridLayoutManager
            // below.
            val context = MyApplication.getAppContext()
        val boldTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/tajawal-bold.ttf")
            dayCount.typeface = boldTypeface
        // Set up the RecyclerView with the adapter and data source
        adapter = DailyCheckInAdapter(object : DailyCheckInAdapter.CheckInDataSource {
            override fun getItemCount(): Int {
                // Read on each adapter query, so the grid follows the view model's current count;
                // it throws NullPointerException if the view model is null.
                return viewModel?.dailyCheckinCount!!
            }

            override fun getItem(position: Int): DailyCheckInAdapter.CheckInItem {
                return viewModel?.getDailyCheckinItem(position)!!
            }

            // Inflates one grid cell. The activity's content view serves only as the parent for
            // layout parameters, since attachToRoot is false.
            override fun getItemView(): View {
                val parent = activity?.findViewById<View>(android.R.id.content) as ViewGroup
                return LayoutInflater.from(MyApplication.getAppContext().applicationContext).inflate(R.layout.row_daily_checkin, parent, false)
            }
        })

        val recyclerView=requireView().findViewById<RecyclerView>(AppResources.ViewIds.dailyRecyclerView)
        // Four columns, so for example seven items fill a row of four and a row of three.
        val layoutManager = GridLayoutManager(context, 4)
        recyclerView.layoutManager=layoutManager
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        // Keeps touches from being split across several cells at once.
        recyclerView.setMotionEventSplittingEnabled(false)

        requireView().findViewById<Button>(AppResources.ViewIds.dailySignInButton).setOnClickListener {
           // The listener runs before dismiss, while the dialog is still attached.
           listener?.onSignIn()
           dismiss()

        }
    }



    override fun onStart() {
        super.onStart()
        // Same sizing as the amount dialog: 90 percent of the screen width, with the height
        // wrapping the content.
        val screenWidth=(resources.displayMetrics.widthPixels *0.90).toInt()
        dialog?.window?.setLayout(screenWidth,LinearLayout.LayoutParams.WRAP_CONTENT)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        (view?.parent as? ViewGroup)?.removeView(view)
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
