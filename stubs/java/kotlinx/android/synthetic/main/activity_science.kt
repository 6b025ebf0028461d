// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_science.
package kotlinx.android.synthetic.main.activity_science

import android.app.Activity
import android.widget.TextView
import com.qi.minshi.R

val Activity.iv_kxwt: TextView get() = findViewById(R.id.iv_kxwt)!!
val Activity.iv_kxsm: TextView get() = findViewById(R.id.iv_kxsm)!!
val Activity.iv_kxdq: TextView get() = findViewById(R.id.iv_kxdq)!!
val Activity.iv_kxgdr: TextView get() = findViewById(R.id.iv_kxgdr)!!
val Activity.iv_back_science: TextView get() = findViewById(R.id.iv_back_science)!!
