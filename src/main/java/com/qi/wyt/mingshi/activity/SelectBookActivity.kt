/*
 * Lets the user pick a grade, a subject and a publisher version from a side drawer, then shows the
 * matching books in a grid and opens PlayActivity for a tapped book. The three lists load in a
 * chain. loadSubjects fills the subjects, picks the first and calls loadVersions, which keeps the
 * video entries, picks the first and calls loadBooks. A drawer choice restarts the chain from its
 * own level. Every request uses the activity as its OkGo tag, so a new choice cancels older ones,
 * and is signed by md5 over the TreeMap values in key order, then the time and apiKey.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import app.ui.adapter.BookAdapter
import app.ui.adapter.SelectAdapter
import app.util.ApiUrls
import app.util.AppUtils
import app.util.PreferenceUtils

import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import com.qi.wyt.mingshi.bean.ChuBanSheBean
import com.qi.wyt.mingshi.bean.GradeBean
import com.qi.wyt.mingshi.bean.GradeResult
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

import kotlinx.android.synthetic.main.activity_addbook.*

import xda.sanhe.ufriend.mvp.model.bean.BookDataBean
import xda.sanhe.ufriend.mvp.model.bean.ResultX

import java.util.TreeMap

/**
 * Holds the current selection as parallel name and id lists plus the chosen ids. One SelectAdapter
 * serves all three drawer levels, told apart by type 1, 2 or 3.
 */
class SelectBookActivity : BaseActivity(), View.OnClickListener {


    var bookAdapter: BookAdapter? = null

    var publisherBean: ChuBanSheBean? = null
    /**
     * Read from preferences in onCreate. 0, or any value above 7, gets the full grade list. Other
     * values get only the grades with ids 1 to 6.
     */
    private var vipType = 0
    private lateinit var drawerAdapter: SelectAdapter
    /**
     * These are the grade lists the drawer shows. setupViews fills them once from either the full
     * pair or the primary pair, with names and ids at matching indices.
     */
    private var gradeNames = arrayListOf<String>()
    private var gradeIds = arrayListOf<Int>()
    private val primaryGradeNames = listOf("一年级","二年级","三年级","四年级","五年级","六年级")
    private val primaryGradeIds= listOf(1, 2, 3, 4, 5, 6)

    /**
     * Index-aligned with allGradeIds, so 全部 pairs with id 0 and 五四制 with id 27.
     */
    private val allGradeNames = listOf(
            "全部","一年级","二年级","三年级","四年级","五年级","六年级",
            "五四制","七年级","八年级","九年级","高一","高二","高三")
    private val allGradeIds = listOf(
            0 ,1, 2, 3, 4, 5, 6, 27, 7,  8, 9,10, 11, 12)
    /**
     * Holds the last subject list from loadSubjects, sorted by id. Its ids and names are copied
     * into subjectIds and subjectNames.
     */
    var gradeResults = arrayListOf<GradeResult>()
    val publisherNames = arrayListOf<String>()
    val publisherIds =  arrayListOf<Int>()
    val subjectNames = arrayListOf<String>()
    val subjectIds = arrayListOf<Int>()
    var gradeName="";
    var subjectName="";
    var publisherName="";
    /**
     * Stays at -1 until a list load or a drawer choice sets a real id.
     */
    var versionId = -1
    var subjectId = -1
    var gradeId = -1
    /**
     * Holds the value last passed to loadSubjects. loadVersions both sends it and signs it.
     */
    private var xueduan = 1

    /**
     * Shared with bookAdapter through setBooks, so an index from the adapter's click callback
     * reads the same book here.
     */
    val books = arrayListOf<ResultX>()

    private var phone = ""
    private var apiKey = ""

    /**
     * Page 1 means a fresh list: the loaders show the loading state and loadBooks replaces books.
     * Higher pages append.
     */
    var page = 1
    private var listType = 1

