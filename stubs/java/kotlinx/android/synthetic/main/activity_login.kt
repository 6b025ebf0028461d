// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_login.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.qi.minshi.R

val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)!!
val Activity.et_code: EditText get() = findViewById(R.id.et_code)!!
val Activity.tv_getcode: TextView get() = findViewById(R.id.tv_getcode)!!
val Activity.btn_login: Button get() = findViewById(R.id.btn_login)!!
val Activity.tv_decive: TextView get() = findViewById(R.id.tv_decive)!!
val Activity.iv_back: TextView get() = findViewById(R.id.iv_back)!!
