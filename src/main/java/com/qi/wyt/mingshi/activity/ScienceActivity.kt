/*
 * Science menu: each of four images opens OtherActivity for one category, passing its type code,
 * title text and two fixed colors. The back image finishes the screen.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.qi.minshi.R
import com.qi.wyt.mingshi.base.BaseActivity
import kotlinx.android.synthetic.main.activity_science.*

class ScienceActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_science)
        // The activity itself receives all five clicks in onClick.
        bindListeners()
    }

    //打开视频类别
    fun openCategory(type: String, text: String) {
        val videoIntent = Intent(this, OtherActivity::class.java)
        videoIntent.putExtra("type", type)
        videoIntent.putExtra("text", text)
        // All four categories send these same two colors; only type and text differ between them.
        videoIntent.putExtra("titleColor", "#f6ff00")
        videoIntent.putExtra("topColor", "#f07ace")
        startActivity(videoIntent)
    }

    fun bindListeners() {
        iv_kxsm.setOnClickListener(this)
        iv_kxdq.setOnClickListener(this)
        iv_kxwt.setOnClickListener(this)
        iv_kxgdr.setOnClickListener(this)
        iv_back_science.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id falls through without any action.
        when (view?.id) {
            R.id.iv_kxwt ->
                openCategory("gl_kexue_1", "科学之物体")
            R.id.iv_kxsm ->
                openCategory("gl_kexue_2", "科学之生命")
            R.id.iv_kxdq ->
                openCategory("gl_kexue_3", "科学之地球")
            R.id.iv_kxgdr ->
                openCategory("gl_kexue_4", "科学之光电热")
            R.id.iv_back_science ->
                finish()
        }
    }
}
