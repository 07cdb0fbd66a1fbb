/*
 * Wraps a JSON-over-HTTP messaging API for login, contacts, conversation history, sending and read
 * receipts. Public calls build JSON bodies and pass them to get or post, which join the stored
 * base URL with the path and may attach the stored token; execute runs the call and parses the
 * reply. Login saves the returned token, so authenticated calls carry it only after a login. Every
 * call blocks its thread until the response arrives.
 */
package com.ralravik.app

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class ApiClient(private val store: LocalStore) {
  private val client = OkHttpClient()
  private val jsonType = "application/json; charset=utf-8".toMediaType()

  fun login(username: String, password: String): JSONObject {
    val body = JSONObject().put("username", username).put("password", password).put("deviceName", "Android").toString().toRequestBody(jsonType)
    val data = post("/api/auth/login", body, auth = false)
    // getString throws if the reply lacks "token", leaving any earlier token unchanged.
    store.token = data.getString("token")
    return data
  }

  fun contacts(): JSONArray = get("/api/contacts").getJSONArray("contacts")

  fun messages(peerId: String): JSONArray = get("/api/conversations/$peerId/messages").getJSONArray("messages")

  fun sendMessage(receiverId: String, text: String): JSONObject {
    val body = JSONObject().put("receiverId", receiverId).put("type", "text").put("body", text).toString().toRequestBody(jsonType)
    return post("/api/messages", body, auth = true).getJSONObject("message")
  }

  fun markRead(messageId: String) {
    post("/api/messages/$messageId/read", "{}".toRequestBody(jsonType), auth = true)
  }

  private fun get(path: String): JSONObject {
    // Trimming trailing slashes avoids doubling: base "host/app/" plus "/api/contacts" gives
    // "host/app/api/contacts".
    val request = Request.Builder().url(store.apiBase.trimEnd('/') + path).apply { applyAuth(this) }.get().build()
    return execute(request)
  }

  private fun post(path: String, body: RequestBody, auth: Boolean): JSONObject {
    val request = Request.Builder().url(store.apiBase.trimEnd('/') + path).post(body).apply { if (auth) applyAuth(this) }.build()
    return execute(request)
  }

  private fun applyAuth(builder: Request.Builder) {
    val token = store.token
    if (token != null) builder.header("Authorization", "Bearer $token")
  }

  private fun execute(request: Request): JSONObject {
    client.newCall(request).execute().use { response ->
      val raw = response.body?.string().orEmpty()
      // An empty body becomes an empty object; a non-JSON body throws from the parser before the
      // status check.
      val json = if (raw.isBlank()) JSONObject() else JSONObject(raw)
      // On failure, the message is the server's "error" field, or empty when absent.
      if (!response.isSuccessful) throw IllegalStateException(json.optString("error", ""))
      return json
    }
  }
}
