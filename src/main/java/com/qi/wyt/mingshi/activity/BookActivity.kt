/*
 * Shows the user's book collection in a five-column grid and opens a book for playback when it is
 * tapped. initViews builds the grid with a single blank entry. loadLearnHistory then fetches the
 * user's history for the stored phone number, inserts a blank entry at the head of the returned
 * collection and hands that list to the adapter. The parsed response is kept in learnHistory, and
 * onItemClick reads it by the same position, so initViews must run before any load completes.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import app.util.ActivityStack
import app.util.ApiUrls
import app.util.PreferenceUtils
import app.ui.adapter.CollectionAdapter
import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import xda.sanhe.ufriend.mvp.model.bean.Collection
import xda.sanhe.ufriend.mvp.model.bean.LearnHistoryBean

class BookActivity : BaseActivity(),
        CollectionAdapter.CollectionClickListener {
    /**
     * Holds the last parsed server response and stays null until the first successful load;
     * onItemClick indexes its collection directly.
     */
    var learnHistory: LearnHistoryBean? = null
    var adapter: CollectionAdapter? = null
    var bookList = ArrayList<Collection>()

    /**
     * Positions line up with learnHistory.collection because the blank head entry was inserted
     * into that same list before it reached the adapter. For example, position 2 is collection[2],
     * the second real book.
     */
    override fun onItemClick(position: Int) {
        val intent = Intent(
            this,
            PlayActivity::class.java
        )
        intent.putExtra("bookid", learnHistory!!.collection[position].bookid.toInt())
        intent.putExtra(
            "bookimg",
            learnHistory!!.collection[position].bookimg
        )
        intent.putExtra("bookname", learnHistory!!.collection[position].bookname)
        startActivity(intent)
    }

    override fun onAddClick() {
        startActivity(
            Intent(
                this@BookActivity,
                SelectBookActivity::class.java
            )
        )
    }

    fun loadLearnHistory() {
        // Falls back to an empty string when no phone is stored, and that value is still sent as
        // the phone parameter.
        var phone = PreferenceUtils.getPreference(this, "phone", "");
        OkGo.get<String>(ApiUrls.learnCollectionUrl)
            .tag(this)
            .cacheKey("getmybook")
            .cacheMode(CacheMode.NO_CACHE)
            .params("service_type", "getuser_history")
            .params("phone",phone)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    learnHistory = gson.fromJson<LearnHistoryBean>(
                        response?.body().toString(),
                        LearnHistoryBean::class.java
                    )
                    if (learnHistory != null) {
                        // Gson leaves a list field null when the JSON lacks it, which is why the
                        // collection is checked separately from the response.
                        var collection = learnHistory!!.collection
                        if (collection != null) {
                            // Placeholder entry at the head of the list
                            collection.add(0, Collection("", "", "", ""))
                            adapter!!.updateDatas(collection)
                        }
                    }
                }
            })
    }

    fun initViews() {
        findViewById<LinearLayout>(R.id.iv_back_book).setOnClickListener { finish() }
        // This blank entry gives the grid one cell before any server data arrives.
        bookList.add(Collection("", "", "", ""))
        findViewById<RecyclerView>(R.id.rl_booklist).layoutManager = GridLayoutManager(
            this,
            5
        )
        adapter = CollectionAdapter(bookList, this)
        findViewById<RecyclerView>(R.id.rl_booklist).adapter = adapter
        // The adapter must exist before loadLearnHistory's callback runs, because the callback
        // calls adapter!!.
        adapter!!.setOnItemClickListener(this@BookActivity)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, and without the isLogin check, so a logged-in first launch
        // requests the history twice: once from onCreate and once here.
        loadLearnHistory()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_mybook)
        ActivityStack.clear()
        initViews();
        var isLogin=PreferenceUtils.getPreference(this, "isLogin", false);
        if(isLogin){
            loadLearnHistory();
        }
    }
}
