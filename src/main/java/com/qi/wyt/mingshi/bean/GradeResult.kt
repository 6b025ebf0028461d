/*
 * Grade record with a numeric id, a name, and parent_id kept as a string.
 */
package com.qi.wyt.mingshi.bean

data class GradeResult(
    var id: Int,
    var name: String,
    var parent_id: String
)
