// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_otherplay.
package kotlinx.android.synthetic.main.activity_otherplay

import android.app.Activity
import com.qi.wyt.mingshi.vedioplayer.MyJZvdStd
import com.qi.minshi.R

val Activity.mjz_play: MyJZvdStd get() = findViewById(R.id.mjz_play)!!
