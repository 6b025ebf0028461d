/*
 * Plain record of six string fields, held in OtherVideoBean's data list.
 */
package com.qi.wyt.mingshi.bean

data class Data(
    var name: String,
    var tid: String,
    var mid: String,
    var zxtype: String,
    var v_img: String,
    var h_img: String
)
