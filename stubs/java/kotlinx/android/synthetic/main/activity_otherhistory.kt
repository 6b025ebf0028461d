// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_otherhistory.
package kotlinx.android.synthetic.main.activity_otherhistory

import android.app.Activity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qi.minshi.R

val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)!!
val Activity.iv_back_otherhistory: TextView get() = findViewById(R.id.iv_back_otherhistory)!!
val Activity.tv_delete: TextView get() = findViewById(R.id.tv_delete)!!
val Activity.rl_other_history: RecyclerView get() = findViewById(R.id.rl_other_history)!!
