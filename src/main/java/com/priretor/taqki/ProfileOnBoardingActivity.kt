/*
 * Lets a user finish their profile by confirming a name and optionally replacing the profile
 * photo, then saves both through SessionManager. onCreate reads the launch map, fills the name
 * field and starts loadThumbnail, which downloads the current image on a plain thread, shows it
 * and stores it as Base64 JPEG in the session's user data. The camera icon asks for storage and
 * camera permission before offering gallery or camera, and onActivityResult keeps the chosen
 * picture in bitmap. Finishing runs ImageUploadTask, which encodes bitmap off the main thread,
 * stores it, and calls completeProfile to push the user and close the screen.
 */
package com.priretor.taqki

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.support.annotation.NonNull
import android.support.annotation.WorkerThread
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.mikhaellopez.circularimageview.CircularImageView

import app.core.AppUtils
import app.core.DialogFactory
import app.core.SessionManager
import app.permission.PermissionCallback
import app.permission.PermissionGate

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.URL

class ProfileOnBoardingActivity : AppCompatActivity() {

    companion object {
        /**
         * Runs processBitmap on a worker thread and saveEncodedImage on the main thread once that
         * returns, so the new thumbnail is stored before completeProfile sends the user.
         */
        @SuppressLint("StaticFieldLeak")
        class ImageUploadTask : AsyncTask<Bitmap, Void, String?> {

            private val activityRef: WeakReference<ProfileOnBoardingActivity>

            constructor(context: ProfileOnBoardingActivity) {
                // Holds the activity weakly so the task does not keep it alive
                activityRef = WeakReference<ProfileOnBoardingActivity>(context)
            }

            override fun doInBackground(vararg bitmaps: Bitmap?): String? {
                return processBitmap(*bitmaps)
            }

            override fun onPreExecute() {

            }

            override fun onPostExecute(result: String?) {
                saveEncodedImage(result)
            }

            @WorkerThread
            protected fun processBitmap(@NonNull vararg params: Bitmap?): String? {
                // Encodes the orientation-corrected copy, or the original bitmap when
                // downscale returns null.
                return params[0]?.let {
                    val fixedPicture = AppUtils.downscale(it)
                    fixedPicture?.let {
                        return AppUtils.toBase64(fixedPicture)
                    }
                    AppUtils.toBase64(it)
                }
            }

            /**
             * Called on the main thread. If the activity is gone or finishing, nothing is stored
             * and completeProfile is not run. A null result, as from a null bitmap, keeps whatever
             * imageThumbs.original already holds, so finishing without picking a photo still
             * submits the image loadThumbnail stored.
             */
            protected fun saveEncodedImage(result: String?) {
                val activity = activityRef.get()
                if (activity == null || activity.isFinishing) return

                //store the encoded image in the user's thumbnails
                result?.let {
                    SessionManager.getInstance().getUserData()?.imageThumbs?.original = it
                }

                activity.completeProfile()
            }
        }
    }

