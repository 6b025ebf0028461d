/*
 * Checks the book shelf screen against collections made directly on the stub server. collect calls
 * the collection endpoint itself with a JSON para, so the shelf's content is set up without going
 * through the UI. titles skips child 0, the add tile, and reads the title of each book row after
 * it. The tests tap rows and check the intents the screen starts, including after a pause and
 * resume that should reload the list.
 */
package com.qi.wyt.mingshi.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.ApiUrls
import app.util.AppUtils
import com.qi.minshi.AppTest
import com.qi.minshi.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import java.net.URL
import java.net.URLEncoder

class BookActivityTest : AppTest() {
    private fun collect(id: Int, name: String, on: Boolean = true) {
        // The phone value is the same encoded id HistoryActivityTest queries with, so both tests
        // act on the same stub user. collection true adds the book and false removes it.
        val para = JSONObject().put("phone", AppUtils.base64Encode("005e2d377188e6460b00e809b7546913"))
            .put("bookid", "$id").put("bookname", name).put("bookimg", "https://api.example/img/book_${id}_shu.png")
            .put("collection", on).put("tid", 1).put("zxtype", 0)
        // readText sends a blocking GET and ignores the answer, and an HTTP error throws and fails
        // the test. The para is URL-encoded so the JSON braces and Chinese names survive.
        URL(ApiUrls.learnCollectionUrl + "?service_type=updateuser_collection_mid&para_serial=" +
                URLEncoder.encode(para.toString(), "UTF-8")).readText()
    }

    private fun titles(list: RecyclerView) =
        (1 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_item_text).text.toString() }

    /** Job 6: the add tile, then the collected book; the tile opens the book picker, the book its lessons. */
    @Test
    fun addTileThenCollectedBooksOpenTheirScreens() {
        collect(112, "英语三年级上册")
        val activity = Robolectric.buildActivity(BookActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rl_booklist)
        // The list fills after an asynchronous load, so the test waits for it instead of reading
        // it once.
        waitFor { titles(list) == listOf("英语三年级上册") }
        list.getChildAt(0).findViewById<View>(R.id.iv_addbook).performClick()
        assertEquals(SelectBookActivity::class.java.name, nextStarted(activity)!!.component!!.className)
        list.getChildAt(1).findViewById<View>(R.id.iv_item_img).performClick()
        val play = nextStarted(activity)!!
        assertEquals(PlayActivity::class.java.name, play.component!!.className)
        assertEquals(112, play.getIntExtra("bookid", 0))
        assertEquals("英语三年级上册", play.getStringExtra("bookname"))
        assertEquals("https://api.example/img/book_112_shu.png", play.getStringExtra("bookimg"))
    }

    /** Coming back reloads the collection: still one add tile, the books as now collected, taps on the right book. */
    @Test
    fun returningReloadsTheCollection() {
        collect(101, "语文一年级上册")
        val controller = Robolectric.buildActivity(BookActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.rl_booklist)
        waitFor { titles(list) == listOf("语文一年级上册") }
        collect(110, "数学一年级上册")
        // Removing book 101 and adding 110 and 112 lets the reload prove both removal and
        // addition.
        collect(101, "语文一年级上册", false)
        collect(112, "英语三年级上册")
        // pause().resume() replays a return to the screen without recreating it, so the same list
        // view must show the new collection.
        controller.pause().resume()
        waitFor { titles(list) == listOf("数学一年级上册", "英语三年级上册") }
        assertNotNull(list.getChildAt(0).findViewById<View>(R.id.iv_addbook))
        // Position 2 is the second book after the tile, which must be 112 and not the removed 101.
        list.getChildAt(2).findViewById<View>(R.id.iv_item_img).performClick()
        assertEquals(112, nextStarted(controller.get())!!.getIntExtra("bookid", 0))
    }
}
