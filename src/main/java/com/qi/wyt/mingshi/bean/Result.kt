/*
 * Entry with a numeric id, a name, and is_video held as an Int.
 */
package com.qi.wyt.mingshi.bean

data class Result(
    var id: Int,
    var name: String,
    var is_video: Int
)
