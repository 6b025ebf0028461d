/*
 * Shows the user's membership screen and keeps it current from two server calls. onCreate and
 * every onResume fetch user info through OkGo, tagged with this activity. A successful reply goes
 * to applyUserInfo, which stores the API credentials and VIP type in preferences, shows the
 * remaining time and a badge, and wires the click handlers. onResume also fetches the bound WeChat
 * users through HttpRequest and caches them. onDestroy cancels the OkGo requests still pending
 * under this activity's tag.
 */
package com.qi.wyt.mingshi.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.util.ApiUrls
import app.util.AppUtils
import app.util.DialogDismissListener
import app.util.LogoutClickListener
import app.util.PreferenceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qi.minshi.R
import com.qi.wyt.wechatvideo.activity.WechatActivity
import com.qi.wyt.wechatvideo.bean.TXFriendInfo
import com.qi.wyt.wechatvideo.net.HttpRequest
import com.qi.wyt.wechatvideo.util.FileUtils
import com.qi.wyt.wechatvideo.util.PrefsUtils
import com.qi.wyt.wechatvideo.util.SystemUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_vip.*
import xda.sanhe.ufriend.mvp.model.bean.UserInfoBean

class VipActivity : Activity() {

    /**
     * Read once in onCreate, so a login or logout made elsewhere shows only after the activity is
     * recreated.
     */
    private var isLoggedIn: Boolean = false
    private val gson = Gson()
    /**
     * Must match the viptime strings that applyUserInfo parses, because SimpleDateFormat.parse
     * throws on text it cannot match.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Taken once in onCreate, so the remaining time is measured from that moment, not from the
     * latest resume.
     */
    lateinit var currentDate: Date
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        currentDate = Date(System.currentTimeMillis())
        isLoggedIn = PreferenceUtils.getPreference(this, "isLogin", false)
        // onResume also calls this, so the first display sends two user-info requests.
        requestUserInfo()
        iv_back_vip.setOnClickListener {
            finish()
        }
        iv_getvip.setOnClickListener {
            startActivity(Intent(this, WebPayActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        requestUserInfo()
        requestWeChatBinders()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the OkGo call in requestUserInfo carries this tag, so the HttpRequest call in
        // requestWeChatBinders is not cancelled here.
        OkGo.getInstance().cancelTag(this)
    }

    private fun requestWeChatBinders() {
        val mapParams = HashMap<String, Any>()
        mapParams["service_type"] = "getgzhOpenID"
        val deviceSerial = SystemUtils.getDeviceSerial()
        mapParams["sn"] = deviceSerial
        HttpRequest.sendRequest(null, "request_wechatvideocall", mapParams, object : HttpRequest.ResponseCallback<String> {

            override fun onResponse(result: String) {
                SystemUtils.log(result)
                // The raw reply is cached in preferences and a file before parsing, so both caches
                // change even when the list turns out empty.
                PrefsUtils.putString("WeChatBinderUser", result)
                FileUtils.writeString(result, SystemUtils.hiddenDir + "/locallistWeChatBinder.json")
                val jsonArray = Gson().fromJson<List<TXFriendInfo>>(result, FriendListToken().type)
                // This only ever hides the iv_jzgk entry and never shows it again, so one
                // non-empty reply hides it for the activity's lifetime.
                if (jsonArray != null && jsonArray.size > 0) {
                    iv_jzgk.visibility = View.GONE
                }
            }

            // Failures are ignored, leaving the caches and iv_jzgk as they were.
            override fun onError(vararg message: String) {

            }
        })

    }

    fun requestUserInfo() {
        OkGo.get<String>(ApiUrls.userInfoUrl).tag(this).cacheKey("getcode")
                .cacheMode(CacheMode.NO_CACHE)
                .params("phone", PreferenceUtils.getPreference(this, "phone", "").toString())
                .params("service_type", "user_info")
                .params("encryption", true)
                .execute(object : StringCallback() {

                    override fun onError(response: Response<String>) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: Response<String>?) {

                        // Replies of 10 characters or fewer are dropped; a null body becomes the
                        // string "null" (4 characters), so it is skipped too.
                        if (response?.body().toString().length > 10) {
                            applyUserInfo(response?.body().toString())
                        }

                    }

                })
    }

    /**
     * Only the first vip entry is read, and the API key and account are stored whether or not the
     * user is currently a member.
     */
    fun applyUserInfo(json: String) {
        val userInfoBean = gson.fromJson(json, UserInfoBean::class.java)
        PreferenceUtils.putPreference(this, "apikey", userInfoBean.vip.get(0).apikey)
        PreferenceUtils.putPreference(this, "apiaccount", userInfoBean.vip.get(0).apiaccount)
        // A null viptime marks a non-member, so the VIP type and badge are left unchanged in that
        // case.
        if (userInfoBean.vip.get(0).viptime != null) {
            PreferenceUtils.putPreference(this, "viptype", userInfoBean.vip.get(0).viptype)
            tv_vipday.text = "会员剩余" + AppUtils.formatDuration(dateFormat.parse(userInfoBean.vip.get(0).viptime), currentDate)
            // Types 4, 12 and 13 show the year badge and 7 the season badge; 6, 8, 11 and any
            // other value fall to the month badge.
            when (userInfoBean.vip.get(0).viptype) {
                4 -> iv_vip.setBackgroundResource(R.drawable.img_vip_year)
                12 -> iv_vip.setBackgroundResource(R.drawable.img_vip_year)
                13 -> iv_vip.setBackgroundResource(R.drawable.img_vip_year)
                6 -> iv_vip.setBackgroundResource(R.drawable.img_vip_month)
                8 ->  iv_vip.setBackgroundResource(R.drawable.img_vip_month)
                11 ->  iv_vip.setBackgroundResource(R.drawable.img_vip_month)
                7 ->  iv_vip.setBackgroundResource(R.drawable.img_vip_season)
                else -> {
                    iv_vip.setBackgroundResource(R.drawable.img_vip_month)
                }
            }
        } else {
            tv_vipday.text = "还不是会员哦，请兑换VIP"
        }
        if (isLoggedIn) {
            tv_exit.visibility = View.VISIBLE
            // The listener is set again on each successful reply, which replaces the earlier one
            // rather than stacking handlers.
            tv_exit.setOnClickListener {
                // Logout confirmation dialog
                val dialog = Dialog(this, R.style.tipDialog)
                dialog.setContentView(R.layout.dialog_tip)
                val cancelView = dialog.findViewById<View>(R.id.tv_cancel) as TextView
                val sureView = dialog.findViewById<View>(R.id.tv_sure) as TextView
                (dialog.findViewById<View>(R.id.tv_tip) as TextView).text = "确定要退出登录吗？"
                cancelView.setOnClickListener(DialogDismissListener(dialog))
                sureView.setOnClickListener(LogoutClickListener(this, dialog))
                dialog.show()
            }
        }
        // These handlers are attached only inside applyUserInfo, so until a user-info reply of
        // more than 10 characters arrives, tapping these views does nothing.
        iv_dsb.setOnClickListener {
            startActivity(Intent(this,WebDeciveActivity::class.java))
        }

        iv_jzgk.setOnClickListener {
            startActivity(Intent(this,WechatActivity::class.java))
        }

    }

    internal inner class FriendListToken : TypeToken<List<TXFriendInfo>>()
}
