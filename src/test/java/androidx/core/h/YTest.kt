package androidx.core.h

import android.view.View
import android.widget.FrameLayout
import com.qi.minshi.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class YTest : AppTest() {
    /** group[i] gives the child, and out of range says which index and how many children there are. */
    @Test
    fun indexOutOfRangeThrows() {
        val context = RuntimeEnvironment.getApplication()
        val group = FrameLayout(context)
        val child = View(context)
        group.addView(child)
        assertSame(child, group[0])
        for (i in listOf(1, -1)) {
            val e = assertThrows(IndexOutOfBoundsException::class.java) { group[i] }
            assertEquals("Index: $i, Size: 1", e.message)
        }
    }
}
