/*
 * Base activity that goes fullscreen, fills in default login preferences on create, and requests
 * the user profile from the server on every resume. The request sends the stored phone value. A
 * successful body longer than 10 characters is parsed by Gson into UserInfoBean, and its first vip
 * entry overwrites the stored apikey, apiaccount and viptype. When the server's token differs from
 * the stored one, a dialog offers to log in again, and the stored credentials are reset to the
 * same defaults initDefaultPrefs writes.
 */
package com.qi.wyt.mingshi.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.util.ApiUrls
import app.util.DialogDismissListener
import app.util.LoginNavListener
import app.util.PreferenceUtils
import app.util.AppUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.google.gson.Gson
import com.qi.minshi.R
import xda.sanhe.ufriend.mvp.model.bean.UserInfoBean

open class BaseActivity:FragmentActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Runs before onResume, so fetchUserInfo finds the phone preference filled even on first
        // launch.
        initDefaultPrefs()

    }

    override fun onResume() {
        super.onResume()
        fetchUserInfo()
    }

    /**
     * Shared by parseUserInfo and created once per activity instance.
     */
    val gson= Gson()

    /**
     * 解析个人信息
     */
    fun parseUserInfo(json:String){
        val bean=gson.fromJson(json, UserInfoBean::class.java)
        PreferenceUtils.putPreference(this@BaseActivity,"apikey",bean.vip[0].apikey)
        PreferenceUtils.putPreference(this@BaseActivity,"apiaccount",bean.vip[0].apiaccount)
        // A missing viptime stores viptype 0, whatever viptype the server sent.
        if (bean.vip[0].viptime==null){
            PreferenceUtils.putPreference(this@BaseActivity,"viptype",0)
        }else{
            PreferenceUtils.putPreference(this@BaseActivity,"viptype",bean.vip[0].viptype)
        }
        // Defaults to an empty string, so an empty stored token still mismatches any token the
        // server returns.
        var token= PreferenceUtils.getPreference(this@BaseActivity,"token","")
        //判断是否在多台设备上登陆
        if (bean.info.size>0){
            // Reached only when the info list is non-empty, and only its first entry's token is
            // compared.
            if (token != bean.info[0].token) {
                val loginOutDialog= Dialog(this@BaseActivity, R.style.tipDialog)
                loginOutDialog.setContentView(R.layout.dialog_tip)
                val tvCancel = loginOutDialog.findViewById<View>(R.id.tv_cancel) as TextView
                val tvSure = loginOutDialog.findViewById<View>(R.id.tv_sure) as TextView
                (loginOutDialog.findViewById<View>(R.id.tv_tip) as TextView).text = "您的账号在另一台设备上登录，是否重新登录?"
                tvCancel.setOnClickListener(DialogDismissListener(loginOutDialog))
                tvSure.setOnClickListener(LoginNavListener(this@BaseActivity,loginOutDialog))
                loginOutDialog.show()

                // Credentials are reset right after the dialog is shown, without waiting for a
                // choice, so pressing cancel still leaves the user logged out.
                PreferenceUtils.putPreference(this,"apikey","YOUR_API_KEY")
                PreferenceUtils.putPreference(this,"apiaccount","YOUR_API_ACCOUNT")
                PreferenceUtils.putPreference(this,"phone",AppUtils.base64Encode("005e2d377188e6460b00e809b7546913"))
                PreferenceUtils.putPreference(this,"viptype",0)
                PreferenceUtils.putPreference(this,"isLogin",false)
                PreferenceUtils.putPreference(this,"token","")
            }
        }
    }

    /**
     * 初始化默认数据
     */
    fun initDefaultPrefs(){
        // Each key is written only when it is empty, so values saved by parseUserInfo survive a
        // restart.
        if (PreferenceUtils.getPreference(this,"phone","")==""){
            PreferenceUtils.putPreference(this,"phone", AppUtils.base64Encode("005e2d377188e6460b00e809b7546913"))
        }
        if (PreferenceUtils.getPreference(this,"apikey","")==""){
            PreferenceUtils.putPreference(this,"apikey","YOUR_API_KEY")
        }
        if (PreferenceUtils.getPreference(this,"apiaccount","")==""){
            PreferenceUtils.putPreference(this,"apiaccount","YOUR_API_ACCOUNT")
        }
    }
    /**
     * 获取个人资料
     */
    fun fetchUserInfo(){
        // NO_CACHE makes every resume go to the network instead of reusing a cached reply.
        OkGo.get<String>(ApiUrls.userInfoUrl).tag(this).cacheKey("getcode"). cacheMode(CacheMode.NO_CACHE)
            .params("phone",PreferenceUtils.getPreference(this,"phone","").toString())
            .params("service_type","user_info")
            .params("encryption",true)
            .execute(object : StringCallback() {

                override fun onSuccess(response: Response<String>?) {
                    // The reply can arrive after the activity is destroyed, and then the dialog
                    // and the preference writes are skipped.
                    if (isDestroyed) return
                    val str=response?.body()
                    // A null body becomes the string "null" (4 characters), so it falls into the
                    // failure toast, as does any body of 10 characters or fewer.
                    if (str.toString().length>10){
                        parseUserInfo(response?.body().toString())
                    }else{
                        AppUtils.showToast(this@BaseActivity, "数据获取失败")
                    }

                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }
            })
    }
}
