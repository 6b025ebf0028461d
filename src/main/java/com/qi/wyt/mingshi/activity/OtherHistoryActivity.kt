/*
 * Shows the user's playback history for the other video kinds as a four-column grid, where entries
 * can be opened or deleted. onCreate reads the stored phone, tints the top bar and requests the
 * history. The response fills learnList, and showLearnList builds bookAdapter from it. The delete
 * button toggles the adapter's delete mode, a delete tap removes an entry on the server and
 * locally, and an item tap opens OtherPlayActivity.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.adapter.OtherVideoAdapter
import app.util.ApiUrls
import app.util.AppUtils
import app.util.PreferenceUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import kotlinx.android.synthetic.main.activity_otherhistory.*
import org.json.JSONObject
import xda.sanhe.ufriend.mvp.model.bean.Learn
import xda.sanhe.ufriend.mvp.model.bean.LearnHistoryBean

//其他类型的视频播放历史
class OtherHistoryActivity : BaseActivity() {
    /**
     * Whether the adapter currently shows delete controls; it is flipped only by the delete
     * button.
     */
    var deleteMode = false
    private var phone = ""
    /**
     * The same list object is handed to the adapter, so a removal here is what the grid shows
     * after setDatas.
     */
    var learnList = ArrayList<Learn>()
    /**
     * Built only once the history arrives, which is why the delete button checks isInitialized
     * first.
     */
    lateinit var bookAdapter: OtherVideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_otherhistory)
        phone = PreferenceUtils.getPreference(this, "phone", "")
        // The caller must pass a "color" extra that Color.parseColor accepts, such as "#f07ace"; a
        // missing or malformed value makes this throw.
        rl_top.setBackgroundColor(Color.parseColor(intent.getStringExtra("color")))
        initListeners()
        loadHistory()
    }

    fun loadHistory() {
        OkGo.get<String>(ApiUrls.learnCollectionUrl)     // 请求方式和请求url
                .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
                .cacheKey("gethistory")             // 设置当前请求的缓存key,建议每个不同功能的请求设置一个
                .cacheMode(CacheMode.NO_CACHE)    // 缓存模式
                .params("service_type", "getuser_history")
                .params("phone", phone)
                .params("encryption", true)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // Each successful load replaces learnList with the parsed learn list and
                        // rebuilds the grid from it.
                        val data = gson.fromJson(response?.body().toString(), LearnHistoryBean::class.java)
                        learnList = data.learn
                        showLearnList(learnList)
                    }

                    override fun onError(response: Response<String>?) {
                    }

                })
    }

    fun initListeners() {
        iv_back_otherhistory.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing to switch before the history has arrived.
                if (!this@OtherHistoryActivity::bookAdapter.isInitialized) return
                // The label names what the next tap does: "完成" while deleting, "删除记录" otherwise.
                if (deleteMode) {
                    bookAdapter.setDeleteMode(false)
                    tv_delete.setText("删除记录")
                } else {
                    bookAdapter.setDeleteMode(true)
                    tv_delete.setText("完成")
                }
                deleteMode = !deleteMode
            }
        })
    }

    fun showLearnList(learndata: ArrayList<Learn>) {
        // Each call installs a fresh layout manager and adapter, replacing any earlier grid.
        rl_other_history.layoutManager = GridLayoutManager(this, 4)//每行四列的网格
        bookAdapter = OtherVideoAdapter(learndata, this)
        rl_other_history.adapter = bookAdapter
        bookAdapter.onItemClickListener = object : OtherVideoAdapter.OtherVideoClickListener {
            override fun onItemClick(position: Int) {
                val videoIntent = Intent(this@OtherHistoryActivity, OtherPlayActivity::class.java)
                // OtherPlayActivity reads this "classid" string to fetch the play address.
                videoIntent.putExtra("classid", learndata.get(position).bookid.toString())
                startActivity(videoIntent)
            }

            override fun onDeleteClick(position: Int) {
                // The row is removed locally right away without waiting for the reply;
                // deleteHistory's toast reports the server's answer later.
                deleteHistory(learnList.get(position).bookid)
                learnList.removeAt(position)
                bookAdapter.setDatas(learnList)
            }
        }
    }

    //删除播放历史
    fun deleteHistory(bookid: String) {
        OkGo.get<String>(ApiUrls.learnCollectionUrl)     // 请求方式和请求url
                .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
                .cacheKey("deletehistory")             // 设置当前请求的缓存key,建议每个不同功能的请求设置一个
                .cacheMode(CacheMode.NO_CACHE)    // 缓存模式
                .params("service_type", "delete_learnhistory")
                .params("para_serial", "phone=${phone};bookid=${bookid}")
                .params("encryption", true)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val json = JSONObject(response?.body().toString())
                        // Only a "result" exactly equal to "success" counts as deleted; any other
                        // value shows the failure toast.
                        if (json.get("result").equals("success")) {
                            AppUtils.showToast(this@OtherHistoryActivity, "删除成功")
                        } else {
                            AppUtils.showToast(this@OtherHistoryActivity, "删除失败")
                        }
                    }

                    override fun onError(response: Response<String>?) {
                    }

                })
    }
}
