/*
 * Adds one extra child, a centred column of image and text, after the layout's own children are
 * inflated. It then switches visibility so that either that column alone shows or all the other
 * children do.
 */
package com.qi.wyt.mingshi.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import com.qi.minshi.R

/**
 * Wraps a list and shows either it (content) or a state: loading, error or empty, each as an image
 * and a word.
 */
class EmptyLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val stateImage = ImageView(context)
    private val stateText = TextView(context)
    private val stateView = LinearLayout(context)

    init {
        stateView.orientation = LinearLayout.VERTICAL
        stateView.gravity = Gravity.CENTER
        stateView.visibility = View.GONE
        stateView.addView(stateImage)
        stateView.addView(stateText)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Added only here, after inflation, so it comes last and draws above the content; a layout
        // not inflated from XML never gets it.
        addView(stateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showLoading() = showState(R.drawable.state_loading, "加载中...")

    fun showError() = showState(R.drawable.state_error, "加载失败")

    fun showEmpty() = showState(R.drawable.state_empty, "暂无数据")

    fun showContent() = showOnly(null)

    private fun showState(image: Int, text: String) {
        stateImage.setImageResource(image)
        stateText.text = text
        showOnly(stateView)
    }

    /** Shows the state view, or the content when state is null. */
    private fun showOnly(state: View?) {
        for (i in 0 until childCount) {
            val child = this[i]
            // A child is visible exactly when "is the state view" matches "a state was given":
            // showLoading makes the column visible and hides the content, and showContent does the
            // reverse.
            child.visibility = if ((child == stateView) == (state != null)) View.VISIBLE else View.GONE
        }
    }
}
