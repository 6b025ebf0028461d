/*
 * Pairs an integer Count with a read-only list of ResultX values.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class Result(
    val Count: Int,
    val Result: List<ResultX>
)
