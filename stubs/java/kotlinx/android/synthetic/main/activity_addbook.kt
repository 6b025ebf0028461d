// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_addbook.
package kotlinx.android.synthetic.main.activity_addbook

import android.app.Activity
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.qi.wyt.mingshi.view.EmptyLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.qi.minshi.R

/**
 * Each access calls findViewById again; the plugin cached views by id.
 */
val Activity.tv_grade: TextView get() = findViewById(R.id.tv_grade)!!
val Activity.tv_subject: TextView get() = findViewById(R.id.tv_subject)!!
val Activity.tv_chubanshe: TextView get() = findViewById(R.id.tv_chubanshe)!!
val Activity.tv_select_title: TextView get() = findViewById(R.id.tv_select_title)!!
val Activity.iv_back_addbook: TextView get() = findViewById(R.id.iv_back_addbook)!!
val Activity.rl_booklist_add: RecyclerView get() = findViewById(R.id.rl_booklist_add)!!
val Activity.rl_list: RecyclerView get() = findViewById(R.id.rl_list)!!
val Activity.drawerlayout: DrawerLayout get() = findViewById(R.id.drawerlayout)!!
val Activity.sr_refresh: SmartRefreshLayout get() = findViewById(R.id.sr_refresh)!!
val Activity.el_state: EmptyLayout get() = findViewById(R.id.el_state)!!
