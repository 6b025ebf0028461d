/*
 * Click listener that closes its dialog and then opens the web payment screen from the given
 * context.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import com.qi.wyt.mingshi.activity.WebPayActivity

class PayNavListener(private val context: Context, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        context.startActivity(Intent(context, WebPayActivity::class.java))
    }
}
