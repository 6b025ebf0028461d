/*
 * Opens the payment web page in a WebView with the same settings and back-key handling as the
 * device page. The query string carries the stored phone number and a channel value from the app's
 * manifest metadata, so the page knows the user and the channel.
 */
package com.qi.wyt.mingshi.activity

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebViewClient
import app.util.PreferenceUtils
import com.qi.minshi.R
import kotlinx.android.synthetic.main.activity_webpay.*

class WebPayActivity: Activity() {
    override fun onBackPressed() {
        if (mwebview.canGoBack()) {  mwebview.goBack() }else{ super.onBackPressed()}
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webpay)
        // The default is the empty string, so with no stored phone the URL carries an empty phone
        // value.
        val phone  = PreferenceUtils.getPreference(this, "phone", "")
        /**
         * 获取web内容
         */
        mwebview.settings.javaScriptEnabled = true
        mwebview.settings.domStorageEnabled = true
        mwebview.settings.setSupportZoom(true)
        mwebview.settings.layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        mwebview.webViewClient= WebViewClient()
        val packageManager = packageManager
        val applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // getApplicationInfo with GET_META_DATA exposes the manifest meta-data bundle; if that
        // bundle or the key is missing, msg becomes null.
        var msg = applicationInfo?.metaData?.getString("LAZY_CHANNEL_VALUE")
        // Both a missing and an empty channel value fall back to "lazy", so the kehu parameter
        // always has a value.
        if (msg == null || msg.equals("")) msg = "lazy" //渠道号，缺省为 lazy
        mwebview.loadUrl("https://app-server.example/manager/learning/app_pay.html?phone="+ phone+"&kehu="+msg)
    }
}
