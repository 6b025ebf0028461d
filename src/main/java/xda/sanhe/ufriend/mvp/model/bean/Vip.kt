/*
 * Holds account, key, phone and time fields as Strings, with viptype as the only Int.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class Vip (val apiaccount: String, val apikey: String, val kemu: String, val phone: String,
                val starttime: String, val viptime: String, val viptype: Int) {

}
