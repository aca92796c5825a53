/*
 * Stores each scope's Status name for one applet in preferences named after its appletId. It lists
 * every key of AppletScopeBean.SCOPES, in that map's insertion order, with its stored status.
 */
package com.syvonix.lib.applet.modules.applet_scope

import android.content.Context

import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean

/**
 * 一个小程序的各权限状态，保存在该小程序的 SharedPreferences 中
 */
class AppletScopeManager(context: Context, appletId: String) {

    private val preferences =
        context.getSharedPreferences("fin_applet_scope_$appletId", Context.MODE_PRIVATE)

    /**
     * 所有已知权限及其状态（未决定的为 UNSET）；onlyUsed 时只取已决定的
     */
    fun getAppletScopeList(onlyUsed: Boolean): List<AppletScopeBean> =
        AppletScopeBean.SCOPES.keys
            .map { AppletScopeBean(it, AppletScopeBean.Status.valueOf(preferences.getString(it, null) ?: "UNSET")) }
            .filter { !onlyUsed || it.status != AppletScopeBean.Status.UNSET }

    fun updateAppletScope(bean: AppletScopeBean) {
        // Status.valueOf reads this name back, so stored values must match the enum constant
        // names.
        preferences.edit().putString(bean.scope, bean.status.name).apply()
    }
}
