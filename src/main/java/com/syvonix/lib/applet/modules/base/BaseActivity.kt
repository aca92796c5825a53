/*
 * Base activity for SDK screens; initStatusBar paints the status bar in the theme's background
 * colour.
 */
package com.syvonix.lib.applet.modules.base

import android.util.TypedValue
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.syvonix.lib.applet.utils.d0

/**
 * SDK 页面的基类
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * 状态栏与页面背景同色，浅色模式下用深色图标
     */
    fun initStatusBar() {
        val background = TypedValue()
        // Passing true follows attribute references, so data holds the colour value itself.
        theme.resolveAttribute(android.R.attr.colorBackground, background, true)
        window.statusBarColor = background.data
        if (d0.a(this) == "light") {
            // This replaces all other system UI flags; in dark mode the flags are left as they
            // were.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}
