/*
 * Hosts one applet launched with a FinAppInfo extra. onCreate applies the dark-mode setting,
 * records the applet as used, stores its privacy setting in j and styles the status bar.
 * requestScope answers from the per-applet AppletScopeManager when a decision is stored. Otherwise
 * it queues callbacks in requestScopeMap and shows an AppletScopeDialog that receives that map.
 */
package com.syvonix.lib.applet.main

import android.os.Bundle

import androidx.lifecycle.Lifecycle

import com.syvonix.lib.applet.b.a.j
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeDialog
import com.syvonix.lib.applet.modules.base.BaseActivity
import com.syvonix.lib.applet.utils.d0

/**
 * 小程序的页面，以 EXTRA_FIN_APP_INFO 中的 FinAppInfo 启动
 */
class FinAppHomeActivity : BaseActivity() {

    lateinit var appContext: FinAppContext
        private set

    val lifecycleRegistry: Lifecycle
        get() = lifecycle

    /**
     * It is lazy because appContext is set only in onCreate; reading it earlier throws on the
     * lateinit property.
     */
    private val appletScopeManager by lazy { AppletScopeManager(this, appContext.appId.orEmpty()) }

    /**
     * 等待授权结果的回调，以请求的权限为 Key
     */
    private val requestScopeMap = mutableMapOf<String, MutableList<AppletScopeRequestCallback?>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        d0.a(delegate, FinAppClient.finAppConfig?.uiConfig)
        // The cast throws if the extra is missing, so every launch must carry EXTRA_FIN_APP_INFO.
        val finAppInfo = intent.getSerializableExtra(EXTRA_FIN_APP_INFO) as FinAppInfo
        appContext = FinAppContext(finAppInfo)
        val appId = finAppInfo.appId.orEmpty()
        // A null title or avatar is stored as an empty string, and the applet moves to the front
        // of the used list.
        FinAppClient.appletApiManager.addUsedApplet(
            FinApplet(appId, finAppInfo.appTitle.orEmpty(), finAppInfo.appAvatar.orEmpty())
        )
        j.a.a(application).b().put(appId, finAppInfo.privacySetting)
        initStatusBar()
    }

    /**
     * 请求权限：已决定过的立即回调；否则等待授权弹窗的结果，同一权限的请求共用一个弹窗
     */
    fun requestScope(scope: String, callback: AppletScopeRequestCallback) {
        // A scope that is not in AppletScopeBean.SCOPES is denied at once.
        val scopeBean = appletScopeManager.getAppletScopeList(false).firstOrNull { it.scope == scope }
            ?: return callback.allow(false)
        // A decided scope answers without a dialog; ALLOW_WHEN_USING and DISALLOW both give false.
        if (scopeBean.status != AppletScopeBean.Status.UNSET) {
            return callback.allow(scopeBean.isAllow)
        }
        val callbacks = requestScopeMap.getOrPut(scope) { mutableListOf() }
        callbacks.add(callback)
        // The dialog opens only when the list was empty before this add. A second
        // scope.userLocation request while the first waits makes the size 2 and shows nothing new.
        if (callbacks.size == 1) {
            AppletScopeDialog(this, appletScopeManager, requestScopeMap, scope, scopeBean).show()
        }
    }

    class FinAppContext(val finAppInfo: FinAppInfo) {
        val appId: String?
            get() = finAppInfo.appId
    }

    companion object {
        const val EXTRA_FIN_APP_INFO = "finAppInfo"
    }
}
