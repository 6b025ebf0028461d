/*
 * Builds each endpoint as a compile-time constant by appending a service name to one shared base
 * path, so only SERVICE changes if that path moves. glDataUrl is the only address outside that
 * path and is written out in full.
 */
package app.util

/** Addresses of the API server. */
object ApiUrls {
    private const val SERVICE = "https://api.example/VideoWeb/service/"
    const val userInfoUrl = SERVICE + "request_lazymingshiuser"
    const val smsUrl = SERVICE + "request_lazymingshisms"
    const val learnCollectionUrl = SERVICE + "request_lazymingshihistory"
    const val appUpdateUrl = SERVICE + "request_lazymingshiupdate"
    const val videoListUrl = SERVICE + "request_gldata_videolist"
    const val videoDataUrl = SERVICE + "request_gldata_videourl"
    const val subjectListUrl = SERVICE + "request_gldata_subject"
    const val versionListUrl = SERVICE + "request_gldata_version"
    const val catalogListUrl = SERVICE + "request_gldata_catalog"
    const val glDataUrl = "https://api.example/VideoWeb/gldata/"
}
