/*
 * Immutable record of an id, a name, a parent_id and an is_last integer.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class ClassResult(
    val id: Int,
    val is_last: Int,
    val name: String,
    val parent_id: Int
)
