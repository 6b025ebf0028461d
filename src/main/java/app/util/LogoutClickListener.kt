/*
 * Click listener that overwrites the stored account settings, clears the login flag and token,
 * then closes its dialog and the activity.
 */
package app.util

import android.app.Activity
import android.app.Dialog
import android.view.View

/** Puts back the guest account, as BaseActivity does when the account logs in elsewhere. */
class LogoutClickListener(private val activity: Activity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Each write goes through PreferenceUtils, so the values land in its one settings file and
        // are saved in the background.
        PreferenceUtils.putPreference(activity, "apikey", "YOUR_API_KEY")
        PreferenceUtils.putPreference(activity, "apiaccount", "YOUR_API_ACCOUNT")
        PreferenceUtils.putPreference(activity, "phone", AppUtils.base64Encode("005e2d377188e6460b00e809b7546913"))
        PreferenceUtils.putPreference(activity, "viptype", 0)
        PreferenceUtils.putPreference(activity, "isLogin", false)
        PreferenceUtils.putPreference(activity, "token", "")
        dialog.dismiss()
        activity.finish()
    }
}
