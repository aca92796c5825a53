/*
 * After an animation ends, this listener waits 100 ms on e0.a() and then clears the dialog's
 * isInAnimation flag, so taps blocked by that flag work again.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.view.animation.Animation

import com.syvonix.lib.applet.utils.e0

class OutAnimationToRightListener(
    private val dialog: AppletScopeDialog
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        e0.a().postDelayed({ dialog.isInAnimation = false }, 100)

    }

    override fun onAnimationStart(animation: Animation?) {

    }
}
