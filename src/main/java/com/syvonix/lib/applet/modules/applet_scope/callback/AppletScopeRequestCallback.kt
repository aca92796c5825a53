/*
 * Receives whether a scope request was granted; because it is a fun interface, Kotlin callers can
 * pass a lambda.
 */
package com.syvonix.lib.applet.modules.applet_scope.callback

/**
 * 权限请求的结果
 */
fun interface AppletScopeRequestCallback {
    fun allow(allow: Boolean)
}
