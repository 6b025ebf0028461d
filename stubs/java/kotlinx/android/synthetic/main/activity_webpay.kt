// Stands in for the views the retired Kotlin Android Extensions plugin generated for layout activity_webpay.
package kotlinx.android.synthetic.main.activity_webpay

import android.app.Activity
import android.webkit.WebView
import com.qi.minshi.R

val Activity.mwebview: WebView get() = findViewById(R.id.mwebview)!!
