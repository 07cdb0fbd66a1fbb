/*
 * Persists the API base URLs and the session token in a private preferences file so they survive
 * restarts. Each getter falls back to a built-in default.
 */
package com.ralravik.app

import android.content.Context

class LocalStore(context: Context) {
  private val preferences = context.getSharedPreferences("fieldlink", Context.MODE_PRIVATE)

  var apiBase: String
    get() = preferences.getString("apiBase", "https://fieldlink.example/fieldlink") ?: "https://fieldlink.example/fieldlink"
    set(value) = preferences.edit().putString("apiBase", value).apply()

  var wsBase: String
    get() = preferences.getString("wsBase", "wss://fieldlink.example/fieldlink/ws") ?: "wss://fieldlink.example/fieldlink/ws"
    set(value) = preferences.edit().putString("wsBase", value).apply()

  var token: String?
    get() = preferences.getString("token", null)
    set(value) = preferences.edit().putString("token", value).apply()

  /**
   * Removes the token and both overrides at once, so the bases return to their defaults.
   */
  fun clearAll() {
    preferences.edit().clear().apply()
  }
}
