/*
 * Shows one book's lessons beside a video player. On creation it reads the book from the intent,
 * fills the views, and then requests the lesson list and the user's collection state. A successful
 * list response fills the adapter and asks for the chosen lesson's stream URLs. That response
 * starts playback, highlights the lesson and posts a learning-history entry. Taps on the list, the
 * collect button and the two tabs all work through classPosition, collected, isLogin and vipType,
 * which the methods share as mutable state; the login and membership flags are read again on every
 * resume.
 */
package com.qi.wyt.mingshi.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import app.ui.adapter.PlayClassAdapter
import app.util.DialogDismissListener
import app.util.LoginNavListener
import app.util.PayNavListener
import app.util.ApiUrls
import app.util.PreferenceUtils
import app.util.AppUtils

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import com.qi.wyt.mingshi.vedioplayer.JZMediaExo
import com.qi.wyt.mingshi.vedioplayer.MyJZvdStd

import java.util.TreeMap

import me.jessyan.autosize.internal.CustomAdapt

import org.json.JSONObject

import xda.sanhe.ufriend.mvp.model.bean.LearnHistoryBean
import xda.sanhe.ufriend.mvp.model.bean.UriResult
import xda.sanhe.ufriend.mvp.model.bean.VideoListDataBean
import xda.sanhe.ufriend.mvp.model.bean.VideoResult
import xda.sanhe.ufriend.mvp.model.bean.VideoUriDataBean

/**
 * CustomAdapt lets AutoSize use this screen's own design size, given by the two overrides at the
 * end.
 */