    /**
     * Main-thread handler used to close the drawer shortly after a pick.
     */
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_addbook)
        // Credentials and vipType must be read before setupViews. setupViews builds the grade list
        // from vipType and already starts the signed subject request.
        phone = PreferenceUtils.getPreference(this, "phone","")
        apiKey = PreferenceUtils.getPreference(this, "apikey","")
        vipType = PreferenceUtils.getPreference(this, "viptype",0)
        // Reset to empty lists so that the addAll calls in setupViews start from nothing.
        gradeNames = arrayListOf()
        gradeIds = arrayListOf()
        setupViews()
        bindTabClicks()

    }

    fun bindTabClicks() {
        tv_grade.setOnClickListener(this)
        tv_subject.setOnClickListener(this)
        tv_chubanshe.setOnClickListener(this)
    }

    fun setupViews(){
        iv_back_addbook.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })
        // Five books per row.
        rl_booklist_add.layoutManager = GridLayoutManager(this, 5)
        bookAdapter = BookAdapter(emptyList(),this)
        rl_booklist_add.adapter = bookAdapter

        // Reads books by the adapter position, so it relies on books and the adapter holding the
        // same list.
        bookAdapter!!.setOnItemClickListener(object : BookAdapter.BookClickListener{
            override fun onItemClick(index: Int) {
                val intent = Intent(this@SelectBookActivity,PlayActivity::class.java)
                intent.putExtra("bookid",books[index].id)
                intent.putExtra("bookname",books[index].name)
                intent.putExtra("bookimg",books[index].shu_img)
                startActivity(intent)
            }
        })
        // For example, vipType 0 or 9 gives all 14 grades starting with 全部 (id 0). vipType 3 gives
        // only 一年级 to 六年级, ids 1 to 6.
        if (vipType > 7 || vipType == 0) {
            gradeNames.addAll(allGradeNames)
            gradeIds.addAll(allGradeIds)
        } else {
            gradeNames.addAll(primaryGradeNames)
            gradeIds.addAll(primaryGradeIds)
        }
        // The default grade is index 0: id 0 for the full list, id 1 for the primary list.
        gradeId = gradeIds[0]
        tv_grade.text = gradeNames[0]

        rl_list.layoutManager = LinearLayoutManager(this)
        drawerAdapter = SelectAdapter(gradeNames,gradeIds,listType,this)
        // Marks row 0 as checked to match the default grade.
        drawerAdapter.initChecked(gradeIds.size, 0)
        rl_list.adapter = drawerAdapter
        // Starts the subject, version and book chain with xueduan 1.
        loadSubjects(1)

        drawerAdapter.setOnItemClickListener(object : SelectAdapter.SelectClickListener{
            override fun onItemClick(id: Int, name: String, type: Int) {
                // Resets paging, drops pending answers for the old selection and clears the shown
                // books before the new request, so pages from the old selection don't mix with the
                // new ones.
                OkGo.getInstance().cancelTag(this@SelectBookActivity)
                page = 1
                books.clear()
                bookAdapter?.setBooks(books)
                // Type 1 is a grade, 2 a subject and anything else a version. Each level reloads
                // only itself and the levels below it.
                if (type == 1) {
                    gradeName = name;
                    gradeId = id
                    // Maps the grade id to the value for loadSubjects. Ids 1 to 6 give 1, ids 7 to
                    // 9 and 27 give 2, and 0 or 10 and up give 3. For example, id 8 gives 2 and id
                    // 11 gives 3.
                    if (id < 7 && id != 0) {
                        loadSubjects(1)
                    } else if (id < 10 && id>=7 || id==27) {
                        loadSubjects(2)
                    } else if (id == 0) {
                        loadSubjects(3)
                    } else {
                        loadSubjects(3)
                    }
                    tv_grade.text = gradeName
                }
                else if (type == 2) {
                    subjectName = name
                    subjectId = id
                    // Keeps the grade and xueduan, and reloads only the versions and then the
                    // books.
                    loadVersions()
                    tv_subject.text = subjectName
                }
                else {
                    versionId = id
                    publisherName = name
                    // A new version reloads only the book list.
                    loadBooks()
                    tv_chubanshe.text = publisherName
                }
                // Closes the drawer 200 ms after the pick, while the requests above are already
                // running.
                handler.postDelayed(
                        object : Runnable {
                            override fun run() {
                                drawerlayout.closeDrawers()
                            }
                        }, 200
                )
            }
        })

        // Pull-down refresh is off, so only load-more pages through the books.
        sr_refresh.setEnableRefresh(false)
        // Load-more bumps page before loading. With page > 1, loadBooks appends instead of
        // clearing, and a failure leaves the current content shown and steps page back.
        sr_refresh.setOnLoadMoreListener(OnLoadMoreListener { refreshLayout ->
            page++
            loadBooks()
            // Ends the load-more indicator after 2000 ms as successful, with more data still
            // assumed, however the request turns out.
            refreshLayout.finishLoadMore(2000, true, false)
        })
    }

    /**
     * Stores gradeType in xueduan before signing so that a later loadVersions sends and signs the
     * same value.
     */
    fun loadSubjects(gradeType:Int){
        xueduan = gradeType
        if (page == 1) {
            el_state.showLoading()
        }
        // Unix seconds, sent as time and also appended to the signature string.
        val st = (System.currentTimeMillis() / 1000).toInt()
        var sign = ""
        // TreeMap orders entries by key, so for gradeType 2 the string is the decoded jgcode, then
        // "2", then the time and apiKey, and md5 is taken over all of it.
        val map = TreeMap<String,String>()
        map["jgcode"] = AppUtils.base64Decode(phone)
        map["xueduan"] = gradeType.toString()
        for (value in map.values) {
            sign += value
        }
        sign += st.toString()
        sign += apiKey

        // The signature uses the base64-decoded phone, while the jgcode parameter carries the
        // stored value unchanged.
        OkGo.get<String>(ApiUrls.subjectListUrl)
                .tag(this)
                .cacheKey("getbookdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "get_subjectlist")
                .params("time", st)
                .params("sign", AppUtils.md5(sign))
                .params("Account", PreferenceUtils.getPreference(this, "apiaccount",""))
                .params("jgcode", phone)
                .params("xueduan", gradeType)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {

                        // Both lists are cleared before parsing, so any answer replaces the drawer
                        // data instead of extending it.
                        subjectIds.clear()
                        subjectNames.clear()
                        val gData = gson.fromJson(response?.body().toString(), GradeBean::class.java)
                        // Only code 9 counts as success. Other codes show a toast and leave the
                        // just-cleared subject lists empty.
                        if (gData.code == 9) {
                            gradeResults = gData.result
                            if (gradeResults.size > 1) {
                                gradeResults.sortBy { it.id }
                            }
                            for (result in gradeResults) {
                                subjectIds.add(result.id)
                            }
                            for (result in gradeResults) {
                                subjectNames.add(result.name)
                            }
                            // Takes the first item of the id-sorted list as the default subject.
                            if (gradeResults.isEmpty()) {
                                el_state.showEmpty()
                            } else {
                                // Continuing the chain here means every successful subject load
                                // also refreshes the versions and the books.
                                subjectId = gradeResults[0].id
                                tv_subject.text = gradeResults[0].name
                                loadVersions()
                            }
                        } else {
                            AppUtils.showToast(this@SelectBookActivity,"数据获取失败!")
                        }
                    }

                })
    }

    /**
     * Signs and sends the current xueduan, subjectId and gradeId. On success it picks the first
     * video version and calls loadBooks.
     */
    fun loadVersions(){
        if (page == 1) {
            el_state.showLoading()
        }
        val st = (System.currentTimeMillis() / 1000).toInt()
        var sign = ""
        // Sorted order here is jgcode, nianji, xueduan, xueke. xueduan is the stage whose subjects
        // were loaded last.
        val map = TreeMap<String,String>()
        map["jgcode"] = AppUtils.base64Decode(phone)
        map["xueduan"] = xueduan.toString()
        map["xueke"] = subjectId.toString()
        map["nianji"] = gradeId.toString()
        for (value in map.values) {
            sign += value
        }
        sign += st.toString()
        sign += apiKey

        OkGo.get<String>(ApiUrls.versionListUrl)
                .tag(this)
                .cacheKey("getbookdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "get_versionlist")
                .params("time", st)
                .params("sign", AppUtils.md5(sign))
                .params("Account", PreferenceUtils.getPreference(this, "apiaccount", ""))
                .params("jgcode", phone)
                .params("xueduan", xueduan)
                .params("xueke", subjectId.toString())
                .params("nianji", gradeId.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        publisherNames.clear()
                        publisherIds.clear()
                        // Kept in a field. The name and id lists filled below are what the drawer
                        // shows.
                        publisherBean = gson.fromJson(response?.body().toString(), ChuBanSheBean::class.java)
                        // The lists hold only entries with is_video != 0, and the default version
                        // is the first of them.
                        if (publisherBean!!.code == 9) {
                            // only publishers that offer video are listed
                            for (result in publisherBean!!.result){
                                if (result.is_video!=0){
                                    publisherNames.add(result.name)
                                    publisherIds.add(result.id)
                                }
                            }
                            // With no video entries, the empty state is shown and no book request
                            // is made.
                            if (publisherIds.isEmpty()) {
                                el_state.showEmpty()
                            } else {
                                versionId = publisherIds[0]
                                publisherName = publisherNames[0]
                                tv_chubanshe.text = publisherName
                                loadBooks()
                                // Runs after loadBooks has already set the loading state, so the
                                // content view shows while the book request is in flight.
                                el_state.showContent()
                            }
                        } else {
                            // Any code other than 9 shows the error state.
                            el_state.showError()
                        }
                    }

                })
    }

    /**
     * Fetches one page of books for the chosen subject, grade and version. Page 1 replaces books
     * and later pages append.
     */
    fun loadBooks(){
        if (page == 1) {
            el_state.showLoading()
        }
        val st = (System.currentTimeMillis() / 1000).toInt()
        var sign = ""
        // The key order is banben, jgcode, nianji, page, xueke. For versionId 5, gradeId 3, page 2
        // and subjectId 4, the joined values are 5, the decoded jgcode, 3, 2 and 4, followed by
        // the time and apiKey.
        val map = TreeMap<String,String>()
        map["jgcode"] = AppUtils.base64Decode(phone)
        map["xueke"] = subjectId.toString()
        map["nianji"] = gradeId.toString()
        map["page"] = page.toString()
        map["banben"] = versionId.toString()
        for (value in map.values) {
            sign += value
        }
        sign += st.toString()
        sign += apiKey

        OkGo.get<String>(ApiUrls.catalogListUrl)
                .tag(this)
                .cacheKey("getbookdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "get_cataloglist")
                .params("time", st)
                .params("sign", AppUtils.md5(sign))
                .params("Account", PreferenceUtils.getPreference(this, "apiaccount",""))
                .params("jgcode", phone)
                .params("xueke",subjectId)
                .params("nianji", gradeId)
                .params("page", page)
                .params("banben", versionId.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val bData = gson.fromJson(response?.body().toString(), BookDataBean::class.java)
                        if (bData.code == 9) {
                            // On page 1 the answer replaces whatever is listed. Later pages are
                            // added after it.
                            if (page == 1) {
                                books.clear()
                            }
                            books.addAll(bData.result.Result)
                            // If the RecyclerView is in the middle of a layout pass, the update is
                            // posted to run afterwards instead of changing the data during it.
                            if (rl_booklist_add.isComputingLayout()) {
                                rl_booklist_add.post{
                                    bookAdapter?.setBooks(books)
                                }
                            } else {
                                bookAdapter?.setBooks(books)
                            }
                            el_state.showContent()

                        } else {
                            // A failed later page is asked for again on the next load-more, and
                            // books that are already loaded stay visible.
                            if (page == 1) {
                                el_state.showError()
                            } else {
                                page--
                            }
                        }

                    }

                    // A network failure only steps page back for later pages. A failed page 1
                    // leaves the state view as it was.
                    override fun onError(response: Response<String>?) {
                        if (page > 1) page--
                    }
                })
    }


    /**
     * Opens the shared drawer with the list for the tapped tab. setData gets type 1, 2 or 3, the
     * same values onItemClick branches on.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_grade -> {
                drawerAdapter.setData(gradeNames, gradeIds, 1)
                // indexOf gives the row of the current id to mark as checked. It is -1 when the id
                // is not in the list, for example subjectId -1 before any subject has loaded.
                drawerAdapter.initChecked(gradeIds.size, gradeIds.indexOf(gradeId))
                drawerlayout.openDrawer(Gravity.RIGHT);
                tv_select_title.text="选择年级"
            }
            R.id.tv_subject -> {
                drawerAdapter.setData(subjectNames, subjectIds, 2)
                drawerAdapter.initChecked(subjectIds.size, subjectIds.indexOf(subjectId))
                drawerlayout.openDrawer(Gravity.RIGHT);
                tv_select_title.text="选择科目"
            }
            R.id.tv_chubanshe -> {
                drawerAdapter.setData(publisherNames, publisherIds, 3)
                drawerAdapter.initChecked(publisherIds.size, publisherIds.indexOf(versionId))
                drawerlayout.openDrawer(Gravity.RIGHT);
                tv_select_title.text="选择出版社"
            }
        }
    }
}
