/*
 * Pairs an Int code with a UriResult; both are required, non-null and compared by equals.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class VideoUriDataBean(val code: Int, val result: UriResult) {}
