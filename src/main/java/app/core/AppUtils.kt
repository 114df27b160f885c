/*
 * Gathers stateless helpers in a companion object, so callers use them as AppUtils.loadImage(...)
 * and so on without an instance. They cover image loading through Picasso, bitmap encoding,
 * shrinking and EXIF rotation, date parsing, formatting and day tests, country lookup, boolean
 * settings and compact number text. The context-based helpers reach the application through
 * MyApplication.getAppContext().
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Base64
import android.widget.ImageView
import com.priretor.taqki.MyApplication
import com.squareup.picasso.Picasso
import util.date.iso.format.IsoDateFormat
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AppUtils {

    // any helpers methods
    companion object Helpers {

        // loads imageUrl into imageView, showing the placeholder resource while loading and as fallback
        fun loadImage(imageView: ImageView, imageUrl: String?, placeholder: Int) {


            // A null or empty URL skips Picasso and shows the placeholder at once; only a
            // non-empty URL starts a request.
            if(imageUrl != null) {
                if(!TextUtils.isEmpty(imageUrl)) {
                    Picasso.get().load(imageUrl).placeholder(placeholder).error(placeholder).into(imageView)
                } else {
                    imageView.setImageResource(placeholder)
                }
            } else {
                imageView.setImageResource(placeholder)
            }
        }

        /**
         * Encodes at JPEG quality 100, so any alpha is dropped. Base64.DEFAULT wraps the output
         * with line breaks.
         */
        fun toBase64(bitmap : Bitmap): String{
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            val imageBytes = baos.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }

        // down scale an image bitmap by recompressing and sub-sampling it
        fun downscale(bitmap: Bitmap): Bitmap?{
            val stream = ByteArrayOutputStream()
            var quality = 70
            // The bitmap is recompressed as JPEG at quality 70, then decoded back with
            // inSampleSize 8, so each side shrinks eightfold: 4000x3000 comes back about 500x375.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)

            var byte = stream.toByteArray()

            val resizedStream = ByteArrayInputStream(byte)
            val options = BitmapFactory.Options()
            options.inSampleSize = 8
            // decodeStream returns null if the bytes cannot be decoded, hence the nullable result.
            return BitmapFactory.decodeStream(resizedStream, null, options)
        }


        fun getAndroidId(): String {
            return Settings.Secure.getString(MyApplication.getAppContext().contentResolver,
                    Settings.Secure.ANDROID_ID)
        }

        /**
         * Any ParseException from IsoDateFormat reaches the caller, including the Contest
         * constructor.
         */
        @Throws(ParseException::class)
        fun parseIsoDate(date: String?) : Date {
            return IsoDateFormat().parse(date)
        }

        fun formatMonthDay(date: Date?): String {
            // SimpleDateFormat uses the default locale and time zone, so month names follow the
            // device; the date must not be null.
            val dateFormat = SimpleDateFormat("MMMM d")
            val today = Calendar.getInstance()
            today.timeInMillis = date!!.time
            return dateFormat.format(today.time)
        }

        fun formatTime(date: Date?): String {
            val dateFormat = SimpleDateFormat("h:mm a")
            val today = Calendar.getInstance()
            today.timeInMillis = date!!.time
            return dateFormat.format(today.time)
        }


        fun isTomorrow(date: Date?): Boolean {
            date?.let {
                // Shifting back one day turns this into isToday: tomorrow at 10:00 minus 24 hours
                // is today at 10:00, so true. A null date yields false.
                return DateUtils.isToday(date.time - DateUtils.DAY_IN_MILLIS)
            }
            return false
        }

        fun isToday(date: Date?): Boolean {
            date?.let {
                return DateUtils.isToday(date.time)
            }
            return false
        }



        fun getBooleanPref(key: String, def: Boolean): Boolean {
            val sp = PreferenceManager.getDefaultSharedPreferences(
                    MyApplication.getAppContext())
            return sp.getBoolean(key, def)
        }

        fun setBooleanPref(key: String, value: Boolean) {
            val sp = PreferenceManager.getDefaultSharedPreferences(
                    MyApplication.getAppContext())
            val editor = sp.edit()
            editor.putBoolean(key, value)
            // commit writes synchronously on the calling thread.
            editor.commit()
        }

        fun getCountryCode(): String{
            try {
                val tm = MyApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // The SIM country is tried first; the network country only when the SIM gives no
                // two-letter code and the phone is not CDMA. Codes are uppercased, e.g. "de"
                // becomes "DE". Any exception is swallowed, and every unresolved case returns
                // "SA".
                val countryCodeValue: String? = tm.simCountryIso

                if (countryCodeValue != null && countryCodeValue.length == 2) {
                    return countryCodeValue.toUpperCase(Locale.US)
                }else if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                    val countryCodeValue2 = tm.networkCountryIso
                    if (countryCodeValue2 != null && countryCodeValue2.length == 2) {
                        return countryCodeValue2.toUpperCase(Locale.US)
                    }
                }
            } catch (e : Exception) {

            }

            return "SA"
        }

        // formats counts of 10000 and more with a metric suffix, e.g. "12.3 k"
        fun formatCompactNumber(balance: String): String {
            // A non-numeric string makes parseLong throw NumberFormatException, which is not
            // caught here.
            val count = java.lang.Long.parseLong(balance)
            if (count < 10000) {
                return "" + count
            }
            // For 2500000, log(2500000)/log(1000) is about 2.13, so exp is 2, the value is 2.5 and
            // index 1 gives M: "2.5 M". The decimal separator follows the default locale.
            val exp = (Math.log(count.toDouble()) / Math.log(1000.0)).toInt()
            return String.format("%.1f %c", count / Math.pow(1000.0, exp.toDouble()), "kMGTPE"[exp - 1])
        }

        // decodes the photo and rotates it to match its EXIF orientation
        fun decodeOrientedBitmap(photoPath: String): Bitmap? {
            var bitmap =  BitmapFactory.decodeFile(photoPath)

            val exif = ExifInterface(photoPath)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            // Only the three pure rotations are handled; normal, undefined and mirrored
            // orientations return the bitmap as decoded.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateBitmap(bitmap, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateBitmap(bitmap, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateBitmap(bitmap, 270)
            }
            return bitmap
        }

        private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees.toFloat())
            // For 90 and 270 degrees the result has width and height swapped; filter true smooths
            // the resampled pixels.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }
    }
}
