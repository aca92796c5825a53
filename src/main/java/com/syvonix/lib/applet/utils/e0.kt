/*
 * Gives a Handler on the main Looper, a new one on each call.
 */
package com.syvonix.lib.applet.utils

import android.os.Handler
import android.os.Looper

/**
 * 主线程
 */
object e0 {
    fun a(): Handler = Handler(Looper.getMainLooper())
}
