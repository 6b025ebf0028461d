/*
 * Groups ArrayLists of Collection and Learn records; the references are fixed, but the lists'
 * contents can still change.
 */
package xda.sanhe.ufriend.mvp.model.bean

data class LearnHistoryBean(
    val collection: ArrayList<Collection>,
    val learn: ArrayList<Learn>
)
