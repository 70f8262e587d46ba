/*
 * Sends a form as a blocking OkHttp POST and returns the response body as text. A non-success
 * status closes the response and throws an IOException that carries its message.
 */
package com.renlano.main.utils

import java.io.IOException

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class ApiUtils {

    @Throws(IOException::class)
    fun getLocate(url: String, formBuilder: FormBody.Builder): String {
        val client = OkHttpClient()
        val formBody = formBuilder.build()
        val request = Request.Builder()
            .url(url)
            .method("POST", RequestBody.create(null, ByteArray(0)))
            .post(formBody)
            .build()
        client.newCall(request)
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException(response.message() + " " + response.toString())
        }
        // string() reads the whole body into memory and closes the response.
        return response.body()!!.string()
    }
}