class PlayActivity : BaseActivity(), PlayClassAdapter.PlayClassClickListener, View.OnClickListener, CustomAdapt {
    /**
     * Bound in initView, before any request starts, so playVideo can use it when the stream URLs
     * arrive.
     */
    private var videoPlayer: MyJZvdStd? = null
    var bookId: Int = 0
    /**
     * Index into videoListData.result of the lesson in play. onItemClick changes it before
     * loading, so playVideo and addHistory read the new index.
     */
    var classPosition: Int = 0
    /**
     * Becomes true when the server's collection list holds this bookId, or after a successful
     * update. onError in updateCollection redraws the label and icon from it.
     */
    var collected: Boolean = false
    /**
     * Both flags are refreshed from preferences in onResume. A vipType of 0 blocks collecting and
     * every lesson except the first.
     */
    private var isLogin: Boolean = false
    private var vipType: Int = 0
    /**
     * Null until the lesson-list request succeeds; onItemClick and addHistory expect it to be set.
     */
    var videoListData: VideoListDataBean? = null
    var videoUriData: VideoUriDataBean? = null
    var classAdapter: PlayClassAdapter? = null
    private var bookName: String = ""
    private var bookImg: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_play)
        // bookid falls back to 1 when absent. bookname and bookimg are cast to non-null String, so
        // the activity fails to start if either extra is missing.
        bookId = intent.getIntExtra("bookid", 1)
        classPosition = intent.getIntExtra("classposition", 0)
        bookName = intent.getStringExtra("bookname") as String
        bookImg = intent.getStringExtra("bookimg") as String
        // initView must run first, because the list callback writes to classAdapter and to the
        // views that initView sets up.
        initView()
        loadClassList()
        loadCollectionStatus()
    }

    public fun initView() {
        Glide.with(this).load(bookImg).into(this.findViewById<ImageView>(R.id.iv_bookimg))
        this.findViewById<TextView>(R.id.tv_bookname)!!.setText(bookName)
        this.findViewById<LinearLayout>(R.id.iv_back_play)!!.setOnClickListener(this)
        this.findViewById<LinearLayout>(R.id.ll_collection)!!.setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_info)!!.setOnClickListener(this)
        this.findViewById<TextView>(R.id.tv_classlist)!!.setOnClickListener(this)

        val classlist: TextView = this.findViewById<TextView>(R.id.tv_classlist)!!
        // The class list tab starts selected, matching the panel's unshifted position;
        // showClassList checks this flag.
        classlist.setSelected(true)

        // The view in the layout must be a MyJZvdStd, or this cast throws.
        videoPlayer = this.findViewById<View>(R.id.jz_play) as MyJZvdStd

        val classlistRV: RecyclerView = this.findViewById<RecyclerView>(R.id.rl_classlist)!!
        classlistRV.setLayoutManager(LinearLayoutManager(this))
        // Starts empty; loadClassList fills it once the server replies.
        classAdapter = PlayClassAdapter(emptyList(), this)
        classlistRV.adapter = classAdapter
        classAdapter!!.setOnItemClickListener(this)
    }

    /**
     * A null view or an unknown id does nothing. Collecting needs both a login and a nonzero
     * vipType; otherwise the matching prompt dialog appears instead.
     */
    public override fun onClick(v: View?) {
        var id: Int? = v?.getId()
        if (id != null) {
            if(id == R.id.iv_back_play){
                this@PlayActivity.finish()
            } else if(id == R.id.ll_collection){
                if(this.isLogin){
                    if(this.vipType != 0){
                        if (collected == true) {
                            // The label and icon switch at once, before the request returns. If
                            // the request fails, updateCollection's onError restores them from
                            // collected.
                            updateCollection(false)
                            var tvCollection: TextView = this.findViewById<TextView>(R.id.tv_collection)!!
                            tvCollection.setText("添加课本")
                            var ivCollection: ImageView = this.findViewById<ImageView>(R.id.iv_collection)
                            ivCollection.setBackgroundResource(R.drawable.icon_collection_un)
                        } else {
                            updateCollection(true)
                            var tvCollection: TextView = this.findViewById<TextView>(R.id.tv_collection)!!
                            tvCollection.setText("已添加")
                            var ivCollection: ImageView = this.findViewById<ImageView>(R.id.iv_collection)!!
                            ivCollection.setBackgroundResource(R.drawable.icon_collection)
                        }
                    } else {
                        var dialog: Dialog = Dialog(this, R.style.tipDialog)
                        dialog.setContentView(R.layout.dialog_getvip)
                        var iv_close: ImageView = dialog.findViewById<View>(R.id.iv_close) as ImageView
                        var tv_getvip: TextView = dialog.findViewById<View>(R.id.tv_getvip) as TextView
                        iv_close.setOnClickListener(DialogDismissListener(dialog))
                        tv_getvip.setOnClickListener(PayNavListener(this, dialog))
                        dialog.show()
                    }
                } else {
                    var dialog: Dialog = Dialog(this, R.style.tipDialog)
                    dialog.setContentView(R.layout.dialog_tip)
                    var tv_cancel: TextView = dialog.findViewById<View>(R.id.tv_cancel) as TextView
                    var tv_sure: TextView = dialog.findViewById<View>(R.id.tv_sure) as TextView
                    var tv_tip: TextView = dialog.findViewById<View>(R.id.tv_tip) as TextView
                    tv_tip.text = "请先登录"
                    tv_cancel.setOnClickListener(DialogDismissListener(dialog))
                    tv_sure.setOnClickListener(LoginNavListener(this, dialog))
                    dialog.show()
                }
            } else if(id == R.id.tv_info){
                showBookInfo()
            } else if(id == R.id.tv_classlist){
                showClassList()
            }
        }
    }

    fun loadCollectionStatus() {
        var phone: String = PreferenceUtils.getPreference(this, "phone", "")
        OkGo.get<String>(ApiUrls.learnCollectionUrl)
                .tag(this)
                .cacheKey("gethistory")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "getuser_history")
                .params("phone", phone)
                .params("encryption", true)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        var historyBean: LearnHistoryBean? = gson.fromJson(response?.body().toString(), LearnHistoryBean::class.java)
                        // An empty collection gives the range 0..-1, so the loop body never runs
                        // and the icon is drawn as not collected. The loop stops at the first
                        // matching bookid, and the ids are compared as strings.
                        for (i: Int in 0..historyBean!!.collection.size - 1) {
                            if (bookId.toString() == historyBean.collection.get(i).bookid) {
                                collected = true
                                break
                            }
                        }
                        if (collected) {
                            var tvCollection: TextView = this@PlayActivity.findViewById<TextView>(R.id.tv_collection)
                            tvCollection.text = "已添加"
                            var ivCollection: ImageView = this@PlayActivity.findViewById<ImageView>(R.id.iv_collection)
                            ivCollection.setBackgroundResource(R.drawable.icon_collection)
                        } else {
                            var tvCollection: TextView = this@PlayActivity.findViewById<TextView>(R.id.tv_collection)
                            tvCollection.text = "添加课本"
                            var ivCollection: ImageView = this@PlayActivity.findViewById<ImageView>(R.id.iv_collection)
                            ivCollection.setBackgroundResource(R.drawable.icon_collection_un)
                        }
                    }
                })
    }

    fun loadClassList() {
        // Seconds since the epoch. It is hashed into the signature and also sent as the time
        // parameter.
        var time: Int = (System.currentTimeMillis() / 1000).toInt()
        var paramsMap: TreeMap<String, String> = TreeMap()
        var params: String = ""
        var jgcode: String = PreferenceUtils.getPreference(this, "phone", "")
        var apikey: String = PreferenceUtils.getPreference(this, "apikey", "")
        // The signature covers the base64-decoded jgcode, while the jgcode parameter below carries
        // the stored value as it is.
        paramsMap.put("jgcode", AppUtils.base64Decode(jgcode))
        paramsMap.put("mid", bookId.toString())
        paramsMap.put("tid", "1")
        paramsMap.put("num", "100")
        // TreeMap iterates in key order, so the values are joined as jgcode, mid, num, tid. For
        // bookId 7 this gives the decoded jgcode followed by 7, 100 and 1; the timestamp and
        // apikey are then appended before hashing.
        for (value: String in paramsMap.values) {
            params += value
        }
        // Request signature over the sorted parameter values, the timestamp and the API key
        var sign: String = AppUtils.md5(params + time.toString() + apikey)

        // Tagged with the activity, so OkGo can find these requests by this tag.
        OkGo.get<String>(ApiUrls.videoListUrl)
                .tag(this)
                .cacheKey("getbookdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "get_videolist")
                .params("time", time)
                .params("sign", sign)
                .params("Account", PreferenceUtils.getPreference(this, "apiaccount", ""))
                .params("jgcode", jgcode)
                .params("mid", bookId)
                .params("tid", "1")
                .params("num", 100)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        videoListData = gson.fromJson(response?.body().toString(), VideoListDataBean::class.java)
                        // Only a code of 9 counts as success. Any other code shows a short toast
                        // and leaves the list empty.
                        if (videoListData!!.code == 9) {
                            classAdapter!!.setItems(videoListData!!.result)
                            // classPosition comes from the intent, so it must be a valid index
                            // into the returned lessons.
                            loadVideoUrl(videoListData!!.result.get(classPosition).id.toString())
                            showTeacherInfo(videoListData!!.result.get(classPosition))
                        } else {
                            Toast.makeText(this@PlayActivity, "数据获取失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Signs only jgcode and id, joined in key order (decoded jgcode, then classid), the same way
     * loadClassList does.
     */
    fun loadVideoUrl(classid: String) {
        var time: Int = (System.currentTimeMillis() / 1000).toInt()
        var paramsMap: TreeMap<String, String> = TreeMap()
        var params: String = ""
        var jgcode: String = PreferenceUtils.getPreference(this, "phone", "")
        var apikey: String = PreferenceUtils.getPreference(this, "apikey", "")
        paramsMap.put("jgcode", AppUtils.base64Decode(jgcode))
        paramsMap.put("id", classid)
        for (value: String in paramsMap.values) {
            params += value
        }
        var sign: String = AppUtils.md5(params + time.toString() + apikey)

        OkGo.get<String>(ApiUrls.videoDataUrl)
                .tag(this)
                .cacheKey("getbookdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "get_videourl")
                .params("time", time)
                .params("sign", sign)
                .params("Account", PreferenceUtils.getPreference(this, "apiaccount", ""))
                .params("jgcode", jgcode)
                .params("id", classid)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        videoUriData = gson.fromJson(response?.body().toString(), VideoUriDataBean::class.java)
                        if (videoUriData!!.code == 9) {
                            // A success code passes the quality URLs to playVideo, which starts
                            // playback.
                            playVideo(videoUriData!!.result)
                        } else {
                            Toast.makeText(this@PlayActivity, "数据获取失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    /**
     * Sends the whole book record as one JSON string under para_serial. The collect value tells
     * the server whether to add or remove the book.
     */
    fun updateCollection(collect: Boolean) {
        var para_serial: JSONObject = JSONObject()
        para_serial.put("phone", PreferenceUtils.getPreference(this, "phone", ""))
        para_serial.put("bookid", bookId.toString())
        para_serial.put("bookname", bookName)
        para_serial.put("bookimg", bookImg)
        para_serial.put("collection", collect)
        para_serial.put("tid", 1)
        para_serial.put("zxtype", 0)

        OkGo.get<String>(ApiUrls.learnCollectionUrl)
                .tag(this)
                .cacheKey("addcollection")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "updateuser_collection_mid")
                .params("para_serial", para_serial.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        // Only here does the stored flag follow the tap, so a failed request
                        // leaves collected at its previous value.
                        collected = collect
                    }

                    override fun onError(response: Response<String>?) {
                        // The tap already showed the new state; show the unchanged one again.
                        findViewById<TextView>(R.id.tv_collection).text = if (collected) "已添加" else "添加课本"
                        findViewById<ImageView>(R.id.iv_collection).setBackgroundResource(if (collected) R.drawable.icon_collection else R.drawable.icon_collection_un)
                    }
                })
    }

    fun playVideo(data: UriResult) {
        // LinkedHashMap keeps insertion order, so the player lists the standard URL first and the
        // high-definition one second. Index 0 below starts playback on the standard stream.
        var map: LinkedHashMap<String, String> = LinkedHashMap()
        map.put("标准", data.biaozhun)
        map.put("高清", data.gaoqing)
        var jzDataSource: JZDataSource = JZDataSource(map, data.name)
        jzDataSource.currentUrlIndex = 0
        // Setting up replaces whatever source this player held, so choosing another lesson swaps
        // the stream.
        videoPlayer!!.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
        // Glide rejects a destroyed activity, and this callback can arrive after the screen has
        // closed.
        if (!isActivityDestroyed(this)) {
            Glide.with(this).load(data.img).into(videoPlayer!!.thumbImageView)
        }
        videoPlayer!!.startVideo()
        classAdapter!!.setSelectedPosition(classPosition)
        // Every start of playback posts a history entry, including the first one triggered from
        // loadClassList.
        addHistory()
    }

    /**
     * Records the playing lesson in the learning history; classid is its position in the list.
     */
    fun addHistory() {
        val lessons = videoListData!!.result
        val data = JSONObject()
        data.put("phone", PreferenceUtils.getPreference(this, "phone", ""))
        data.put("bookid", bookId)
        data.put("bookname", bookName)
        data.put("bookimg", bookImg)
        data.put("tid", 1)
        data.put("zxtype", 0)
        data.put("classid", classPosition)
        data.put("classname", lessons[classPosition].name)
        data.put("classimg", lessons[classPosition].img)
        data.put("totalclass", lessons.size)
        // Fraction of the list reached, by index: lesson 3 of 12 gives 0.25, and the first lesson
        // gives 0.0.
        data.put("position", classPosition.toFloat() / lessons.size)

        OkGo.get<String>(ApiUrls.learnCollectionUrl)
                .tag(this)
                .cacheKey("addhistory")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type", "updateuser_learnhistory_mid")
                .params("para_serial", data.toString())
                .params("encryption", true)
                .execute(HistoryCallback())
    }


    /**
     * Position 0 plays for everyone. Any other position needs a login and then a nonzero vipType.
     * Each check that fails shows its dialog and returns without changing the lesson.
     */
    override fun onItemClick(position: Int) {
        if (position > 0) {
            if (!isLogin) {
                var dialog: Dialog = Dialog(this, R.style.tipDialog)
                dialog.setContentView(R.layout.dialog_tip)
                var tv_cancel: TextView = dialog.findViewById<View>(R.id.tv_cancel) as TextView
                var tv_sure: TextView = dialog.findViewById<View>(R.id.tv_sure) as TextView
                var tv_tip: TextView = dialog.findViewById<View>(R.id.tv_tip) as TextView
                tv_tip.text = "请先登录"
                tv_cancel.setOnClickListener(DialogDismissListener(dialog))
                tv_sure.setOnClickListener(LoginNavListener(this, dialog))

                dialog.show()
                return
            }
            if (vipType == 0) {
                var dialog: Dialog = Dialog(this, R.style.tipDialog)
                dialog.setContentView(R.layout.dialog_getvip)
                var iv_close: ImageView = dialog.findViewById<View>(R.id.iv_close) as ImageView
                var tv_getvip: TextView = dialog.findViewById<View>(R.id.tv_getvip) as TextView
                iv_close.setOnClickListener(DialogDismissListener(dialog))
                tv_getvip.setOnClickListener(PayNavListener(this, dialog))
                dialog.show()
                return
            }
        }
        // Stored before loading, so the playVideo callback highlights and records this lesson
        // rather than the previous one.
        classPosition = position

        loadVideoUrl(videoListData!!.result.get(position).id.toString())
        showTeacherInfo(videoListData!!.result.get(position))
        // Highlights the lesson at once; playVideo sets the same position again when the stream
        // starts.
        classAdapter!!.setSelectedPosition(position)
    }

    fun showTeacherInfo(data: VideoResult) {
        if (!isActivityDestroyed(this)) {
            Glide.with(this).load(data.teacher_image).into(findViewById<ImageView>(R.id.iv_teacher))
        }
        // Without a teacher_name the panel shows a fixed placeholder, even when teacher_content is
        // set.
        if (data.teacher_name != null) {
            findViewById<TextView>(R.id.tv_info_content)!!.text = "主讲教师:  " + data.teacher_name +
                    "\n教师简介:  " + data.teacher_content
        } else
            findViewById<TextView>(R.id.tv_info_content)!!.text = "暂无教师信息"
    }

    private fun showBookInfo() {
        var llBookinfo: LinearLayout = this.findViewById<LinearLayout>(R.id.ll_bookinfo)
        // Slides the panel from its current offset to half its width to the left, plus one pixel:
        // a width of 800 ends at -401.
        var mObjectAnimator = ObjectAnimator.ofFloat(
                llBookinfo, "translationX", -llBookinfo.width / 2f - 1
        )
        mObjectAnimator.duration = 300
        mObjectAnimator.start()

        var tvInfo: TextView = this.findViewById<TextView>(R.id.tv_info)
        tvInfo.setSelected(true)

        var tvClasslist: TextView = this.findViewById<TextView>(R.id.tv_classlist)
        tvClasslist.setSelected(false)
    }

    fun showClassList() {
        var tvClasslist: TextView = this.findViewById<TextView>(R.id.tv_classlist)
        // Does nothing when the class list tab is already selected, so a repeated tap does not
        // replay the slide.
        if (!tvClasslist.isSelected()) {
            var llBookinfo = this.findViewById<LinearLayout>(R.id.ll_bookinfo)
            // Starts from half the panel's width to the left and returns it to 0; for a width of
            // 800 it runs from -400 to 0.
            var mObjectAnimator = ObjectAnimator.ofFloat(
                    llBookinfo, "translationX", -llBookinfo.width / 2f, 0f
            )
            mObjectAnimator.duration = 300
            mObjectAnimator.start()

            var tvInfo: TextView = this.findViewById<TextView>(R.id.tv_info)
            tvInfo.setSelected(false)

            tvClasslist.setSelected(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Read here rather than in onCreate, so the checks in onClick and onItemClick see a login
        // or membership gained while this screen was in the background.
        isLogin = PreferenceUtils.getPreference(this, "isLogin", false)
        vipType = PreferenceUtils.getPreference(this, "viptype", 0)
    }

    override fun onPause() {
        super.onPause()
        // Stops and frees every Jzvd player whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressed() {
        // Jzvd.backPress returns true when the player handled the press itself, for example by
        // leaving full screen. Only otherwise does the activity close.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * A finishing activity counts as destroyed. isDestroyed exists only from API 17, so on older
     * releases an activity that is not finishing reports false.
     */
    fun isActivityDestroyed(mActivity: Activity): Boolean {
        if (mActivity.isFinishing) {
            return true
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActivity.isDestroyed
        } else false
    }

    /**
     * AutoSize scales this screen by width against a design width of 960 dp, instead of the
     * app-wide setting.
     */
    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun getSizeInDp(): Float {
        return 960f
    }
}
