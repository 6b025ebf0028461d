/*
 * Runs a two-step phone login screen: the user asks for an SMS code for a phone number, then
 * submits that code to the user-info endpoint. requestVerifyCode saves the Base64-encoded phone in
 * preferences before sending it, and login reads that saved value back, so a code request must
 * come before a login. Each login attempt makes a fresh 32-character hex serial. On a "success"
 * result, that serial is stored as the token with an isLogin flag, and VipActivity opens. onClick
 * routes the four views bound in onCreate.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.ApiUrls
import app.util.PreferenceUtils
import app.util.SmsCodeTimer
import app.util.AppUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qi.minshi.R
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONObject
import java.security.SecureRandom

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Builds len characters, each drawn uniformly from the 16 uppercase hex digits with
     * SecureRandom; len 32 gives 128 random bits, and len 0 gives an empty string because 0..-1 is
     * an empty range.
     */
    private fun randomHexString(len: Int): String {
        val r = StringBuilder(len)
        val str =
            arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F")
        val random = SecureRandom()
        for (i in 0..len - 1) {
            r.append(str[random.nextInt(str.size)])
        }
        return r.toString()
    }

    fun login(code: String) {
        val url = ApiUrls.userInfoUrl
        // The same serial is sent as para_serial and is saved as the token only when the server
        // answers success, which ties the stored token to this request.
        val token = randomHexString(32)
        OkGo.get<String>(url).tag(this).cacheKey("login")
            .cacheMode(CacheMode.NO_CACHE)
            .params(
                "phone",
                PreferenceUtils.getPreference(this, "phone", "").toString()
            )
            .params("service_type", "user_login_app")
            .params("para_serial", token)
            .params("code", AppUtils.base64Encode(code))
            .params("kehu", "APP")
            .params("encryption", true)
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>?) {
                    super.onError(response)
                }

                override fun onSuccess(response: Response<String>?) {
                    // JSONObject throws on a body that is not a JSON object, and get throws when
                    // there is no result key, so neither toast is shown in those cases.
                    val jsonObject = JSONObject(response?.body().toString())
                    var judgeResult = jsonObject.get("result")
                    if (judgeResult != null && judgeResult == "success") {
                        startActivity(Intent(this@LoginActivity, VipActivity::class.java))
                        Toast.makeText(this@LoginActivity, "登陆成功!", Toast.LENGTH_SHORT).show()
                        PreferenceUtils.putPreference(this@LoginActivity, "isLogin", true)
                        PreferenceUtils.putPreference(this@LoginActivity, "token", token)
                        this@LoginActivity.finish()
                        return
                    }
                    Toast.makeText(this@LoginActivity, "登录失败,请重新登录!", Toast.LENGTH_SHORT).show()
                }

            })
    }

    fun requestVerifyCode() {
        PreferenceUtils.putPreference(
            this@LoginActivity, "phone",
            AppUtils.base64Encode(et_phone.text.toString())
        )
        var builder = OkGo.get<String>(ApiUrls.smsUrl)
            .tag(this)
            .cacheKey("getcode")
            .cacheMode(CacheMode.NO_CACHE)
        builder.params(
            "para_serial",
            AppUtils.base64Encode(et_phone.text.toString())
        ).execute(LoginCallback())
        // Starts a 60-second countdown on tv_getcode that ticks each second, begun as soon as the
        // request is queued whatever its outcome.
        val countDownTimer = SmsCodeTimer(tv_getcode, 1000 * 60, 1000)
        countDownTimer.start()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 隐藏状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_login)

        bindListeners()
    }

    fun bindListeners() {
        btn_login.setOnClickListener(this)
        tv_getcode.setOnClickListener(this)
        tv_decive.setOnClickListener(this)
        iv_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_getcode -> {
                // Only emptiness is checked, so any non-empty phone text triggers a code request.
                if (et_phone.length() > 0)
                    requestVerifyCode()
                else
                    Toast.makeText(this@LoginActivity, "手机号不能为空!", Toast.LENGTH_SHORT).show()
            }
            R.id.btn_login -> {
                if (et_code.length() > 0)
                    login(et_code.text.toString())
                else
                    Toast.makeText(this@LoginActivity, "验证码不能为空!", Toast.LENGTH_SHORT).show()
            }
            R.id.tv_decive -> {
                startActivity(Intent(this@LoginActivity, WebDeciveActivity::class.java))
            }
            R.id.iv_back -> {
                this@LoginActivity.finish()
            }
        }

    }

}
