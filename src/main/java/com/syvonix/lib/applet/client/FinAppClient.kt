/*
 * Holds the SDK-wide configuration and used-applet store. init must run before appletApiManager is
 * read, because that lateinit property throws until it is set.
 */
package com.syvonix.lib.applet.client

import android.app.Application

/**
 * SDK 的入口，应用启动时调用 init
 */
object FinAppClient {

    var finAppConfig: FinAppConfig? = null
        private set

    lateinit var appletApiManager: AppletApiManager
        private set

    /**
     * Without init, each read returns a fresh default UIConfig, so changes made to the returned
     * object are not kept.
     */
    val uiConfig: FinAppConfig.UIConfig
        get() = finAppConfig?.uiConfig ?: FinAppConfig.UIConfig()

    fun init(application: Application, finAppConfig: FinAppConfig) {
        this.finAppConfig = finAppConfig
        appletApiManager = AppletApiManager(application)
    }
}
