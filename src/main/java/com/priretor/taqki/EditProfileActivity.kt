/*
 * Lets the user change their player name and profile photo. It edits a UserProfile built from
 * SessionManager when the activity object is constructed, fills the form from it, and on save
 * writes the trimmed name and any picked photo back before passing the profile to
 * ProfileViewModel.saveUserData. Photos come from the gallery or camera once storage and camera
 * permissions are granted through PermissionGate, and onActivityResult tells the two sources apart
 * by request code and keeps the picture in selectedBitmap. A finished save returns RESULT_OK and
 * closes the screen; denied permission offers app settings or exit, and both choices close it.
 */
package com.priretor.taqki

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import app.core.AppUtils
import app.core.DialogFactory
import app.core.SessionManager
import app.permission.PermissionCallback
import app.permission.PermissionGate
import com.priretor.taqki.AppResources.ViewIds
import model.UserProfile
import viewmodel.ProfileViewModel
import java.io.IOException

class EditProfileActivity : AppCompatActivity() {

    //private constants
    private val user: UserProfile
    /**
     * Request codes that onActivityResult matches to pick the branch, so the two values must
     * differ.
     */
    private val galleryRequestCode = 1
    private val cameraRequestCode = 2

    private val viewModel = ProfileViewModel()

    //Data members
    private var selectedBitmap: Bitmap? = null

    init {
        // Runs during construction, before onCreate, so the form reflects the session as it was
        // when the activity object was made.
        user = SessionManager.getInstance().buildUserData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        //populate data to UI
        findViewById<TextInputEditText>(ViewIds.etChange).apply { setText(user.playerName) }
        // Shows the profile's current original image, with profile_placeholder passed for when
        // there is none to show.
        AppUtils.loadImage(
            findViewById<ImageView>(ViewIds.editProfileImageView),
            user.imageThumbs?.original,
            R.drawable.profile_placeholder
        )
        findViewById<ImageView>(ViewIds.cameraImageView).setOnClickListener {
            // Both permissions are requested together; only onGranted opens the source chooser.
            PermissionGate.requestPermissions(this@EditProfileActivity, object : PermissionCallback {
                override fun onGranted() {
                    showImageSourceDialog()
                }

                override fun onDenied() {
                    DialogFactory.createDialog(
                        this@EditProfileActivity,
                        getString(R.string.permission_denied),
                        getString(R.string.grant_permission),
                        getString(R.string.settings),
                        getString(R.string.exit),
                        Handler.Callback {
                            // Opens this app's system details page, addressed by a package URI
                            // built from packageName, so the user can grant permissions there.
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.data = Uri.fromParts("package", packageName, null)
                            startActivity(intent)
                            // The activity finishes after either button, so a denial always leaves
                            // this screen.
                            finish()
                            false
                        },
                        Handler.Callback {
                            finish()
                            false
                        }).show()
                }
            }, arrayOf(WRITE_EXTERNAL_STORAGE, CAMERA))
        }
        findViewById<Button>(ViewIds.saveButton).setOnClickListener {
            // Trimmed first, so a name of only spaces counts as empty and shows the alert instead
            // of saving.
            val userName: String =
                findViewById<TextInputEditText>(ViewIds.etChange).text.toString().trim()
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(this, getString(R.string.alert_empty_name), Toast.LENGTH_SHORT)
                    .show()
            } else {
                user.playerName = userName
                // The image is sent as Base64 text, and is only written when a photo was picked and
                // the profile already has an imageThumbs object (shared with the session's user).
                selectedBitmap?.let { user.imageThumbs?.original = AppUtils.toBase64(it) }
                //start progress bar
                findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
                // The success callback hides the progress bar, sets RESULT_OK with an empty Intent
                // and finishes, so the caller learns of the save through its own onActivityResult.
                viewModel.saveUserData({
                    findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
                    val returnIntent = Intent()
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }, user)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A gallery result is handled whenever an Intent came back, whatever the result code, and
        // the picked content URI is decoded into a full-size Bitmap.
        if (requestCode == galleryRequestCode) {
            if (data != null) {
                val contentURI = data.data
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, contentURI)
                    findViewById<ImageView>(ViewIds.editProfileImageView).setImageBitmap(selectedBitmap)
                } catch (e: IOException) {
                    // On a read failure the earlier selection, if any, stays in selectedBitmap and
                    // a toast is shown.
                    e.printStackTrace()
                    Toast.makeText(this@EditProfileActivity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }

        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // ACTION_IMAGE_CAPTURE with no output URI returns only a small thumbnail in the "data"
            // extra, so that thumbnail is what gets saved.
            selectedBitmap = data!!.extras!!.get("data") as Bitmap
            findViewById<ImageView>(ViewIds.editProfileImageView).setImageBitmap(selectedBitmap)
        }
    }

    private fun showImageSourceDialog() {
        // Array order must match the when below: index 0 opens the gallery, 1 the camera, and any
        // other index does nothing.
        val optionList = arrayOf("Select photo from gallery", "Capture photo from camera")
        AlertDialog.Builder(this).apply {
            setTitle("Select Action")
            setItems(optionList) { dialog, which ->
                when (which) {
                    0 -> openGallery()
                    1 -> openCamera()
                }
            }

        }.show()
    }

    private fun openGallery() {
        // ACTION_PICK on the external images collection lets the user choose one stored picture,
        // returned as a content URI.
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, galleryRequestCode)
    }

    private fun openCamera() {
        // No output location is given, so the photo comes back only as the thumbnail read in
        // onActivityResult.
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraRequestCode)
    }
}
