// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_exchange.
package kotlinx.android.synthetic.main.activity_exchange

import android.app.Activity
import android.widget.EditText
import com.qi.minshi.R

val Activity.et_excode: EditText get() = findViewById(R.id.et_excode)!!
