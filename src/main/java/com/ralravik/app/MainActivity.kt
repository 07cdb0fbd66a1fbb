/*
 * Builds a login form in code. Each tap logs in, fetches contacts and joins their names one per
 * line on a background thread, then shows that list or the exception message in the bottom label.
 */
package com.ralravik.app

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.*

class MainActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val api = ApiClient(LocalStore(this))
    val username = EditText(this).apply { hint = "Username" }
    val password = EditText(this).apply { hint = "Password"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
    val login = Button(this).apply { text = "Log in" }
    val result = TextView(this)
    login.setOnClickListener {
      val user = username.text.toString()
      val pass = password.text.toString()
      // A new thread starts on every tap, because Android refuses network calls on the main
      // thread.
      Thread {
        val text = try {
          api.login(user, pass)
          val contacts = api.contacts()
          (0 until contacts.length()).joinToString("\n") { contacts.getJSONObject(it).getString("name") }
        } catch (e: Exception) {
          // Any failure, from login or from parsing contacts, ends up as the label text.
          e.message
        }
        // Views may only be changed on the UI thread, so the result is posted back there.
        runOnUiThread { result.text = text }
      }.start()
    }
    // The start test finds the children by index, so keep this order: username, password, button,
    // result.
    setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; listOf(username, password, login, result).forEach { addView(it) } })
  }
}
