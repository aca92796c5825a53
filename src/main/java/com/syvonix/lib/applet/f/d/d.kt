/*
 * Shared helpers that swap the word 小程序 for FinAppConfig.appletText, convert dp to pixels, toggle
 * fullscreen on a Window and test ImageView visibility; m and s wrap some of them as object
 * functions.
 */
package com.syvonix.lib.applet.f.d

import android.content.Context
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import com.syvonix.lib.applet.client.FinAppClient

/**
 * 把文字中的“小程序”换成配置的叫法
 */
fun String.a(): String = replace("小程序", FinAppClient.finAppConfig?.appletText ?: "小程序")

/**
 * dp 转为像素
 */
fun Context.a(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * Goes through the Float overload, which adds 0.5 before truncating; at density 1.5, 3 dp is 4.5 +
 * 0.5 = 5 px.
 */
fun Context.a(dp: Int): Int = a(dp.toFloat())

/**
 * 进入全屏：隐藏 view（为 null 时是窗口的 decorView）上的系统栏；flags 为 -1 时用默认的全屏标志
 */
fun Window.a(view: View?, flags: Int) {
    // Sets the window flag as well as the view flags; a flags value other than -1 replaces the
    // view's whole systemUiVisibility.
    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    (view ?: decorView).systemUiVisibility = if (flags == -1) View.SYSTEM_UI_FLAG_FULLSCREEN else flags
}

/**
 * 退出全屏，参数同 a
 */
fun Window.b(view: View?, flags: Int) {
    clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    (view ?: decorView).systemUiVisibility = if (flags == -1) View.SYSTEM_UI_FLAG_VISIBLE else flags
}

/**
 * 是否可见
 */
fun ImageView.b(): Boolean = visibility == View.VISIBLE

object m {
    fun a(context: Context, dp: Int): Int = context.a(dp)
}

/**
 * c splits on keep, replaces inside each piece and rejoins. With appletText 轻应用, text 小程序商城的小程序
 * and keep 小程序商城 give 小程序商城的轻应用.
 */
object s {
    /**
     * 同 String.a()，但 keep 的每一处保持原样
     */
    fun c(text: String, keep: String): String = text.split(keep).joinToString(keep) { it.a() }
}
