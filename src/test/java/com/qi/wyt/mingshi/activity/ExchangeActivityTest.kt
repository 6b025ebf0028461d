package com.qi.wyt.mingshi.activity

import android.widget.EditText
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Test
import org.robolectric.Robolectric

class ExchangeActivityTest : AppTest() {
    @Test
    fun codesGiveTheirMessages() {
        val activity = Robolectric.buildActivity(ExchangeActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_excode)
        val query = activity.findViewById<android.view.View>(R.id.tv_query)
        input.setText("SHORT")
        query.performClick()
        waitForToast("请输入兑换码")
        input.setText("HALF20200001")
        query.performClick()
        waitForToast("小学全科半年未使用")
    }
}
