/*
 * A TextView used as the page's top bar; setTitle replaces its text.
 */
package com.syvonix.lib.applet.page.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * 页面顶部的导航栏，显示标题
 */
class NavigationBar(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    fun setTitle(title: CharSequence) {
        text = title
    }
}
