/*
 * Sends GET and POST requests through one shared OkHttp client. Each response body is parsed as a
 * JSONObject, and the result goes back on the main thread. getJson adds the map as query
 * parameters, postJson sends the string as a JSON body, and both go through request(). Network
 * failures and bodies that are not JSON reach onError. Any body that parses reaches onSuccess,
 * whatever the HTTP status.
 */
package com.belvenor.ltjlh.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The backend's JSON requests; answers are delivered on the main thread.
 */
class OkHttpUtils private constructor() {

    interface HttpCallBack {
        fun onSuccess(data: JSONObject)
        fun onError(meg: String?)
    }

    /**
     * One client for every call, so connections and threads are shared.
     */
    private val client = OkHttpClient()
    /**
     * Callbacks are posted here so callers may touch views in onSuccess and onError.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun postJson(url: String, jsonString: String, callBack: HttpCallBack) {
        val body = jsonString.toRequestBody("application/json; charset=utf-8".toMediaType())
        request(Request.Builder().url(url).post(body).build(), callBack)
    }

    fun getJson(url: String, map: Map<String, String>, callBack: HttpCallBack) {
        val builder = url.toHttpUrl().newBuilder()
        // The HttpUrl builder encodes each key and value, e.g. "a b" becomes "a%20b".
        map.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        request(Request.Builder().url(builder.build()).build(), callBack)
    }

    private fun request(request: Request, callBack: HttpCallBack) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // The message may be null, so HttpCallBack.onError takes a nullable string.
                handler.post { callBack.onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after the body has been read into a string.
                val body = response.use { it.body?.string() }
                val data = try {
                    // An empty or missing body fails to parse and goes to the catch; a 502 with no
                    // body reports "502 null".
                    JSONObject(body ?: "")
                } catch (e: Exception) {
                    handler.post { callBack.onError("${response.code} $body") }
                    return
                }
                handler.post { callBack.onSuccess(data) }
            }
        })
    }

    companion object {
        /**
         * Created eagerly when the companion object loads; getInstance always returns this one
         * object.
         */
        private val instance = OkHttpUtils()

        fun getInstance(): OkHttpUtils = instance
    }
}
