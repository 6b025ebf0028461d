/*
 * Wrapper whose only field is an ArrayList of Data records.
 */
package com.qi.wyt.mingshi.bean

data class OtherVideoBean(
    var data: ArrayList<Data>
)
