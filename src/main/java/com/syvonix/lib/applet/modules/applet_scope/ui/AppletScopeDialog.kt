/*
 * Shows a bottom-sheet dialog that asks the user to grant one applet scope and reports the choice
 * to waiting callers. onCreate builds the view from the auth view configuration, choosing dark or
 * light colours, images and button drawables once. A button press writes the new status through
 * appletScopeManager, calls every callback stored under requestScopeKey in the shared
 * requestScopeMap, clears that list and dismisses. onStop then removes the key from the map, so
 * callbacks still pending at that point are dropped without being called. A ViewSwitcher moves
 * between the scope page and a notice page, and isInAnimation stops a second switch from starting
 * while one is still running.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.app.Application
import android.app.Dialog
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.makeramen.roundedimageview.RoundedImageView

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.b.a.j
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.f.d.a
import com.syvonix.lib.applet.f.d.b
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback
import com.syvonix.lib.applet.modules.imageloader.loadImage
import com.syvonix.lib.applet.utils.d0
import com.syvonix.lib.applet.widget.OrientationListenFrameLayout

/**
 * 权限授权弹窗
 * @param scopeBean 需要授权的权限
 * @param requestScopeMap 权限回调
 * @param requestScopeKey 权限回调Key值
 */
class AppletScopeDialog(
    val activity: FinAppHomeActivity,
    private val appletScopeManager: AppletScopeManager,
    private val requestScopeMap: MutableMap<String, MutableList<AppletScopeRequestCallback?>>,
    private val requestScopeKey: String,
    val scopeBean: AppletScopeBean,
) : Dialog(activity, R.style.FinAppletTheme_BottomSheet) {

    /**
     * Source of the applet's info (avatar, title, app type, privacy setting type, appId) read
     * while the views are filled in.
     */
    val appContext = activity.appContext
    /**
     * Computed on first use, so the dark or light choice is fixed for the life of this dialog
     * instance.
     */
    private val systemDarkMode by lazy { d0.a(activity) == "dark" }
    /**
     * Dismisses the dialog when the host activity is destroyed. It is added in onStart and removed
     * in onStop, so it observes only while the dialog is started.
     */
    private val lifecycleObserver by lazy {
        object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dismiss()
            }
        }
    }

    /**
     * Guard for page switches: the back-arrow handler sets it, and the end listener of
     * inAnimationFromRight clears it.
     */
    var isInAnimation = false
    private val animationInterpolator by lazy { AccelerateDecelerateInterpolator() }
    /**
     * Milliseconds; shared by all four translate animations.
     */
    private val animationDuration = 300L

    /**
     * Entry animation used with outAnimationToRight when the back arrow shows the previous page.
     * Like the other three, it is built lazily and then reused on every switch.
     */
    private val inAnimationFromLeft by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
        }
    }
    /**
     * Moves the leaving page from x = 0 to x = 1.0 times its own width, which slides it fully off
     * to the right. Y offsets stay at an absolute 0.
     */
    private val outAnimationToRight by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            1.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
            // 动画结束后允许再次切换页面
            setAnimationListener(OutAnimationToRightListener(this@AppletScopeDialog))
        }
    }
    /**
     * Brings the entering page in from x = 1.0 times its own width to 0, so it slides in from the
     * right edge. Its end listener releases the isInAnimation guard.
     */
    val inAnimationFromRight by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
            0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
            // 动画结束后允许再次切换页面
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    isInAnimation = false
                }
                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }
    }
    /**
     * Exit animation for the forward direction. It is public and only built on first access.
     */
    val outAnimationToLeft by lazy {
        TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
            0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f
        ).apply {
            interpolator = animationInterpolator
            duration = animationDuration
        }
    }

    /**
     * Read lazily from FinAppClient.uiConfig, so the text sizes, colours and button configs all
     * come from one snapshot taken when onCreate first touches it.
     */
    private val authViewConfig by lazy { FinAppClient.uiConfig.authViewConfig }

    /**
     * setContentView must run first, because every findViewById below looks into that layout and
     * would return null before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.fin_applet_applet_scope_dialog)
        setCancelable(false)  // 返回键
        setCanceledOnTouchOutside(false)  // 外部点击

        // Re-applies the window and button layout whenever the root view reports an orientation
        // change.
        findViewById<OrientationListenFrameLayout>(R.id.root)
            .setOnOrientationChangedListener { onOrientationChanged(it) }

        findViewById<TextView>(R.id.tvAllowUsing).text =
            context.getString(R.string.fin_applet_scope_location_allow_using_short).a()
        findViewById<TextView>(R.id.tvAllowBackground).text =
            context.getString(R.string.fin_applet_scope_location_allow_short).a()

        // Text sizes are applied the same way in both themes. Only colours, images and button
        // drawables depend on systemDarkMode.
        findViewById<TextView>(R.id.tvTitle).textSize = authViewConfig.appletNameTextSize
        findViewById<TextView>(R.id.tvApply).textSize = authViewConfig.appletNameTextSize
        findViewById<TextView>(R.id.tvDesc).textSize = authViewConfig.authorizeTitleTextSize
        findViewById<TextView>(R.id.tvAllowUsing).textSize =
            authViewConfig.authorizeTitleTextSize
        findViewById<TextView>(R.id.tvAllowBackground).textSize =
            authViewConfig.authorizeTitleTextSize
        findViewById<TextView>(R.id.tvDetail).textSize =
            authViewConfig.authorizeDescriptionTextSize
        findViewById<TextView>(R.id.tvAuthNoticeTitle).textSize =
            authViewConfig.agreementTitleTextSize
        findViewById<TextView>(R.id.tvAuthNotice).textSize =
            authViewConfig.agreementDescriptionTextSize
        // In dark mode every *DarkColor, *DarkImage and *DarkConfig value is used. The else branch
        // uses the matching Light values for the same views.
        if (systemDarkMode) {
            findViewById<TextView>(R.id.tvTitle).setTextColor(authViewConfig.appletNameDarkColor)
            findViewById<TextView>(R.id.tvApply).setTextColor(authViewConfig.appletNameDarkColor)
            findViewById<TextView>(R.id.tvDesc).setTextColor(authViewConfig.authorizeTitleDarkColor)
            findViewById<TextView>(R.id.tvAllowUsing).setTextColor(authViewConfig.authorizeTitleDarkColor)
            findViewById<TextView>(R.id.tvAllowBackground).setTextColor(authViewConfig.authorizeTitleDarkColor)
            findViewById<TextView>(R.id.tvDetail).setTextColor(authViewConfig.authorizeDescriptionDarkColor)
            findViewById<TextView>(R.id.tvAuthNoticeTitle).setTextColor(authViewConfig.agreementTitleDarkColor)
            findViewById<TextView>(R.id.tvAuthNotice).setTextColor(authViewConfig.agreementDescriptionDarkColor)
            findViewById<ImageView>(R.id.ivAuthInfo).setImageResource(authViewConfig.agreementDarkImage)
            findViewById<ImageView>(R.id.ivAllowUsing).setImageResource(authViewConfig.authorizeSelectedDarkImage)
            findViewById<ImageView>(R.id.ivAllowBackground).setImageResource(authViewConfig.authorizeSelectedDarkImage)

            // The text colour and background are each a pressed/normal pair built from the same
            // button config, so the text and the background change together when the button is
            // pressed.
            findViewById<Button>(R.id.btnDeny).setTextColor(getButtonTextColor(authViewConfig.rejectButtonDarkConfig))
            findViewById<Button>(R.id.btnDeny).background = getButtonBackground(authViewConfig.rejectButtonDarkConfig)

            findViewById<Button>(R.id.btnAllow).setTextColor(getButtonTextColor(authViewConfig.allowButtonDarkConfig))
            findViewById<Button>(R.id.btnAllow).background = getButtonBackground(authViewConfig.allowButtonDarkConfig)
        } else {
            findViewById<TextView>(R.id.tvTitle).setTextColor(authViewConfig.appletNameLightColor)
            findViewById<TextView>(R.id.tvApply).setTextColor(authViewConfig.appletNameLightColor)
            findViewById<TextView>(R.id.tvDesc).setTextColor(authViewConfig.authorizeTitleLightColor)
            findViewById<TextView>(R.id.tvAllowUsing).setTextColor(authViewConfig.authorizeTitleLightColor)
            findViewById<TextView>(R.id.tvAllowBackground).setTextColor(authViewConfig.authorizeTitleLightColor)
            findViewById<TextView>(R.id.tvDetail).setTextColor(authViewConfig.authorizeDescriptionLightColor)
            findViewById<TextView>(R.id.tvAuthNoticeTitle).setTextColor(authViewConfig.agreementTitleLightColor)
            findViewById<TextView>(R.id.tvAuthNotice).setTextColor(authViewConfig.agreementDescriptionLightColor)
            findViewById<ImageView>(R.id.ivAuthInfo).setImageResource(authViewConfig.agreementLightImage)
            findViewById<ImageView>(R.id.ivAllowUsing).setImageResource(authViewConfig.authorizeSelectedLightImage)
            findViewById<ImageView>(R.id.ivAllowBackground).setImageResource(authViewConfig.authorizeSelectedLightImage)
            findViewById<Button>(R.id.btnDeny).setTextColor(getButtonTextColor(authViewConfig.rejectButtonLightConfig))
            findViewById<Button>(R.id.btnDeny).background = getButtonBackground(authViewConfig.rejectButtonLightConfig)
            findViewById<Button>(R.id.btnAllow).setTextColor(getButtonTextColor(authViewConfig.allowButtonLightConfig))
            findViewById<Button>(R.id.btnAllow).background = getButtonBackground(authViewConfig.allowButtonLightConfig)
        }

        // 应用 Icon
        loadImage(context, findViewById<RoundedImageView>(R.id.ivAvatar), appContext.finAppInfo.appAvatar)

        // 应用名
        val appTitle = appContext.finAppInfo.appTitle ?: ""
        // An applet title that is null or empty falls back to the fixed label "小程序".
        if (appTitle.isEmpty()) {
            findViewById<TextView>(R.id.tvTitle).text = "小程序"
        } else {
            findViewById<TextView>(R.id.tvTitle).text = appTitle
        }

        // 应用类型
        setAppType()

        // 按钮说明
        setScopeInfo()

        // 用户授权协议
        setNotice()

        // 后台定位需两个子权限选择（使用时；使用时和离开时）
        if (scopeBean.isLocationBackgroundScope) {
            // The two-option picker is shown only for the background-location scope. For every
            // other scope its visibility stays as the layout defines it.
            findViewById<ScrollView>(R.id.svLocationBackground).visibility = View.VISIBLE
            // Pre-selects "allow in background" when the combined location status from the
            // manager's scope list counts as allowed. Otherwise "allow while using" is
            // pre-selected.
            if (AppletScopeBean.getCombineLocationScopeStatus(appletScopeManager.getAppletScopeList(false)).isAllow) {
                findViewById<ImageView>(R.id.ivAllowUsing).visibility = View.GONE
                findViewById<ImageView>(R.id.ivAllowBackground).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivAllowUsing).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivAllowBackground).visibility = View.GONE
            }
            // The two rows act like radio buttons: each click shows one check image and hides the
            // other, so exactly one stays visible. The Allow handler later reads which one is
            // showing.
            findViewById<RelativeLayout>(R.id.rlAllowUsing).setOnClickListener {
                findViewById<ImageView>(R.id.ivAllowUsing).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivAllowBackground).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.rlAllowBackground).setOnClickListener {
                findViewById<ImageView>(R.id.ivAllowUsing).visibility = View.GONE
                findViewById<ImageView>(R.id.ivAllowBackground).visibility = View.VISIBLE
            }
        }

        // 拒绝按钮
        findViewById<Button>(R.id.btnDeny).setOnClickListener {
            // Deny always saves DISALLOW, then answers every waiting callback with false.
            scopeBean.status = AppletScopeBean.Status.DISALLOW  // 拒绝授权
            appletScopeManager.updateAppletScope(scopeBean)
            // If the key has no list, nothing is called. Null entries in the list are skipped.
            requestScopeMap[requestScopeKey]?.forEach {
                it?.allow(false)
            }
            // The list is emptied before dismiss, so a callback is not called twice for this
            // request. onStop later removes the key from the map itself.
            requestScopeMap[requestScopeKey]?.clear()
            dismiss()
        }

        // 授权按钮
        findViewById<Button>(R.id.btnAllow).setOnClickListener {
            // For background location, the status is chosen from the visible check image. If
            // neither check matches, the status keeps its previous value and is saved again
            // unchanged.
            if (scopeBean.isLocationBackgroundScope) {
                if (findViewById<ImageView>(R.id.ivAllowUsing).b()) {
                    scopeBean.status = AppletScopeBean.Status.ALLOW_WHEN_USING // 使用时，允许授权
                } else if (findViewById<ImageView>(R.id.ivAllowBackground).b()) {
                    scopeBean.status = AppletScopeBean.Status.ALLOW   // 使用时和离开时，允许授权
                }
                appletScopeManager.updateAppletScope(scopeBean)
            } else {
                scopeBean.status = AppletScopeBean.Status.ALLOW   // 允许授权
                appletScopeManager.updateAppletScope(scopeBean)
            }
            // Callers receive scopeBean.isAllow as it stands after the status update, not a
            // hard-coded true.
            requestScopeMap[requestScopeKey]?.forEach {
                it?.allow(scopeBean.isAllow)
            }
            requestScopeMap[requestScopeKey]?.clear()
            dismiss()
        }

        // 仅消费点击事件
        findViewById<RelativeLayout>(R.id.rlAuthNotice).setOnClickListener { }

    }

    /**
     * The lifecycle observer is attached here, not in onCreate, so it pairs with the removal in
     * onStop on every start/stop cycle.
     */
    override fun onStart() {
        super.onStart()
        activity.lifecycleRegistry.addObserver(lifecycleObserver)
        // Full width, height wrapped to content, anchored at the bottom: this gives the
        // bottom-sheet placement.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
    }

    /**
     * Removing the key here also covers dismissal by the lifecycle observer, where no button
     * handler has run. Any callbacks still listed are discarded without a result.
     */
    override fun onStop() {
        super.onStop()
        activity.lifecycleRegistry.removeObserver(lifecycleObserver)
        requestScopeMap.remove(requestScopeKey)
    }

    /**
     * Re-applies the layout from the current configuration each time the window gains focus, so
     * the buttons match the orientation even if no change event arrived.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            onOrientationChanged(context.resources.configuration.orientation)
        }
    }

    /**
     * Landscape gives each button a fixed width of context.a(200) with weight 0. Any other
     * orientation sets width 0 and weight 1 on both, so the row's width is split equally: in a
     * 1000-pixel row each button gets 500 pixels. The casts assume both buttons sit directly in a
     * LinearLayout. requestLayout is needed because changing the params object in place does not
     * trigger a new layout pass.
     */
    private fun onOrientationChanged(orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {  // 横屏
                window?.a(null, -1)
                // 重新设置按钮的 LP
                findViewById<Button>(R.id.btnDeny).run {
                    val lp = layoutParams as LinearLayout.LayoutParams
                    lp.width = context.a(200)
                    lp.weight = 0.0f
                    requestLayout()
                }
                findViewById<Button>(R.id.btnAllow).run {
                    val lp = layoutParams as LinearLayout.LayoutParams
                    lp.width = context.a(200)
                    lp.weight = 0.0f
                    requestLayout()
                }
            }
            else -> {
                window?.b(null, -1)
                // 重新设置按钮的 LP
                findViewById<Button>(R.id.btnDeny).run {
                    val lp = layoutParams as LinearLayout.LayoutParams
                    lp.width = 0
                    lp.weight = 1.0f
                    requestLayout()
                }
                findViewById<Button>(R.id.btnAllow).run {
                    val lp = layoutParams as LinearLayout.LayoutParams
                    lp.width = 0
                    lp.weight = 1.0f
                    requestLayout()
                }
            }
        }
    }

    /**
     * The type label is hidden for "release" and when getAppTypeText returns null or blank. In
     * both cases the text is cleared as well, so no earlier value remains.
     */
    private fun setAppType() {
        // 正式版
        if (appContext.finAppInfo.appType == "release") {
            findViewById<TextView>(R.id.tvAppType).visibility = View.GONE
            findViewById<TextView>(R.id.tvAppType).text = ""
        } else {
            appContext.finAppInfo.getAppTypeText(context).let {
                if (it.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tvAppType).visibility = View.GONE
                    findViewById<TextView>(R.id.tvAppType).text = ""
                } else {
                    findViewById<TextView>(R.id.tvAppType).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvAppType).text = it
                }
            }
        }
    }

    /**
     * The info icon that leads to the notice page is visible only when privacySettingType equals
     * 2.
     */
    private fun setNotice() {
        findViewById<ImageView>(R.id.ivAuthInfo).visibility =
            if (appContext.finAppInfo.privacySettingType == 2) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Taps on either arrow are ignored while a page switch is still animating, so switches
        // cannot overlap. The flag is set before the switch starts. It is cleared only by the
        // listener on inAnimationFromRight or outAnimationToRight, and each direction uses one of
        // those two, so every switch releases it.
        findViewById<ImageView>(R.id.ivAuthInfo).setOnClickListener(NoticeClickListener(this))
        // The back arrow returns to the previous page of the ViewSwitcher using the left/right
        // animation pair.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (isInAnimation) {
                return@setOnClickListener
            }
            isInAnimation = true
            // The in and out animations are set before showPrevious because the ViewSwitcher
            // applies the animations that are current when the switch happens.
            findViewById<ViewSwitcher>(R.id.viewSwitcher).apply {
                setInAnimation(inAnimationFromLeft)
                setOutAnimation(outAnimationToRight)
                showPrevious()
            }
        }
    }

    /**
     * Fills the scope title and, where available, a purpose message for that scope.
     */
    private fun setScopeInfo() {
        findViewById<TextView>(R.id.tvDesc).text = scopeBean.getDesc(context)
        // 从隐私设置中读取各权限的用途说明
        val permission = j.a.a(context.applicationContext as Application).b()
            .f(appContext.appId.orEmpty())
        // Several scopes share one message: scope.getPhoneNumber and scope.userInfo both use
        // userMes, and both location scopes use locationMes. Any unlisted scope gets null.
        val detailInfo = when (scopeBean.scope) {
            "scope.bluetooth" -> permission?.userMessageType?.bluetooth
            "scope.getPhoneNumber" -> permission?.userMessageType?.userMes
            "scope.userInfo" -> permission?.userMessageType?.userMes
            "scope.userLocation" -> permission?.userMessageType?.locationMes
            "scope.userLocationBackground" -> permission?.userMessageType?.locationMes
            "scope.camera" -> permission?.userMessageType?.camera
            "scope.record" -> permission?.userMessageType?.microphone
            "scope.writePhotosAlbum" -> permission?.userMessageType?.photoAlbum
            "scope.addPhoneContact" -> permission?.userMessageType?.addressBook
            else -> null
        }
        findViewById<TextView>(R.id.tvDetail).text = detailInfo
        // A detail that is null or empty hides the row instead of leaving a blank line.
        if (detailInfo.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
        }
    }

    /**
     * A StateListDrawable uses the first state set that matches. Pressed is listed first, and
     * -state_pressed matches whenever the view is not pressed, so every state picks one of the two
     * rounded rectangles. Both rectangles share the same stroke width and corner radius, and only
     * the fill and border colours differ.
     */
    private fun getButtonBackground(config: FinAppConfig.UIConfig.AuthViewConfig.AuthButtonConfig): Drawable {
        val drawable = StateListDrawable()
        val strokeWidth = activity.a(0.5f)
        val cornerRadius = activity.a(config.cornerRadius).toFloat()
        drawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(config.pressedBackgroundColor)
                setStroke(
                    strokeWidth,
                    config.pressedBorderColor
                )
                setCornerRadius(cornerRadius)
            })
        drawable.addState(
            intArrayOf(-android.R.attr.state_pressed),
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(config.normalBackgroundColor)
                setStroke(
                    strokeWidth,
                    config.normalBorderColor
                )
                setCornerRadius(cornerRadius)
            })
        return drawable
    }

    /**
     * The entries pair by index: states[0], pressed, takes colors[0] = pressedTextColor, and every
     * other state takes normalTextColor.
     */
    private fun getButtonTextColor(config: FinAppConfig.UIConfig.AuthViewConfig.AuthButtonConfig): ColorStateList {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_pressed)
        )
        val colors = intArrayOf(config.pressedTextColor, config.normalTextColor)
        return ColorStateList(states, colors)
    }
}
