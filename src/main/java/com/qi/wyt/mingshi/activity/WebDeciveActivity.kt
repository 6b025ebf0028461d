/*
 * Shows the server's device page in a WebView with JavaScript and DOM storage turned on. The back
 * key steps through the WebView's history first and closes the activity only when there is no page
 * left to return to.
 */
package com.qi.wyt.mingshi.activity

import android.app.Activity
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.qi.minshi.R
import kotlinx.android.synthetic.main.activity_webpay.*

class WebDeciveActivity: Activity() {

    override fun onBackPressed() {
        if (mwebview.canGoBack()) { mwebview.goBack() }else{ super.onBackPressed()}
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webpay)
        /**
         * 获取web内容
         */
        mwebview.settings.javaScriptEnabled = true
        mwebview.settings.domStorageEnabled = true
        mwebview.settings.setSupportZoom(true)
        mwebview.settings.layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // A plain WebViewClient keeps links that the user follows inside this WebView instead of
        // passing them to an outside browser.
        mwebview.webViewClient= WebViewClient()
        mwebview.loadUrl("https://app-server.example/manager/learning/moreDevice.html")
    }
}
