/*
 * Types redemption codes into the exchange screen one after another and waits for the toast each
 * should give. The inputs cover a too-short code, an empty one, two codes the stub server knows
 * (unused and used), and one it does not.
 */
package com.qi.wyt.mingshi.activity

import android.widget.EditText
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.junit.Test
import org.robolectric.Robolectric

class ExchangeActivityTest : AppTest() {
    /** Only 12 characters are queried; known codes give their used or unused message, others are not found. */
    @Test
    fun codesGiveTheirMessages() {
        val activity = Robolectric.buildActivity(ExchangeActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_excode)
        val query = activity.findViewById<android.view.View>(R.id.tv_query)
        for ((code, message) in listOf("SHORT" to "请输入兑换码", "HALF20200001" to "小学全科半年未使用",
                "" to "请输入兑换码", "YEAR20200002" to "小学全科全年已使用", "NONE20209999" to "查询不到此兑换码")) {
            input.setText(code)
            query.performClick()
            // Each message differs from the one before it, so the latest toast cannot be left over
            // from the previous code, even for the repeated empty-input message.
            waitForToast(message)
        }
    }
}
