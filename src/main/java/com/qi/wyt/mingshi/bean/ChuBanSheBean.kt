/*
 * Response wrapper pairing a status code with a mutable list of Result entries.
 */
package com.qi.wyt.mingshi.bean

data class ChuBanSheBean(
    var code: Int,
    var result: MutableList<Result>
)
