// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_vip.
package kotlinx.android.synthetic.main.activity_vip

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.qi.minshi.R

val Activity.iv_back_vip: TextView get() = findViewById(R.id.iv_back_vip)!!
val Activity.iv_getvip: TextView get() = findViewById(R.id.iv_getvip)!!
val Activity.iv_jzgk: TextView get() = findViewById(R.id.iv_jzgk)!!
val Activity.iv_dsb: TextView get() = findViewById(R.id.iv_dsb)!!
val Activity.tv_vipday: TextView get() = findViewById(R.id.tv_vipday)!!
val Activity.iv_vip: ImageView get() = findViewById(R.id.iv_vip)!!
val Activity.tv_exit: TextView get() = findViewById(R.id.tv_exit)!!
