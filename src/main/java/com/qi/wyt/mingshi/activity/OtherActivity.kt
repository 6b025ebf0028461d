/*
 * Shows one category screen, chosen by the "type" extra: it fetches a list of sub-categories into
 * a horizontal title strip and loads the selected one's videos page by page into a four-column
 * grid. onCreate reads the extras and runs initViews, which wires the adapters and listeners, then
 * loadOtherData fetches the categories. When that fetch succeeds, it calls loadVideoList for
 * titleIndex. State is shared across these steps: page, videoData and titleIndex are reset by
 * title clicks, advanced by load-more, and read by item clicks and addHistory. Credentials and
 * login/VIP flags come from preferences in onResume and feed both the request signature and the
 * access rules for playing a video.
 */
package com.qi.wyt.mingshi.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import app.ui.adapter.TitleAdapter
import app.ui.adapter.VideoAdapter
import app.util.ApiUrls
import app.util.AppUtils
import app.util.DialogDismissListener
import app.util.LoginNavListener
import app.util.PayNavListener
import app.util.PreferenceUtils
import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import com.qi.wyt.mingshi.bean.Data
import com.qi.wyt.mingshi.bean.OtherVideoBean
import com.qi.wyt.mingshi.view.EmptyLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import java.util.ArrayList
import org.json.JSONObject
import xda.sanhe.ufriend.mvp.model.bean.VideoListDataBean
import xda.sanhe.ufriend.mvp.model.bean.VideoResult

class OtherActivity : BaseActivity(),TitleAdapter.TitleClickListener,VideoAdapter.VideoClickListener{
    /**
     * Index into otherList.data of the highlighted category; load-more and addHistory both read
     * it.
     */
    var titleIndex=0
    lateinit var titleAdapter:TitleAdapter
    lateinit var videoAdapter: VideoAdapter
    /**
     * Refreshed from preferences on every onResume and read only by onItemClick.
     */
    private var loggedIn=false
    private var vipType=0

    /**
     * The stored value is base64-decoded for the signature input but sent undecoded as the jgcode
     * query parameter.
     */
    private var phone=""
    /**
     * Appended to the signature input only; it is never sent as a parameter.
     */
    private var apiKey=""


    private var apiAccount=""

    /**
     * Starts at 1, is incremented by load-more and reset to 1 by a title click; only a failed page
     * 1 shows the empty state.
     */
    var page=1
    /**
     * Accumulates results across pages, and item positions from VideoAdapter index into it.
     */
    lateinit var videoData:ArrayList<VideoResult>

