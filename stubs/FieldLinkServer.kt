// Stand-in for the FieldLink server: mockwebserver serves it, all in memory.
package com.ralravik.app

import java.util.UUID
import okhttp3.mockwebserver.*
import org.json.JSONObject

class FieldLinkServer(private val accounts: Map<String, String>) : Dispatcher() {
  private val tokens = mutableMapOf<String, String>()
  private val messages = mutableListOf<JSONObject>()

  override fun dispatch(request: RecordedRequest): MockResponse {
    val path = request.path.orEmpty().let { if ("//" in it) it else it.substringAfter("/api/") }
    val body = JSONObject(request.body.readUtf8().ifBlank { "{}" })
    if (path == "auth/login") return if (accounts[body.optString("username")] != body.optString("password")) reply(401, "error", "Wrong password")
      else reply(200, "token", UUID.randomUUID().toString().also { tokens[it] = body.getString("username") })
    val me = tokens[request.getHeader("Authorization").orEmpty().removePrefix("Bearer ")] ?: return reply(401, "error", "Not logged in")
    val id = path.split("/").getOrNull(1)
    return when (path) {
      "contacts" -> reply(200, "contacts", accounts.keys.filter { it != me }.map { mapOf("name" to it) })
      "messages" -> reply(200, "message", body.put("id", "${messages.size + 1}").put("senderId", me).put("read", false).also { messages.add(it) })
      "conversations/$id/messages" -> reply(200, "messages", messages.filter { setOf(it["senderId"], it["receiverId"]) == setOf(me, id) })
      "messages/$id/read" -> reply(200, "message", messages.first { it["id"] == id }.put("read", true))
      else -> reply(404, "error", "Not found")
    }
  }

  private fun reply(code: Int, key: String, value: Any) = MockResponse().setResponseCode(code).setBody(JSONObject(mapOf(key to value)).toString())
}
