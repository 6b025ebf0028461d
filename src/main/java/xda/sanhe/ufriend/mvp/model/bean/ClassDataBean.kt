/*
 * Pairs an integer code with a read-only list of Result values.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class ClassDataBean(
    val code: Int,
    val result: List<Result>
)
