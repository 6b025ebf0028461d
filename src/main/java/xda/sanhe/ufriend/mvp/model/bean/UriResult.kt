/*
 * Immutable record of six String values and one Int, compared by value.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class UriResult(
    val biaozhun: String,
    val chaoqing: String,
    val gaoqing: String,
    val img: String,
    val logo_position: Int,
    val name: String,
    val url: String
)