    /**
     * Photo picked in onActivityResult; stays null until the user chooses one, and is what
     * ImageUploadTask encodes.
     */
    var bitmap: Bitmap? = null
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results.
     */
    private val galleryRequestCode: Int = 1
    private val cameraRequestCode: Int = 2
    /**
     * Cache file the camera app writes into; set in dispatchCameraIntent and read back in
     * onActivityResult.
     */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_on_boarding)

        // The launching intent must carry a serializable map under the key map, or the cast
        // throws. A missing entry becomes the text null through toString, which URL then rejects
        // inside loadThumbnail, where the error is only printed.
        val data = intent.getSerializableExtra("map") as HashMap<*, *>
        loadThumbnail(data["imageThumbs"].toString())

        findViewById<EditText>(R.id.nameEditText).setText(data["name"].toString())

        val typeface = Typeface.createFromAsset(assets, "fonts/tajawal-bold.ttf")
        findViewById<TextView>(R.id.editProfileTextView).typeface = typeface

        findViewById<Button>(R.id.finishButton).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                val editText = findViewById<EditText>(R.id.nameEditText)
                val name = editText.text.toString()

                // An empty name only reveals the required hint; nothing is saved and no task
                // starts.
                if (!TextUtils.isEmpty(name)) {
                    // The overlay stays up until completeProfile finishes the activity or the
                    // update fails.
                    findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.VISIBLE

                    // The name is set on the session user before the upload, so updateUser in
                    // completeProfile sends it together with the image.
                    SessionManager.getInstance().getUserData()?.playerName = name
                    val imageUploadTask = ImageUploadTask(this@ProfileOnBoardingActivity)
                    imageUploadTask.execute(bitmap)
                } else {

                    findViewById<TextView>(R.id.requiredTextView).setVisibility(View.VISIBLE)
                }
            }
        })

        findViewById<ImageView>(R.id.cameraImageView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {

                // Both storage and camera permission must be granted before the photo choice is
                // offered. On denial the dialog offers app settings or exit, and both paths finish
                // this activity.
                PermissionGate.requestPermissions(this@ProfileOnBoardingActivity,
                    object : PermissionCallback {
                        override fun onGranted() {
                            openPhotoDialog()
                        }

                        override fun onDenied() {
                            DialogFactory.createDialog(this@ProfileOnBoardingActivity,
                                getString(R.string.permission_denied),
                                getString(R.string.grant_permission),
                                getString(R.string.settings),
                                getString(R.string.exit),
                                Handler.Callback {
                                    val intent = Intent()
                                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    val uri = Uri.fromParts("package", packageName, null)
                                    intent.data = uri
                                    startActivity(intent)
                                    finish()
                                    false
                                },
                                Handler.Callback {
                                    finish()
                                    false
                                }).show()
                        }
                    }, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                );
            }
        })
    }

    /**
     * Network and decoding run on their own thread, since URL connections are not allowed on the
     * main thread. The download is recompressed as JPEG at quality 100 and decoded again, so the
     * shown bitmap and the stored Base64 come from the same bytes. Any failure, such as a bad URL
     * or no network, is only printed and leaves the view and session data unchanged.
     */
    private fun loadThumbnail(url: String) {
        var original: Bitmap? = null
        val thread = Thread(Runnable {
            try {
                val connection = URL(url).openConnection()
                original = connection.getInputStream().use { BitmapFactory.decodeStream(it) }

                val jpegByteArray = ByteArrayOutputStream().also {
                    original?.compress(Bitmap.CompressFormat.JPEG, 100, it)
                }.toByteArray()

                // Typed non-null, so an image that failed to decode throws here and is caught below.
                val fixed: Bitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.size)

                // Views are touched on the UI thread only. Before its first layout the view has no
                // size yet, and the image is then shown unscaled.
                runOnUiThread {
                    val profileImageView = findViewById<CircularImageView>(R.id.profileImageView)
                    profileImageView.setImageBitmap(
                        if (profileImageView.width == 0 || profileImageView.height == 0) fixed
                        else Bitmap.createScaledBitmap(fixed, profileImageView.width, profileImageView.height, false)
                    )
                }

                // NO_WRAP keeps the Base64 text on one line. This runs once the UI update is
                // queued, not after it has run, and the value stays as the original thumbnail
                // unless ImageUploadTask later stores a newly encoded photo.
                SessionManager.getInstance().getUserData()?.imageThumbs?.original =
                    android.util.Base64.encodeToString(
                        jpegByteArray,
                        android.util.Base64.NO_WRAP
                    )

            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        thread.start()

    }

    /**
     * Finishes only when updateUser reports success. Otherwise the loading overlay is hidden
     * again, so finishing can be retried; back stays disabled.
     */
    private fun completeProfile() {
        // With no session user data, updateUser is never called; otherwise its callback receives a
        // success flag, and on success notifySession runs before finish.
        SessionManager.getInstance().getUserData()?.let {
            SessionManager.getInstance().updateUser(
                {
                    if (it) {
                        SessionManager.getInstance().notifySession(this@ProfileOnBoardingActivity)
                        finish()
                    } else {
                        findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
                    }
                }, it
            )

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Log.e("activityresult", "activityresult")

        // Gallery results are handled for any result code as long as an intent came back; the
        // picked content URI is decoded at full size through MediaStore.
        if (requestCode == galleryRequestCode) {
            Log.e("gallery", "gallery")

            //gallery
            if (data != null) {
                val contentURI = data.data
                try {

                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);

                    findViewById<CircularImageView>(R.id.profileImageView).setImageBitmap(bitmap)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(this, "Failed!", Toast.LENGTH_SHORT).show()
                }

            }
        } else if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
            // The camera app writes to photoFile instead of returning data, so only RESULT_OK is
            // checked and the image is read from that path. A null photoFile sets bitmap to null
            // and clears the view.
            Log.e("camera", "camera")

            //camera
            bitmap = photoFile?.path?.let { AppUtils.decodeOrientedBitmap(it) }

            findViewById<CircularImageView>(R.id.profileImageView).setImageBitmap(bitmap)

        }
    }

    private fun openPhotoDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Select Action")

        // The index of the tapped item picks the action: 0 opens the gallery, 1 the camera.
        val items = arrayOf("Select photo from gallery", "Capture photo from camera")
        alertDialog.setItems(
            items
        ) { dialog, which ->
            when (which) {
                0 -> openGallery()

                1 -> openCamera()
            }
        }

        alertDialog.show()
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, galleryRequestCode)
    }

    private fun openCamera() {
        dispatchCameraIntent()
    }


    /**
     * resolveActivity returns null when no app can take pictures, and then nothing happens. The
     * same cache file name is reused, so each capture overwrites the last.
     * FileProvider.getUriForFile needs a provider with this authority declared in the manifest
     * whose paths cover cacheDir, and throws otherwise.
     */
    private fun dispatchCameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        takePictureIntent.resolveActivity(packageManager)?.also {
            // Create the File where the photo should go
            photoFile = File(cacheDir, "imageThumbs.jpg")

            val photoURI: Uri = FileProvider.getUriForFile(
                this,
                "com.priretor.taqki.fileprovider",
                photoFile!!
            )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, cameraRequestCode)
        }
    }

    override fun onBackPressed() {
        return
    }
}
