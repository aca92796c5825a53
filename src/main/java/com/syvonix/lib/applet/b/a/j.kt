/*
 * Keeps one process-wide j per Application, holding a PrivacySettingStore that maps applet ids to
 * their PrivacySetting; FinAppHomeActivity adds an entry each time it is created.
 */
package com.syvonix.lib.applet.b.a

import android.app.Application

import com.syvonix.lib.applet.rest.model.PrivacySetting

/**
 * 应用内唯一的 j，保存各小程序的隐私设置
 */
class j private constructor(private val application: Application) {

    private val privacySettingStore = PrivacySettingStore()

    fun b(): PrivacySettingStore = privacySettingStore

    /**
     * 各小程序的隐私设置，以 appId 为 Key
     */
    class PrivacySettingStore {
        private val settings = HashMap<String, PrivacySetting?>()

        fun put(appId: String, privacySetting: PrivacySetting?) {
            // A later put for the same appId overwrites the earlier value, and null can be stored.
            settings[appId] = privacySetting
        }

        fun f(appId: String): PrivacySetting? = settings[appId]
    }

    companion object a {
        private var instance: j? = null

        /**
         * The cached instance is reused only while it wraps this same Application object; any
         * other Application gets a new j with an empty store.
         */
        fun a(application: Application): j =
            instance?.takeIf { it.application === application } ?: j(application).also { instance = it }
    }
}
