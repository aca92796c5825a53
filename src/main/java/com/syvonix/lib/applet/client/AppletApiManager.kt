/*
 * Stores the applets a user has opened as a JSON array in private SharedPreferences. usedApplets
 * decodes the whole array on every read, and addUsedApplet rewrites it with the given applet
 * first.
 */
package com.syvonix.lib.applet.client

import android.content.Context

import com.syvonix.lib.applet.db.entity.FinApplet

import org.json.JSONArray
import org.json.JSONObject

/**
 * 用过的小程序，最近使用的在前，保存在 SharedPreferences 中
 */
class AppletApiManager(context: Context) {

    private val preferences =
        context.getSharedPreferences("fin_applet_used_applets", Context.MODE_PRIVATE)

    val usedApplets: List<FinApplet>
        get() {
            // A missing key decodes as "[]", so the list is empty before any applet has been
            // opened.
            val array = JSONArray(preferences.getString(KEY_APPLETS, "[]"))
            return (0 until array.length()).map {
                val applet = array.getJSONObject(it)
                FinApplet(applet.getString("id"), applet.getString("name"), applet.getString("icon"))
            }
        }

    /**
     * 把小程序排到最前，同一小程序只保留一条
     */
    fun addUsedApplet(applet: FinApplet) {
        // Entries with the same id are dropped before prepending, so stored ids [b, c, a] plus a
        // become [a, b, c].
        val applets = listOf(applet) + usedApplets.filter { it.id != applet.id }
        val array = JSONArray(applets.map {
            JSONObject().put("id", it.id).put("name", it.name).put("icon", it.icon)
        })
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the next usedApplets read already sees the change.
        preferences.edit().putString(KEY_APPLETS, array.toString()).apply()
    }

    private companion object {
        const val KEY_APPLETS = "applets"
    }
}