    /**
     * Stays null until loadOtherData gets a usable body, and later code dereferences it with !!.
     */
    var otherList: OtherVideoBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_other)
        // The color extras go to Color.parseColor in initViews, so they must be strings such as
        // "#RRGGBB".
        val type=intent.getStringExtra("type")
        var titleColor=intent.getStringExtra("titleColor")
        val text=intent.getStringExtra("text")
        var topColor=intent.getStringExtra("topColor")

        // Created before any request is started, because every response appends to this list.
        videoData= ArrayList()
        initViews(titleColor,topColor,text)

        loadOtherData(type)
    }
    fun loadOtherData(type: String) {
        OkGo.get<String>(ApiUrls.glDataUrl+type)
            .tag(this)
            .cacheKey("getotherdata")
            .cacheMode(CacheMode.NO_CACHE)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    // A missing body becomes the string "null" (length 4), so a body of 10
                    // characters or fewer counts as a failure and shows a toast.
                    if (response?.body().toString().length > 10) {
                        otherList = gson.fromJson(
                            response?.body().toString(),
                            OtherVideoBean::class.java
                        )
                        // The strip is filled first, and then the current category's first page is
                        // requested; titleIndex is 0 on first load.
                        titleAdapter.setDatas(otherList!!.data)
                        titleAdapter.setSelectedPosition(titleIndex)
                        loadVideoList(otherList!!.data[titleIndex])
                    } else {
                        AppUtils.showToast(this@OtherActivity,"数据获取失败")
                    }
                }
            })
    }
    override fun onResume() {
        super.onResume()

        // Read on every resume, so login or payment done in another screen takes effect on return.
        phone=PreferenceUtils.getPreference(this,"phone","")
        apiKey=PreferenceUtils.getPreference(this,"apikey","")


        apiAccount=PreferenceUtils.getPreference(this,"apiaccount","")
        loggedIn=PreferenceUtils.getPreference(this,"isLogin",false)
        vipType= PreferenceUtils.getPreference(this,"viptype",0)
    }
    fun initViews(titleColor: String,topColor: String,text: String) {
        findViewById<LinearLayout>(R.id.ll_top).setBackgroundColor(Color.parseColor(topColor))
        findViewById<TextView>(R.id.tv_title).setText(text)

        findViewById<LinearLayout>(R.id.iv_back_other).setOnClickListener {
            finish()
        }

        // The history screen receives the top bar color under the "color" key.
        findViewById<TextView>(R.id.tv_history).setOnClickListener {
            val intent = Intent(this, OtherHistoryActivity::class.java)
            intent.putExtra("color", topColor)
            startActivity(intent)
        }

        // The title strip starts empty and is filled by loadOtherData.
        titleAdapter= TitleAdapter(ArrayList(),this,titleColor)
        findViewById<RecyclerView>(R.id.rl_titlelist).layoutManager=LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        findViewById<RecyclerView>(R.id.rl_titlelist).adapter=titleAdapter

        videoAdapter= VideoAdapter(ArrayList(),this)
        findViewById<RecyclerView>(R.id.rl_videolist).layoutManager=GridLayoutManager(this,4)
        findViewById<RecyclerView>(R.id.rl_videolist).adapter=videoAdapter

        titleAdapter.setOnItemClickListener(this)
        videoAdapter.onItemClickListener = this

        // Pull-to-refresh is off; the only paging gesture is load-more.
        findViewById<SmartRefreshLayout>(R.id.sr_refresh_other).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.sr_refresh_other).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page is advanced before the request, so loadVideoList asks for the next page
                // and appends to videoData.
                page++
                loadVideoList(otherList!!.data[titleIndex])
                // Closes the footer after 2000 ms as a success without flagging that there is no
                // more data, whatever the request returns.
                it.finishLoadMore(2000, true, false)
            }
        })
    }
    /**
     * position indexes videoData. Position 0 opens for everyone. Logged-in users with vipType 0
     * get the VIP dialog for any other position. Logged-out users get a login prompt instead.
     * History is recorded only for logged-in plays.
     */
    override fun onItemClick(position: Int) {
        if (loggedIn){
        // Example: logged in with vipType 0, position 2 opens the VIP dialog, while any non-zero
        // vipType plays it.
        if (position>0&&vipType==0){
            val dialog= Dialog(this,R.style.tipDialog)
            dialog.setContentView(R.layout.dialog_getvip)

            val iv_close=dialog.findViewById<View>(R.id.iv_close) as ImageView
            val tv_getvip=dialog.findViewById<View>(R.id.tv_getvip) as TextView

            // The close icon only dismisses the dialog; the VIP button hands the dialog to
            // PayNavListener.
            iv_close.setOnClickListener(DialogDismissListener(dialog))

            tv_getvip.setOnClickListener(PayNavListener(this,dialog))


            dialog.show()
        }else {
            val intent = Intent(this, OtherPlayActivity::class.java)
            // The play screen receives the video item's id as a string under "classid".
            intent.putExtra("classid", videoData[position].id.toString())
            startActivity(intent)
            // History is posted after the play screen is started.
            addHistory(position)
        }
        }else{
            if (position==0){
                val intent = Intent(this, OtherPlayActivity::class.java)
                intent.putExtra("classid", videoData[position].id.toString())
                startActivity(intent)
            }else{
                val dialog= Dialog(this,R.style.tipDialog)
                dialog.setContentView(R.layout.dialog_tip)
                val tv_cancel=dialog.findViewById<View>(R.id.tv_cancel) as TextView

                val tv_sure=dialog.findViewById<View>(R.id.tv_sure) as TextView
                val tv_tip=dialog.findViewById<View>(R.id.tv_tip) as TextView

                tv_tip.setText("请先登录")

                tv_cancel.setOnClickListener(DialogDismissListener(dialog))
                // The confirm button goes through LoginNavListener, and cancel only dismisses.
                tv_sure.setOnClickListener(LoginNavListener(this,dialog))
                dialog.show()
            }
        }
    }
    fun loadVideoList(data: Data){

        // Time is taken in whole seconds since the epoch and used both in the signature and as the
        // "time" parameter.
        val time=(System.currentTimeMillis()/1000).toInt()

        // A sorted map fixes the concatenation order by key: jgcode, mid, page, tid, then zxtype
        // when present.
        val params= sortedMapOf<String, String>()
        params["jgcode"] = AppUtils.base64Decode(phone)

        params["mid"]=data.mid
        params["tid"]=data.tid
        params["page"]=page.toString()
        // zxtype is added for tid "3" only, which matches the extra query parameter in the first
        // branch below.
        if (data.tid.equals("3")){
            params["zxtype"]=data.zxtype
        }


        // Example: values "A", "5", "1", "3", "2" give "A5132", to which the time and apiKey are
        // appended before MD5.
        var paramsStr=""
        for (value in params.values){
            paramsStr+=value
        }
        val sign=AppUtils.md5(paramsStr+time.toString()+apiKey)



        // The two branches send identical requests except that this one adds zxtype.
        if (data.tid.equals("3")){
            OkGo.get<String>(ApiUrls.videoListUrl)
                .tag(this)
                .cacheKey("geotherdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type","get_videolist")
                .params("time",time)
                .params("sign",sign)
                .params("Account",apiAccount)
                .params("jgcode",phone)
                .params("mid",data.mid)
                .params("tid",data.tid)
                .params("page",page)
                .params("zxtype",data.zxtype)
                .execute(object: StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        val videoListBean=gson.fromJson(response?.body().toString(),VideoListDataBean::class.java)
                        // Code 9 is the success case: new results are appended and the adapter
                        // receives the whole accumulated list.
                        if (videoListBean.code==9){
                            videoData.addAll(videoListBean.result)
                            videoAdapter.updateVideos(videoData)

                            findViewById<EmptyLayout>(R.id.el_state_other).showContent()
                        }else{
                            // A failure on a later page leaves the loaded items and the current
                            // state view untouched.
                            if (page==1){
                                findViewById<EmptyLayout>(R.id.el_state_other).showEmpty()
                            }
                        }
                    }

                })
        }else{
            OkGo.get<String>(ApiUrls.videoListUrl)
                .tag(this)
                .cacheKey("geotherdata")
                .cacheMode(CacheMode.NO_CACHE)
                .params("service_type","get_videolist")
                .params("time",time)
                .params("sign",sign)
                .params("Account",apiAccount)
                .params("jgcode",phone)
                .params("mid",data.mid)
                .params("tid",data.tid)
                .params("page",page)
                .execute(object: StringCallback(){
                    override fun onSuccess(response: Response<String>?) {
                        val videoListBean=gson.fromJson(response?.body().toString(),VideoListDataBean::class.java)
                        // Handled the same way as in the tid "3" branch: append on code 9, and
                        // show empty only when page 1 fails.
                        if (videoListBean.code==9){
                            videoData.addAll(videoListBean.result)
                            videoAdapter.updateVideos(videoData)

                            findViewById<EmptyLayout>(R.id.el_state_other).showContent()
                        }else{
                            if (page==1){
                                findViewById<EmptyLayout>(R.id.el_state_other).showEmpty()
                            }
                        }
                    }

                })
        }

    }
    /**
     * Switching category discards loaded videos and restarts from page 1, so positions never mix
     * two categories.
     */
    override fun onTitleClick(position: Int) {
        page=1
        videoData.clear()
        videoAdapter.updateVideos(videoData)
        titleIndex=position
        titleAdapter.setSelectedPosition(position)
        // Loading stays visible until the response switches the view to content or empty.
        findViewById<EmptyLayout>(R.id.el_state_other).showLoading()
        loadVideoList(otherList!!.data[position])
    }

    /**
     * Builds a history record from the clicked video and the selected category and posts it as a
     * JSON string.
     */
    fun addHistory(position: Int){
        val data=JSONObject()
        data.put("phone",phone)
        data.put("bookid",videoData[position].id)
        data.put("bookname",otherList!!.data[titleIndex].name)
        data.put("bookimg",otherList!!.data[titleIndex].v_img)
        data.put("tid",otherList!!.data[titleIndex].tid)
        data.put("zxtype",otherList!!.data[titleIndex].zxtype)
        // classid is always 0 here; the video's own id goes into bookid.
        data.put("classid",0)
        data.put("classname",videoData[position].name)
        data.put("classimg",videoData[position].img)
        // Both totals come from the loaded list, not the server total. Example: position 3 with 12
        // items loaded gives totalclass 12 and position 0.25.
        data.put("totalclass",videoData.size)
        data.put("position",position.toFloat()/videoData.size)

        // Sent as a GET with the JSON under para_serial and encryption set to true;
        // HistoryCallback ignores the reply.
        OkGo.get<String>(ApiUrls.learnCollectionUrl)
            .tag(this)
            .cacheKey("addhistory")
            .cacheMode(CacheMode.NO_CACHE)
            .params("service_type","updateuser_learnhistory_mid")
            .params("para_serial",data.toString())
            .params("encryption",true)
            .execute(HistoryCallback())
    }
}
