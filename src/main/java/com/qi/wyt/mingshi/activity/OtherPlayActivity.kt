/*
 * Fetches a signed play address for one video id and plays it fullscreen. onCreate registers the
 * activity with ActivityStack, reads the phone, api key and account from preferences, and passes
 * the "classid" extra to loadVideoUrl. A response with code 9 goes on to playVideo, and any other
 * code shows a toast. Playback is released in onPause.
 */
package com.qi.wyt.mingshi.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import app.util.ActivityStack
import app.util.ApiUrls
import app.util.AppUtils
import app.util.PreferenceUtils
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qi.minshi.R
import com.qi.wyt.mingshi.vedioplayer.JZMediaExo
import kotlinx.android.synthetic.main.activity_otherplay.*
import me.jessyan.autosize.internal.CustomAdapt
import xda.sanhe.ufriend.mvp.model.bean.UriResult
import xda.sanhe.ufriend.mvp.model.bean.VideoUriDataBean
import java.util.LinkedHashMap
import java.util.TreeMap

//播放其他视频
class OtherPlayActivity : Activity(), CustomAdapt {
    lateinit var gson: Gson
    /**
     * Holds the last parsed response; it is set only in onSuccess.
     */
    var videoData: VideoUriDataBean?=null
    private  var phone=""
    private  var apiKey=""
    private  var apiAccount=""

    override fun onBackPressed() {
        // ActivityStack.finishAll runs before the default back handling finishes this activity.
        ActivityStack.finishAll()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.push(this)
        setContentView(R.layout.activity_otherplay)
        phone = PreferenceUtils.getPreference(this, "phone", "")
        apiKey = PreferenceUtils.getPreference(this, "apikey", "")
        apiAccount = PreferenceUtils.getPreference(this, "apiaccount", "")
        gson=Gson()
        val classid=getIntent().getStringExtra("classid")
        loadVideoUrl(classid)
    }
    override fun onPause() {
        super.onPause()
        // Releases any playing video whenever the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }
    //获取播放地址

    fun loadVideoUrl(classid: String) {
        val time = (System.currentTimeMillis() / 1000).toInt()
        // A TreeMap yields its values in key order, "id" before "jgcode", so content is the id
        // followed by the decoded phone.
        val map = TreeMap<String, String>()
        map.put("jgcode", AppUtils.base64Decode(phone))
        map.put("id",  classid)
        var content = ""
        for (value in map.values) {
            content += value
        }
        // For example, id "12", decoded phone "ab", time 1000 and key "k" sign md5("12ab1000k").
        // The same time and the raw, undecoded phone are sent as parameters.
        val sign = AppUtils.md5(content + time.toString()+apiKey)
        OkGo.get<String>(ApiUrls.videoDataUrl)     // 请求方式和请求url
                .tag(this)                       // 请求的 tag, 主要用于取消对应的请求
                .cacheKey("getplaydata")             // 设置当前请求的缓存key,建议每个不同功能的请求设置一个
                .cacheMode(CacheMode.NO_CACHE)    // 缓存模式
                .params("service_type", "get_videourl")
                .params("time", time)
                .params("sign", sign)
                .params("Account",apiAccount)
                .params("jgcode",  phone)
                .params("id",classid)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        videoData=gson.fromJson(response?.body().toString(),VideoUriDataBean::class.java)
                        // Only code 9 starts playback; every other code ends with the failure
                        // toast.
                        if(videoData!!.code == 9){
                            playVideo(videoData!!.result)
                        }else{
                            Toast.makeText(this@OtherPlayActivity,"数据获取失败",Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    //播放视频
    fun playVideo(data: UriResult) {
        val linkhashmap = LinkedHashMap<String, String>()
        // LinkedHashMap keeps insertion order, so index 0 below selects the "标准" url and "高清" is
        // the second entry.
        linkhashmap.put("标准", data.biaozhun)
        linkhashmap.put("高清", data.gaoqing)
        val jzDataSource = JZDataSource(linkhashmap, data.name)
        jzDataSource.currentUrlIndex = 0
        mjz_play.setUp(jzDataSource, Jzvd.SCREEN_FULLSCREEN, JZMediaExo::class.java)
        mjz_play.startVideo()
    }
    override fun getSizeInDp(): Float {
        // Since isBaseOnWidth is true, AndroidAutoSize lays this activity out as if the screen
        // were 800 dp wide.
        return 800f

    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

}
