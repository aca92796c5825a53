/*
 * Dark-mode helpers: one reports whether the current configuration is night, and the other sets an
 * AppCompat delegate's local night mode from UIConfig.
 */
package com.syvonix.lib.applet.utils

import android.content.Context
import android.content.res.Configuration

import androidx.appcompat.app.AppCompatDelegate

import com.syvonix.lib.applet.client.FinAppConfig

/**
 * 深色模式
 */
object d0 {

    /**
     * 当前配置为深色时是 "dark"，否则是 "light"
     */
    fun a(context: Context): String {
        // The mask keeps only the night bits of uiMode, so other mode bits do not affect the
        // result.
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (nightMode == Configuration.UI_MODE_NIGHT_YES) "dark" else "light"
    }

    /**
     * 按配置的开关跟随系统的深色模式，或总用浅色；没有配置时跟随系统
     */
    fun a(delegate: AppCompatDelegate, uiConfig: FinAppConfig.UIConfig?) {
        // Because the test is != false, a null config counts as true and follows the system.
        delegate.localNightMode = if (uiConfig?.isAutoAdaptDarkMode != false) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
    }
}
