/*
 * Pairs an Int code with a mutable ArrayList of VideoResult entries.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class VideoListDataBean(
    val code: Int,
    val result: ArrayList<VideoResult>
)
