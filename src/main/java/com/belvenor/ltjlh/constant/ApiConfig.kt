package com.belvenor.ltjlh.constant

/**
 * The backend's addresses. The server is a setting: the system property "ltjlh.api.url"
 * (here the backend stand-in from stubs/ on this machine), read once at start.
 */
object ApiConfig {
    private val BASE_URL = System.getProperty("ltjlh.api.url", "http://127.0.0.1:8080")

    val requestOpenTime = "$BASE_URL/requestOpenTime"
    val requestUserDetail = "$BASE_URL/requestUserDetail"
    val requestChannel = "$BASE_URL/requestChannel"
    val requestLoginValidation = "$BASE_URL/requestLoginValidation"
    val requestValidation = "$BASE_URL/requestValidation"
    val requestLogout = "$BASE_URL/requestLogout"
    val requestUserEdit = "$BASE_URL/requestUserEdit"
    val requestExchange = "$BASE_URL/requestExchange"
    val requestTourist = "$BASE_URL/requestTourist"
    val requestVipList = "$BASE_URL/requestVipList"
    val requestVipSet = "$BASE_URL/requestVipSet"
    val requestVipData = "$BASE_URL/requestVipData"
    val requestOrder = "$BASE_URL/requestOrder"
    val requestPayType = "$BASE_URL/requestPayType"
    val requestPayItem = "$BASE_URL/requestPayItem"
    val payVersion = "$BASE_URL/payVersion"
    val requestConfig = "$BASE_URL/requestConfig"
    val requestRemainNum = "$BASE_URL/requestRemainNum"
    val requestFeedback = "$BASE_URL/requestFeedback"
}
