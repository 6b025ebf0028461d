/*
 * Holds one update record: a numeric version plus type, url and md5 strings.
 */
package com.qi.wyt.mingshi.bean

data class AppUpdateBean(
    var version: Int,
    var type: String,
    var url: String,
    var md5: String
)
