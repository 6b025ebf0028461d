/*
 * Pairs an integer code with one Result, which holds a count and a list.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class BookDataBean(
    val code: Int,
    val result: Result
)
