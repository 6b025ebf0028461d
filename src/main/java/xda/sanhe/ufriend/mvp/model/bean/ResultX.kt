/*
 * Immutable record of fourteen non-null Int and String values; as a data class it compares by
 * value and supports copy.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class ResultX(
    val banben: Int,
    val count: Int,
    val cover_img: String,
    val icon: String,
    val id: Int,
    val info: String,
    val last_count: Int,
    val name: String,
    val nianfen: Int,
    val nianji: Int,
    val shu_img: String,
    val xueduan: Int,
    val xueke: Int,
    val xueqi: Int
)
