/*
 * Checks a 12-character exchange code against the server and reports in a toast which product it
 * belongs to and whether it has been used. Tapping the query view checks the length of the entered
 * text, and then queryExchangeCode sends the code and parses the reply into NumStateBean. The
 * reply's type picks the product, for example "3" for half a year of all primary subjects and "12"
 * for a year of all subjects at every stage. isused picks the wording: "2" means used and "1"
 * means unused. Unknown types show a not-found message, while a known type with any other isused
 * value shows nothing.
 */
package com.qi.wyt.mingshi.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.google.gson.Gson
import com.qi.minshi.R
import com.qi.wyt.mingshi.bean.NumStateBean
import kotlinx.android.synthetic.main.activity_exchange.*

class ExchangeActivity : Activity(), View.OnClickListener {
    // Kept as a field here because this class extends plain Activity, not BaseActivity as the
    // other screens do.
    var gson: Gson = Gson()

    // Must run after setContentView, since it looks the query view up by id.
    fun bindListeners() {
        findViewById<TextView>(R.id.tv_query).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_query -> {
                // The length must be exactly 12. Input of 11 or 13 characters shows the "please
                // enter the exchange code" toast and sends no request.
                if (et_excode.text.length == 12) queryExchangeCode(
                    et_excode.getText().toString()
                ) else Toast.makeText(this@ExchangeActivity, "请输入兑换码", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_exchange)
        bindListeners()
    }

    fun queryExchangeCode(code: String) {
        // The code travels inside para_serial as a key=value pair; for code ABCDEFGHIJKL the
        // parameter is "number=ABCDEFGHIJKL". Only onSuccess is overridden.
        OkGo.get<String>("https://api.example/VideoWeb/service/request_lazymingshirecharge")
            .tag(this)
            .cacheKey("querycode")
            .cacheMode(CacheMode.NO_CACHE)
            .params("service_type", "user_checknum")
            .params("para_serial", "number=$code")
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    var result = gson.fromJson<NumStateBean>(
                        response?.body().toString(),
                        NumStateBean::class.java
                    )
                    // Types that are not listed, such as "6", "9" or "10", fall through to the
                    // else branch and its "exchange code not found" toast.
                    when (result.type) {
                        "3" -> {
                            // Type "3" is the half-year all-subject primary package.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科半年已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科半年未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "4" -> {
                            // Type "4" is the full-year all-subject primary package.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科全年已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科全年未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "5" -> {
                            // Type "5" is a 100-unit primary voucher.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学100代金券已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学100代金券未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "7" -> {
                            // Type "7" is the three-month all-subject primary package.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科3个月已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科3个月未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "8" -> {
                            // Type "8" is the 30-day all-subject primary package.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科30天已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "小学全科30天未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "11" -> {
                            // Type "11" is the 30-day package covering all subjects at every
                            // stage.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "全学段全科30天已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "全学段全科30天未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        "12" -> {
                            // Type "12" is the one-year package covering all subjects at every
                            // stage.
                            when (result.isused) {
                                "2" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "全学段全科一年已使用",
                                    Toast.LENGTH_LONG
                                ).show()
                                "1" -> Toast.makeText(
                                    this@ExchangeActivity,
                                    "全学段全科一年未使用",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        else -> Toast.makeText(
                            this@ExchangeActivity,
                            "查询不到此兑换码",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            })
    }
}
