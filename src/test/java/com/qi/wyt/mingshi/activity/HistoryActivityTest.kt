package com.qi.wyt.mingshi.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiUrls
import app.util.AppUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.mingshi.vedioplayer.MyJZvdStd
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.net.URL
import java.net.URLEncoder

class HistoryActivityTest : AppTest() {
    private fun learn(bookId: Int, book: String, lesson: Int) {
        val para = JSONObject().put("phone", AppUtils.base64Encode("005e2d377188e6460b00e809b7546913"))
            .put("bookid", bookId).put("bookname", book).put("bookimg", "https://api.example/img/book_${bookId}_shu.png")
            .put("tid", 1).put("zxtype", 0).put("classid", lesson).put("classname", "$book 第${lesson + 1}课")
            .put("classimg", "").put("totalclass", 5).put("position", lesson / 5f)
        URL(ApiUrls.learnCollectionUrl + "?service_type=updateuser_learnhistory_mid&para_serial=" +
                URLEncoder.encode(para.toString(), "UTF-8")).readText()
    }

    private fun texts(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item_text).text.toString() }

    /** Job 9: lessons and book covers from the learn history, newest first; a tap on either opens that lesson. */
    @Test
    fun historyListsOpenTheirLesson() {
        learn(101, "语文一年级上册", 2)
        learn(112, "英语三年级上册", 1)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val classes = activity.findViewById<RecyclerView>(R.id.rl_classlist)
        val books = activity.findViewById<RecyclerView>(R.id.rl_booklist_history)
        waitFor { classes.childCount == 2 && books.childCount == 2 }
        assertEquals(listOf("英语三年级上册 第2课", "语文一年级上册 第3课"), texts(classes))
        assertEquals(listOf("英语三年级上册", "语文一年级上册"), texts(books))

        books.getChildAt(0).findViewById<View>(R.id.iv_item_img).performClick()
        val english = nextStarted(activity)!!
        assertEquals(listOf(112, 1, "英语三年级上册"), listOf(english.getIntExtra("bookid", 0),
            english.getIntExtra("classposition", 0), english.getStringExtra("bookname")))
        classes.getChildAt(1).performClick()
        val chinese = nextStarted(activity)!!
        assertEquals(PlayActivity::class.java.name, chinese.component!!.className)
        assertEquals(listOf(101, 2, "语文一年级上册", "https://api.example/img/book_101_shu.png"),
            listOf(chinese.getIntExtra("bookid", 0), chinese.getIntExtra("classposition", 0),
                chinese.getStringExtra("bookname"), chinese.getStringExtra("bookimg")))
        val player = Robolectric.buildActivity(PlayActivity::class.java, chinese).setup().get()
            .findViewById<MyJZvdStd>(R.id.jz_play)
        waitFor { player.jzDataSource?.urlsMap?.get("标准") == "https://api.example/video/1003_sd.mp4" }
    }
}
