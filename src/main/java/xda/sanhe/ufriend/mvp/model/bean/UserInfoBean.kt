/*
 * Bundles three read-only lists; the elements of cash are untyped Any values.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class UserInfoBean(
    val cash: List<Any>,
    val info: List<Info>,
    val vip: List<Vip>
)
