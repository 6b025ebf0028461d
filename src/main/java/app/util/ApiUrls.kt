package app.util

/**
 * Addresses of the API server. Callers read them as constants, through `instance`, or through
 * the getters.
 */
object ApiUrls {
    private const val SERVICE = "https://api.example/VideoWeb/service/"
    const val userInfoUrl = SERVICE + "request_lazymingshiuser"
    const val smsUrl = SERVICE + "request_lazymingshisms"
    const val learnCollectionUrl = SERVICE + "request_lazymingshihistory"
    const val appUpdateUrl = SERVICE + "request_lazymingshiupdate"
    const val HUAWEI_GL_DATA_URL = SERVICE + "request_gldata_videolist"
    const val HUAWEI_GL_DATA_URL2 = SERVICE + "request_gldata_videourl"
    const val HUAWEI_GL_DATA_URL3 = SERVICE + "request_gldata_subject"
    const val HUAWEI_GL_DATA_URL4 = SERVICE + "request_gldata_version"
    const val HUAWEI_GL_DATA_URL5 = SERVICE + "request_gldata_catalog"
    const val GL_DATA_URL = "https://api.example/VideoWeb/gldata/"

    val instance: ApiUrls get() = this

    fun getUserInfoUrl() = userInfoUrl
    fun getLearnCollectionUrl() = learnCollectionUrl
    fun getHuaweiGlDataUrl() = HUAWEI_GL_DATA_URL
    fun getHuaweiGlDataUrl2() = HUAWEI_GL_DATA_URL2
    fun getVideoDataUrl() = HUAWEI_GL_DATA_URL2
    fun getGldataUrl() = GL_DATA_URL
}
