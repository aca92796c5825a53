/*
 * A FrameLayout that remembers the last orientation and calls its one listener with the new value
 * when a configuration change alters it.
 */
package com.syvonix.lib.applet.widget

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 屏幕方向改变时，以新方向调用监听者
 */
class OrientationListenFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Seeded from the current configuration so that the first change is compared against a real
     * value.
     */
    private var orientation = resources.configuration.orientation
    private var listener: ((Int) -> Unit)? = null

    fun setOnOrientationChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Other configuration changes, such as night mode, pass without a call.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation
            listener?.invoke(orientation)
        }
    }
}
