/*
 * Response wrapper pairing a status code with an ArrayList of GradeResult entries.
 */
package com.qi.wyt.mingshi.bean

data class GradeBean(
    var code: Int,
    var result: ArrayList<GradeResult>
)
