/*
 * Builds learning history by opening PlayActivity the way a history tap would, then checks
 * HistoryActivity's two lists, lessons and books. play polls the server's history endpoint until
 * the lesson's entry appears, so the asynchronous recording has finished before the next step.
 * texts reads every row of a list. The test then taps entries, and finally opens the lesson's
 * intent to check the player receives that lesson's stream.
 */
package com.qi.wyt.mingshi.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiUrls
import app.util.AppUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import com.qi.wyt.mingshi.vedioplayer.MyJZvdStd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.net.URL

class HistoryActivityTest : AppTest() {
    /** Plays the lesson as a tap in the history does, and waits until the server has its entry. */
    private fun play(bookId: Int, book: String, lesson: Int) {
        Robolectric.buildActivity(PlayActivity::class.java, Intent(RuntimeEnvironment.getApplication(), PlayActivity::class.java)
            .putExtra("bookid", bookId).putExtra("classposition", lesson).putExtra("bookname", book)
            .putExtra("bookimg", "https://api.example/img/book_${bookId}_shu.png")).setup()
        // classposition counts from 0, while the history text counts from 1. Lesson 2 of book 101
        // therefore appears as 第3课.
        waitFor("$book lesson ${lesson + 1} learned") {
            // The server's history is queried directly with the same encoded user id that
            // BookActivityTest uses.
            URL(ApiUrls.learnCollectionUrl + "?service_type=getuser_history&phone=" +
                    AppUtils.base64Encode("005e2d377188e6460b00e809b7546913")).readText().contains("$book 第${lesson + 1}课")
        }
    }

    private fun texts(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item_text).text.toString() }

    /** Job 9: lessons played in two books are listed with their covers, newest first; a tap on either opens that lesson. */
    @Test
    fun historyListsOpenTheirLesson() {
        play(101, "语文一年级上册", 2)
        play(112, "英语三年级上册", 1)
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val classes = activity.findViewById<RecyclerView>(R.id.rl_classlist)
        val books = activity.findViewById<RecyclerView>(R.id.rl_booklist_history)
        // Both lists load asynchronously, so the test waits until each has two rows.
        waitFor { classes.childCount == 2 && books.childCount == 2 }
        // Book 112 was played after 101, so newest first puts the English entries at the top of
        // both lists.
        assertEquals(listOf("英语三年级上册 第2课", "语文一年级上册 第3课"), texts(classes))
        assertEquals(listOf("英语三年级上册", "语文一年级上册"), texts(books))

        // A book tap opens the lesson last played in that book, here classposition 1 of book 112.
        books.getChildAt(0).findViewById<View>(R.id.iv_item_img).performClick()
        val english = nextStarted(activity)!!
        assertEquals(listOf(112, 1, "英语三年级上册"), listOf(english.getIntExtra("bookid", 0),
            english.getIntExtra("classposition", 0), english.getStringExtra("bookname")))
        // Row 1 of the lesson list is the older Chinese entry, whose intent must keep
        // classposition 2 and the cover.
        classes.getChildAt(1).performClick()
        val chinese = nextStarted(activity)!!
        assertEquals(PlayActivity::class.java.name, chinese.component!!.className)
        assertEquals(listOf(101, 2, "语文一年级上册", "https://api.example/img/book_101_shu.png"),
            listOf(chinese.getIntExtra("bookid", 0), chinese.getIntExtra("classposition", 0),
                chinese.getStringExtra("bookname"), chinese.getStringExtra("bookimg")))
        val player = Robolectric.buildActivity(PlayActivity::class.java, chinese).setup().get()
            .findViewById<MyJZvdStd>(R.id.jz_play)
        // Waits until the replayed lesson's player holds the standard-quality URL the stub server
        // gives for that lesson.
        waitFor { player.jzDataSource?.urlsMap?.get("标准") == "https://api.example/video/1003_sd.mp4" }
    }
}
