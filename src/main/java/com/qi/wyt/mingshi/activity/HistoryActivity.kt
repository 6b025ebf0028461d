/*
 * Shows the user's learning history both as a vertical list of classes and as a three-column grid
 * of books, and both are built from the same Learn list. onCreate goes fullscreen, sets the layout
 * and starts loadHistory. loadHistory fetches the history for the stored phone number and passes
 * the response's learn list to showLearnData. The click listeners of the two views launch
 * PlayActivity with identical extras, all taken from the learn entry at the tapped position.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import app.util.ApiUrls
import app.util.PreferenceUtils
import app.ui.adapter.HistoryBookAdapter
import app.ui.adapter.HistoryClassAdapter
import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import xda.sanhe.ufriend.mvp.model.bean.Learn
import xda.sanhe.ufriend.mvp.model.bean.LearnHistoryBean

class HistoryActivity : BaseActivity() {
    /**
     * Builds both views anew each time it is called. The listeners read learndata[position], so in
     * either view a tapped position is taken as an index into this one list.
     */
    fun showLearnData(learndata: List<Learn>) {
        findViewById<RecyclerView>(R.id.rl_classlist).layoutManager = LinearLayoutManager(
            this
        )
        val classAdapter = HistoryClassAdapter(
            learndata,
            this
        )
        findViewById<RecyclerView>(R.id.rl_classlist).adapter = classAdapter
        findViewById<RecyclerView>(R.id.rl_booklist_history).layoutManager = GridLayoutManager(
            this,
            3
        )
        val bookAdapter = HistoryBookAdapter(
            learndata,
            this@HistoryActivity
        )
        findViewById<RecyclerView>(R.id.rl_booklist_history).adapter = bookAdapter
        classAdapter.onItemClickListener = object : HistoryClassAdapter.HistoryClassClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(
                    this@HistoryActivity,
                    PlayActivity::class.java
                )
                intent.putExtra("bookid", learndata[position].bookid.toInt())
                // The class id is sent under the key "classposition", and PlayActivity receives it
                // under that name.
                intent.putExtra("classposition", learndata[position].classid)
                intent.putExtra("bookname", learndata[position].bookname)
                intent.putExtra("bookimg", learndata[position].bookimg)
                startActivity(intent)
            }
        }
        bookAdapter.onItemClickListener = object : HistoryBookAdapter.HistoryBookClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(
                    this@HistoryActivity,
                    PlayActivity::class.java
                )
                intent.putExtra("bookid", learndata[position].bookid.toInt())
                // Same extras as the class list, so tapping a book or its class row opens the same
                // entry.
                intent.putExtra("classposition", learndata[position].classid)
                intent.putExtra("bookname", learndata[position].bookname)
                intent.putExtra("bookimg", learndata[position].bookimg)
                startActivity(intent)
            }
        }
    }

    fun loadHistory() {
        OkGo.get<String>(ApiUrls.learnCollectionUrl)
            .tag(this)
            .cacheKey("gethistory")
            .cacheMode(CacheMode.NO_CACHE)
            .params("service_type", "getuser_history")
            .params("phone", PreferenceUtils.getPreference(this, "phone", ""))
            .execute(object : StringCallback() {
                // Errors are ignored: no message is shown and the two views never receive
                // adapters.
                override fun onError(response: Response<String?>) {}
                override fun onSuccess(response: Response<String>?) {
                    val learnHistory = gson.fromJson<LearnHistoryBean>(
                        response?.body().toString(),
                        LearnHistoryBean::class.java
                    )
                    // Only the learn part of the response is used here. BookActivity reads the
                    // collection part of the same service_type response.
                    showLearnData(learnHistory.learn)
                }
            })
    }

    fun initBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The fullscreen flag is set before setContentView, so the layout is inflated into a
        // window that is already fullscreen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_history)
        initBackButton()
        loadHistory()
    }
}
