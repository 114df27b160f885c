/*
 * Shows the signed-in user's profile and lets them open the privacy policy, edit the profile, link
 * a Facebook or phone login, or sign out. Edit and phone screens are started through the host
 * activity with request codes 1 and 2, so their results come back to the activity and must be
 * passed into handleActivityResult. Any other request code is forwarded to the Facebook callback
 * manager, which then calls the callback registered in onViewCreated. Both link flows send the new
 * token to the view model's checkToken and share the same handling: a dialog when the account
 * already exists, or a profile refresh when linking succeeds.
 */
package app.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import api.AuthService
import app.core.AnalyticsTracker
import app.core.AppUtils
import app.core.SessionManager
import app.core.TabSwitcher
import app.dialog.AlreadyHaveAccountDialogFragment
import app.dialog.FailureAlertDialogFragment
import app.dialog.FailureAlertDialogFragment.ApiErrorListener
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.priretor.taqki.AppResources.ViewIds
import com.priretor.taqki.EditProfileActivity
import com.priretor.taqki.MainActivity
import com.priretor.taqki.PhoneNumberActivity
import com.priretor.taqki.PrivacyPolicyActivity
import com.priretor.taqki.R
import custom.widget.NonSwipeableViewPager
import viewmodel.ProfileViewModel

class ProfileFragment : Fragment(), ApiErrorListener{

    /**
     * Lives as long as the fragment instance; both link flows call checkToken on it and react in
     * the callbacks passed to it.
     */
    private val viewModel = ProfileViewModel()
    /**
     * Stays null until onViewCreated, so a Facebook result handed to handleActivityResult before
     * then is dropped by the safe call.
     */
    private var callbackManager : CallbackManager? = null
    /**
     * One instance of each dialog is reused for every error shown.
     */
    private var failureDialog = FailureAlertDialogFragment()
    private var alreadyHaveAccountDialog = AlreadyHaveAccountDialogFragment()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Logs a screen view each time the view is created, not once per fragment instance.
        AnalyticsTracker.getInstance().trackScreen(activity, "Profile")

        callbackManager = CallbackManager.Factory.create()

