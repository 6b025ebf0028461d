/*
 * Immutable record of four strings: bookid, bookimg, bookname and phone.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class Collection(
    val bookid: String,
    val bookimg: String,
    val bookname: String,
    val phone: String
)
