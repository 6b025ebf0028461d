/*
 * Immutable record of three strings: headimg, phone and token.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class Info(
    val headimg: String,
    val phone: String,
    val token: String
)
