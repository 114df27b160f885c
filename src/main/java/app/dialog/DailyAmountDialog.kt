/*
 * Shows a dialog with the reward amount and the daily attendance day count from the activity's
 * HomeViewModel, and lets the user claim the reward. onCreateView inflates the layout and fetches
 * the view model, so onViewCreated can fill the text views from it. The claim button starts
 * checkIn and dismisses the dialog. onStart then widens the window to most of the screen.
 */
package app.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.priretor.taqki.AppResources
import com.priretor.taqki.MainActivity
import com.priretor.taqki.MyApplication
import com.priretor.taqki.R
import viewmodel.HomeViewModel

/**
 * Returns the fragment's view, or throws IllegalStateException while the view is null, before
 * onCreateView returns or after it is destroyed.
 */
private fun DialogFragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

class DailyAmountDialog : DialogFragment() {
    private var viewModel : HomeViewModel? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(com.priretor.taqki.R.layout.fragment_daily_amount, container, false)
        // The cast needs the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        viewModel =(activity as MainActivity).getHomeViewModel()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rewardAmountTextView=requireView().findViewById<TextView>(AppResources.ViewIds.rewardAmountTextView)
        rewardAmountTextView.text=viewModel?.rewardAmount
        val count=String.format(MyApplication.getAppContext().getString(R.string.daily_attendance_day_count), viewModel?.rank)
        val dayCount=requireView().findViewById<TextView>(AppResources.ViewIds.dailyAttendanceDayCountTextView)
        dayCount.text=count
        val context = MyApplication.getAppContext()
        val boldTypeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/tajawal-bold.ttf")
        dayCount.typeface = boldTypeface

        requireView().findViewById<Button>(AppResources.ViewIds.dailyClaimButton).setOnClickListener {
             // The dialog dismisses right after starting the check-in, without waiting for this
             // callback, which does nothing.
             viewModel?.checkIn {

             }
           dismiss()
        }
    }



    override fun onStart() {
        super.onStart()
        // Set in onStart because the dialog window exists by then; a 1080-pixel-wide screen gives
        // 972 pixels, with toInt dropping any fraction.
        val screenWidth=(resources.displayMetrics.widthPixels *0.90).toInt()
        dialog?.window?.setLayout(screenWidth,LinearLayout.LayoutParams.WRAP_CONTENT)

    }

    // Detaches the root view from its parent if it has one; nothing happens when the view or its
    // parent is null.
    override fun onDestroyView() {
        super.onDestroyView()
        (view?.parent as? ViewGroup)?.removeView(view)
    }
    override fun onDestroy() {
        super.onDestroy()
    }
}
