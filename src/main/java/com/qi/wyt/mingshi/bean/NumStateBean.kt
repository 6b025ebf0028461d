/*
 * Record of four string fields, with cash and isused kept as text.
 */
package com.qi.wyt.mingshi.bean

data class NumStateBean(
    var type: String,
    var number: String,
    var cash: String,
    var isused: String
)
