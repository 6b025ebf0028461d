/*
 * Builds a horizontal list of entries from the selected tab's icons and texts, and a vertical
 * navigation list that switches between the two tabs. Picking a navigation item stores its
 * position as the tab and refills the entry list from that tab's row. Picking an entry opens the
 * screen at the same position in the current tab's row.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.NavigationAdapter
import app.ui.adapter.OtherFunAdapter
import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity

/**
 * The launcher: two tabs, each with its entries; an entry opens its screen.
 */
class MainActivity : BaseActivity() {
    /**
     * tabIcons, tabTexts and tabScreens are parallel: the row index is the tab and the column
     * index the entry. All three must keep the same shape and order, or a click opens the wrong
     * screen or goes out of range.
     */
    private val tabIcons = arrayListOf(
        arrayListOf(R.drawable.fun_book, R.drawable.fun_history, R.drawable.fun_science),
        arrayListOf(R.drawable.fun_vip, R.drawable.fun_exchange, R.drawable.fun_login))
    private val tabTexts = arrayListOf(
        arrayListOf("我的课本", "学习记录", "科学"),
        arrayListOf("会员中心", "兑换码", "登录"))
    private val tabScreens = listOf(
        listOf(BookActivity::class.java, HistoryActivity::class.java, ScienceActivity::class.java),
        listOf(VipActivity::class.java, ExchangeActivity::class.java, LoginActivity::class.java))
    /**
     * Current tab index, starting at 0. Both click handlers read it when they run, not when they
     * are created.
     */
    private var tab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val funAdapter = OtherFunAdapter(tabIcons[tab], tabTexts[tab], this)
        funAdapter.onItemClickListener = object : OtherFunAdapter.OtherFunClickListener {
            override fun onItemClick(position: Int) {
                // Because tab is read at click time, position 2 opens ScienceActivity on tab 0 and
                // LoginActivity on tab 1.
                startActivity(Intent(this@MainActivity, tabScreens[tab][position]))
            }
        }
        val funList = findViewById<RecyclerView>(R.id.rv_fun)
        funList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        funList.adapter = funAdapter

        // Two normal and two pressed icons give two navigation items, and their positions 0 and 1
        // are used directly as tab indexes.
        val navigationAdapter = NavigationAdapter(
            arrayListOf(R.drawable.nav_study_normal, R.drawable.nav_mine_normal),
            arrayListOf(R.drawable.nav_study_pressed, R.drawable.nav_mine_pressed), this)
        navigationAdapter.onItemClickListener = object : NavigationAdapter.NavigationClickListener {
            override fun onItemClick(position: Int) {
                tab = position
                funAdapter.updateData(tabIcons[tab], tabTexts[tab])
            }
        }
        val navigation = findViewById<RecyclerView>(R.id.rv_navigation)
        navigation.layoutManager = LinearLayoutManager(this)
        navigation.adapter = navigationAdapter
    }
}
