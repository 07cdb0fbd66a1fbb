/*
 * Runs ApiClient and MainActivity under Robolectric against an in-memory FieldLinkServer served by
 * MockWebServer. The conversation test switches one client between users to send, read and mark a
 * message. The start test fills in the real form and waits for its background result.
 */
package com.ralravik.app

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.TextView
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FieldLinkTest {
  /**
   * As a rule, the server runs fresh for each test. With three accounts, each user sees the other
   * two as contacts.
   */
  @get:Rule val server = MockWebServer().apply { dispatcher = FieldLinkServer(mapOf("ana" to "pw1", "ben" to "pw2", "cy" to "pw3")) }
  /**
   * The dispatcher drops everything up to /api/ from request paths, so this base prefix never
   * reaches its routing.
   */
  private val store = LocalStore(RuntimeEnvironment.getApplication()).apply { apiBase = server.url("/fieldlink/").toString() }

  @Test fun conversation() {
    val api = ApiClient(store)
    api.login("ana", "pw1")
    api.sendMessage("ben", "hello")
    // The next lookup passes only if calls now carry ben's token. The server filters a
    // conversation by the caller, and ana with ana matches nothing.
    api.login("ben", "pw2")
    val id = api.messages("ana").getJSONObject(0).run { assertEquals("hello", getString("body")); getString("id") }
    api.markRead(id)
    assertTrue(api.messages("ana").getJSONObject(0).getBoolean("read"))
    // The server answers a failed login with 401 "Wrong password", and the client surfaces it as
    // this exception.
    assertEquals("Wrong password", assertThrows(IllegalStateException::class.java) { api.login("ben", "pw1") }.message)
    store.clearAll()
    assertNull(store.token)
  }

  @Test fun start() {
    val form = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    (form.getChildAt(0) as TextView).text = "ana"
    (form.getChildAt(1) as TextView).text = "pw1"
    form.getChildAt(2).performClick()
    val result = form.getChildAt(3) as TextView
    // Polls up to 500 times at 10 ms, about 5 s. Each pass idles the main looper so the posted
    // runOnUiThread block can run.
    for (i in 1..500) if (result.text.isEmpty()) { Thread.sleep(10); shadowOf(getMainLooper()).idle() }
    // Expects every account except ana, in the map's insertion order.
    assertEquals("ben\ncy", result.text.toString())
  }
}
