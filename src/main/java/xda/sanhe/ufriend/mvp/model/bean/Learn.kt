/*
 * Immutable record of ten fields; classid and totalclass are Int, the other eight are String.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class Learn(
    val bookid: String,
    val bookimg: String,
    val bookname: String,
    val classid: Int,
    val classimg: String,
    val classname: String,
    val learntime: String,
    val phone: String,
    val position: String,
    val totalclass: Int
)