        val privacyPolicyRelativeLayout = this.view?.findViewById<RelativeLayout>(ViewIds.privacyPolicyRelativeLayout)
        privacyPolicyRelativeLayout?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(context, PrivacyPolicyActivity::class.java)
                startActivity(intent)
            }
        })

        val editRelativeLayout = this.view?.findViewById<RelativeLayout>(ViewIds.editRelativeLayout)
        editRelativeLayout?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(context, EditProfileActivity::class.java)
                // Started on the activity rather than the fragment, so the result reaches the
                // activity with request code 1, which handleActivityResult treats as a finished
                // profile edit.
                activity?.startActivityForResult(intent, 1)
            }
        })

        val facebookImageView = this.view?.findViewById<ImageView>(ViewIds.facebookImageView)
        facebookImageView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Here view is the clicked ImageView; findViewById checks the view itself first,
                // so this returns the same button.
                val disableFacebookButton = view?.findViewById<ImageView>(ViewIds.facebookImageView)
                // The button stays disabled until the login is cancelled, fails, or finds an
                // existing account; a successful link leaves it disabled.
                disableFacebookButton?.isEnabled = false
                LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile"))
            }
        })

        val phoneImageView = this.view?.findViewById<ImageView>(ViewIds.phoneImageView)
        phoneImageView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(context, PhoneNumberActivity::class.java)
                // Request code 2 makes handleActivityResult read a phone login token from the
                // returned intent.
                activity?.startActivityForResult(intent, 2)
            }
        })

        val logoutRelativeLayout = this.view?.findViewById<RelativeLayout>(ViewIds.logoutRelativeLayout)
        logoutRelativeLayout?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // The session is cleared before the sign-out event is logged, so the event carries
                // only the device id, not user data.
                SessionManager.getInstance()?.signOut()
                val parametersEvent = HashMap<AnalyticsTracker.AnalyticsEvent.EventParam, String>()
                parametersEvent.put(AnalyticsTracker.AnalyticsEvent.EventParam.VENDORID, AppUtils.getAndroidId())
                val event = AnalyticsTracker.AnalyticsEvent(AnalyticsTracker.AnalyticsEvent.EventAction.SIGNOUT, parametersEvent)
                AnalyticsTracker.getInstance().trackEvent(event)
                // This cast assumes the fragment is hosted by MainActivity. After sign-out the
                // pager moves to the home page.
                val main = activity as MainActivity
                val viewPager = main.findViewById<NonSwipeableViewPager>(ViewIds.viewPager)
                viewPager?.currentItem = TabSwitcher.Tab.HOME.value
            }
        })

        // The result of the Facebook login only reaches this callback after
        // callbackManager.onActivityResult is called from handleActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, object: FacebookCallback<LoginResult>{
            override fun onSuccess(loginResult: LoginResult) {
                handleFacebookLogin(loginResult)
            }

            override fun onCancel() {
                val enabledFacebookButton = this@ProfileFragment.view?.findViewById<ImageView>(ViewIds.facebookImageView)
                enabledFacebookButton?.isEnabled = true
            }

            override fun onError(exception: FacebookException) {
                // The shared dialog gets the Facebook platform as its argument and this fragment
                // as listener, whose onApiError has an empty body.
                this@ProfileFragment.failureDialog.isCancelable = true
                this@ProfileFragment.failureDialog.setListener(this@ProfileFragment)
                this@ProfileFragment.failureDialog.arguments = Bundle().apply {
                    putString("platform", AuthService.LoginPlatform.FACEBOOK.value)
                }
                this@ProfileFragment.failureDialog.show(activity?.supportFragmentManager, null)
                val enabledFacebookButton = this@ProfileFragment.view?.findViewById<ImageView>(ViewIds.facebookImageView)
                enabledFacebookButton?.isEnabled = true
            }
        })
    }

    /**
     * Sends the Facebook access token to the view model and updates the screen from the (success,
     * exists) pair; exists is checked first, so a true exists wins even when success is also true,
     * and when both are false the callback changes nothing.
     */
    private fun handleFacebookLogin(result: LoginResult) {

        // On a conflict the Facebook button is re-enabled so the user can try again; the dialog is
        // shown only while the fragment is attached and its state not yet saved. On success the
        // link row is hidden.
        this.viewModel.checkToken(result.accessToken.token, AuthService.LoginPlatform.FACEBOOK, {success, exists ->
            if(exists) {
                // show commits a fragment transaction, which throws IllegalStateException once the
                // state has been saved, so the dialog is skipped rather than risking a crash.
                if(isAdded && !isStateSaved) {
                    this@ProfileFragment.alreadyHaveAccountDialog.isCancelable = true
                    val bundle = Bundle()
                    bundle.putString("text", resources.getString(R.string.alert_have_fb_account))
                    this@ProfileFragment.alreadyHaveAccountDialog.arguments = bundle
                    this@ProfileFragment.alreadyHaveAccountDialog.show(activity?.supportFragmentManager, null)
                }
                val enabledFacebookButton = view?.findViewById<ImageView>(ViewIds.facebookImageView)
                enabledFacebookButton?.isEnabled = true
            } else if(success) {
                // updateProfileView may set the link row to GONE for a non-guest, and the next
                // lines then set it to INVISIBLE, so the row keeps its layout space after a link.
                this@ProfileFragment.updateProfileView()
                val linkAccountRelativeLayout = view?.findViewById<RelativeLayout>(ViewIds.linkAccountRelativeLayout)
                linkAccountRelativeLayout?.visibility = View.INVISIBLE
                val linkSeparator = view?.findViewById<View>(ViewIds.linkSeparator)
                linkSeparator?.visibility = View.INVISIBLE
            }
        })

    }

    /**
     * Reads the stored user data afresh on every call; if the view is not created yet, every
     * lookup yields null and the method does nothing.
     */
    fun updateProfileView() {

        val userData = SessionManager.getInstance()?.getUserData()

        //Credit
        val currencyTextView = view?.findViewById<TextView>(ViewIds.currencyTextView)
        currencyTextView?.let {
            // Shows the amount of the first balance only; an empty or missing list gives null,
            // which leaves the text empty.
            it.text = userData?.balances?.firstOrNull()?.amount
        }

        //User Image
        val userImageView = view?.findViewById<ImageView>(ViewIds.userImageView)
        userImageView?.let {
            AppUtils.loadImage(userImageView, userData?.imageThumbs?.original, R.drawable.profile_placeholder)
        }

        val nameTextView = view?.findViewById<TextView>(ViewIds.nameTextView)
        nameTextView?.let {
            it.text = SessionManager.getInstance()?.getUserData()?.playerName ?: ""
        }

        // When there is no session or user data, the user counts as not a guest and the link row
        // is hidden with GONE.
        val guest = SessionManager.getInstance()?.getUserData()?.isGuest() ?: false
        if(guest) {
            val linkAccountRelativeLayout = view?.findViewById<RelativeLayout>(ViewIds.linkAccountRelativeLayout)
            linkAccountRelativeLayout?.visibility = View.VISIBLE
            val linkSeparator = view?.findViewById<View>(ViewIds.linkSeparator)
            linkSeparator?.visibility = View.VISIBLE
        } else {
            val linkAccountRelativeLayout = view?.findViewById<RelativeLayout>(ViewIds.linkAccountRelativeLayout)
            linkAccountRelativeLayout?.visibility = View.GONE
            val linkSeparator = view?.findViewById<View>(ViewIds.linkSeparator)
            linkSeparator?.visibility = View.GONE
        }

    }

    /**
     * Request code 1 means the edit screen finished, 2 the phone login screen; any other code is
     * treated as a Facebook login result.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if(requestCode == 1) {
            // On any other result code the screen is left as it was.
            if(resultCode == Activity.RESULT_OK) {
                //Reload image and name from the stored user data
                val userData = SessionManager.getInstance()?.getUserData()
                // Only the image and name are reloaded here; the balance and link row keep their
                // current state.
                AppUtils.loadImage(view?.findViewById<ImageView>(ViewIds.userImageView)!!, userData?.imageThumbs?.original, R.drawable.profile_placeholder)
                val nameTextView = view?.findViewById<TextView>(ViewIds.nameTextView)
                nameTextView?.let {
                    it.text = SessionManager.getInstance()?.getUserData()?.playerName ?: ""
                }
            }
        } else if(requestCode == 2) {
            if(resultCode == Activity.RESULT_OK) {
                // A missing token extra becomes an empty string, which is still sent to
                // checkToken.
                var firebaseToken = data?.getStringExtra("firebaseToken") ?: ""

                // Same outcome handling as handleFacebookLogin, but with the phone account message
                // and the phone login platform.
                this.viewModel.checkToken(firebaseToken, AuthService.LoginPlatform.FIREBASE, {success, exists ->
                    if(exists) {
                        if(isAdded && !isStateSaved) {
                            this@ProfileFragment.alreadyHaveAccountDialog.isCancelable = true
                            val bundle = Bundle()
                            bundle.putString("text", resources.getString(R.string.alert_have_phone_account))
                            this@ProfileFragment.alreadyHaveAccountDialog.arguments = bundle
                            this@ProfileFragment.alreadyHaveAccountDialog.show(activity?.supportFragmentManager, null)
                        }
                        val enabledFacebookButton = this@ProfileFragment.view?.findViewById<ImageView>(ViewIds.facebookImageView)
                        enabledFacebookButton?.isEnabled = true
                    } else if(success) {
                        this@ProfileFragment.updateProfileView()
                        val linkAccountRelativeLayout = view?.findViewById<RelativeLayout>(ViewIds.linkAccountRelativeLayout)
                        linkAccountRelativeLayout?.visibility = View.INVISIBLE
                        val linkSeparator = view?.findViewById<View>(ViewIds.linkSeparator)
                        linkSeparator?.visibility = View.INVISIBLE
                    }
                })

            }
        } else {
            // The Facebook SDK result is routed through callbackManager to the success, cancel or
            // error callback registered in onViewCreated.
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by the failure dialog through its listener; nothing happens when this callback runs.
     */
    override fun onApiError(platform: AuthService.LoginPlatform) {
    }

}
