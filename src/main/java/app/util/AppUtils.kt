/*
 * Small helpers shared by the screens: UTF-8 Base64 and MD5 text conversions, a short toast, and a
 * countdown text in days and hours.
 */
package app.util

import android.content.Context
import android.util.Base64
import android.widget.Toast
import java.security.MessageDigest
import java.util.Date

object AppUtils {
    /**
     * NO_WRAP keeps the result on one line with no trailing newline, and base64Decode uses the
     * same flag, so the two round-trip.
     */
    fun base64Encode(text: String): String =
        Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun base64Decode(text: String): String = String(Base64.decode(text, Base64.NO_WRAP), Charsets.UTF_8)

    /** Lower-case hex, as the server computes the request signature. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    fun showToast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /** Time from now until end, as days and hours, e.g. "12天5小时". */
    fun formatDuration(end: Date, now: Date): String {
        // Whole hours only, with any part hour dropped: an end 293.5 hours ahead gives 293, shown
        // as 12天5小时 (293 / 24 = 12, 293 % 24 = 5).
        val hours = (end.time - now.time) / (60 * 60 * 1000)
        return "${hours / 24}天${hours % 24}小时"
    }
}
