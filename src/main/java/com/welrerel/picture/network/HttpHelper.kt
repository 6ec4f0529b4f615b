package com.welrerel.picture.network

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welrerel.picture.Constant
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Posts form fields to the app's server (Constant.sServerUrl + path) and answers on the main
 * thread: onAnswer with the server's answer, onFailure when no answer came.
 */
object HttpHelper {
    private val client = OkHttpClient()
    /**
     * Bound to the main looper, so callbacks may touch views.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Every answer is {"errorCode":0,"errorMsg":"","timeStamp":…,"data":…}; errorCode 0 is success.
     */
    class Answer(val json: String) {
        // A body that is not a JSON object gives null, so errorCode is -1 and isOk is false.
        private val body: JsonObject? =
            try { JsonParser.parseString(json).asJsonObject } catch (e: Exception) { null }
        // A missing or non-primitive errorCode reads as -1, never as success.
        val errorCode: Int = body?.get("errorCode")?.takeIf { it.isJsonPrimitive }?.asInt ?: -1
        val errorMsg: String = body?.get("errorMsg")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        val isOk: Boolean get() = errorCode == 0
        /** data when it is a string, "" otherwise */
        val dataString: String = body?.get("data")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    }

    fun post(path: String, params: Map<String, String>, onFailure: (String) -> Unit, onAnswer: (Answer) -> Unit) {
        val form = FormBody.Builder()
        params.forEach { (key, value) -> form.add(key, value) }
        val request = Request.Builder().url(Constant.sServerUrl + path).post(form.build()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onFailure("网络错误:" + e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read before the status check. use closes the response on both paths.
                val json = response.use { it.body?.string() ?: "" }
                // A non-2xx status goes to onFailure with its code, and the body is not parsed.
                if (!response.isSuccessful) {
                    mainHandler.post { onFailure("服务器错误:" + response.code) }
                    return
                }
                // The answer is handed over whatever its errorCode; onAnswer must check isOk.
                mainHandler.post { onAnswer(Answer(json)) }
            }
        })
    }

    /**
     * Like post, with the answer's json on onSuccess and a refusal's message on onError.
     */
    fun query(path: String, params: Map<String, String>, onSuccess: (String) -> Unit, onError: (String) -> Unit) {
        // A nonzero errorCode goes to onError with errorMsg, which may be "".
        post(path, params, onError) { if (it.isOk) onSuccess(it.json) else onError(it.errorMsg) }
    }
}
