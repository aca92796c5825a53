/*
 * Robolectric tests that drive FinAppHomeActivity.requestScope and the AppletScopeDialog it shows.
 * They cover shared dialogs for repeated requests, stored allow and deny decisions, background
 * location choices, the privacy notice page with its links and back navigation, and the dark
 * landscape layout. Each test collects callback answers in a list and reads stored statuses back
 * through a fresh AppletScopeManager for the same applet id.
 */
package com.syvonix.lib.applet.main

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.f.d.a
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean.Status
import com.syvonix.lib.applet.modules.applet_scope.ui.AppletScopeDialog
import com.syvonix.lib.applet.rest.model.PrivacySetting

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FinAppHomeActivityTest {

    /**
     * JUnit creates a new test instance per test, so this list starts empty each time.
     */
    private val answers = mutableListOf<Boolean>()

    /**
     * setup() runs the activity through create, start, resume and visible, so the controller holds
     * a resumed activity.
     */
    private fun openApplet(info: FinAppInfo) = Robolectric.buildActivity(
        FinAppHomeActivity::class.java, Intent().putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, info)
    ).setup()

    /**
     * The cast fails if the latest dialog is not an AppletScopeDialog.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog() as AppletScopeDialog

    private fun AppletScopeDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun AppletScopeDialog.visibility(id: Int) = findViewById<View>(id).visibility

    private fun AppletScopeDialog.click(id: Int) = findViewById<View>(id).performClick()

    /** The frames that Android would draw while the page animation runs, up to its end. */
    private fun endAnimation(animation: Animation) {
        // The first call fixes the start time at 0; the second, at 10 000 ms, runs any animation
        // shorter than that to its end so its end callbacks fire.
        animation.getTransformation(0, Transformation())
        animation.getTransformation(10_000, Transformation())
    }

    @Test
    fun twoRequestsShareOneDialogAndTheAllowIsKept() {
        val setting = PrivacySetting(PrivacySetting.UserMessageType(locationMes = "用于查询当地天气"))
        val activity = openApplet(FinAppInfo("weather", "天气", appType = "trial", privacySetting = setting)).get()
        // Both requests are for the same undecided scope, so the second joins the first one's
        // callback list.
        activity.requestScope("scope.userLocation") { answers += it }
        activity.requestScope("scope.userLocation") { answers += it }

        // Two requests produce one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val dialog = shownDialog()
        // The title comes from appTitle, 体验版 from appType trial, and the detail line from
        // locationMes in the privacy setting.
        assertEquals(listOf("天气", "体验版", "获取你的位置信息", "用于查询当地天气"),
            listOf(R.id.tvTitle, R.id.tvAppType, R.id.tvDesc, R.id.tvDetail).map { dialog.text(it) })
        assertEquals(View.VISIBLE, dialog.visibility(R.id.tvDetail))
        // For foreground location the background choice rows stay hidden.
        assertEquals(View.GONE, dialog.visibility(R.id.svLocationBackground))

        dialog.click(R.id.btnAllow)
        // One click answers both queued callbacks and closes the dialog.
        assertEquals(listOf(true, true), answers)
        assertFalse(dialog.isShowing)
        // single() shows that ALLOW is the only decided scope for this applet.
        assertEquals(Status.ALLOW, AppletScopeManager(activity, "weather").getAppletScopeList(true).single().status)
        activity.requestScope("scope.userLocation") { answers += it }
        assertEquals(listOf(true, true, true), answers)
        // The third request is answered from storage: answers grows, but no dialog is added.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun denyIsKeptAndAnUntitledReleaseShowsNoTypeNorPurpose() {
        // No title, a release type and no privacy setting.
        val activity = openApplet(FinAppInfo("scanner", appType = "release")).get()
        activity.requestScope("scope.camera") { answers += it }
        val dialog = shownDialog()
        // A missing title shows 小程序.
        assertEquals("小程序", dialog.text(R.id.tvTitle))
        // release has no type label, the missing privacy setting hides the detail line, and
        // privacySettingType 0 hides the notice icon.
        assertEquals(View.GONE, dialog.visibility(R.id.tvAppType))
        assertEquals(View.GONE, dialog.visibility(R.id.tvDetail))
        assertEquals(View.GONE, dialog.visibility(R.id.ivAuthInfo))

        dialog.click(R.id.btnDeny)
        // Deny stores DISALLOW, so the later request is answered false without another dialog.
        assertEquals(Status.DISALLOW, AppletScopeManager(activity, "scanner").getAppletScopeList(true).single().status)
        activity.requestScope("scope.camera") { answers += it }
        assertEquals(listOf(false, false), answers)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun backgroundLocationRowsFollowTheCombinedLocationStatus() {
        val activity = openApplet(FinAppInfo("map")).get()
        val manager = AppletScopeManager(activity, "map")
        // Foreground location is allowed before the background request, so the combined status
        // starts as ALLOW.
        manager.updateAppletScope(AppletScopeBean("scope.userLocation", Status.ALLOW))
        activity.requestScope("scope.userLocationBackground") { answers += it }
        var dialog = shownDialog()
        // Under the combined ALLOW, the background row's icon shows and the in-use row's icon is
        // hidden.
        assertEquals(View.GONE, dialog.visibility(R.id.ivAllowUsing))
        assertEquals(View.VISIBLE, dialog.visibility(R.id.ivAllowBackground))
        dialog.click(R.id.rlAllowUsing)
        dialog.click(R.id.btnAllow)
        // Choosing the in-use row stores ALLOW_WHEN_USING, whose isAllow is false.
        assertEquals(listOf(false), answers)
        // The stored background decision now overrides the foreground ALLOW in the combined
        // status.
        assertEquals(Status.ALLOW_WHEN_USING, AppletScopeBean.getCombineLocationScopeStatus(manager.getAppletScopeList(false)))

        // A new applet id has its own preferences, so nothing is decided and the in-use icon shows
        // instead.
        val other = openApplet(FinAppInfo("bus")).get()
        other.requestScope("scope.userLocationBackground") { answers += it }
        dialog = shownDialog()
        assertEquals(View.VISIBLE, dialog.visibility(R.id.ivAllowUsing))
        assertEquals(View.GONE, dialog.visibility(R.id.ivAllowBackground))
        dialog.click(R.id.rlAllowBackground)
        dialog.click(R.id.btnAllow)
        // Choosing the background row and allowing answers true.
        assertEquals(listOf(false, true), answers)
    }

    @Test
    fun noticePageNamesTheScopeLinksGuideAndComplaintAndGoesBack() {
        // appletText 轻应用 replaces 小程序 in the dialog's text.
        FinAppClient.init(RuntimeEnvironment.getApplication(), FinAppConfig().apply { appletText = "轻应用" })
        // Type 2 shows the notice icon, and this title itself contains 小程序.
        val activity = openApplet(FinAppInfo("shop", "小程序商城", privacySettingType = 2)).get()
        activity.requestScope("scope.record") { answers += it }
        val dialog = shownDialog()
        val switcher = dialog.findViewById<ViewSwitcher>(R.id.viewSwitcher)
        assertEquals("仅在使用轻应用期间", dialog.text(R.id.tvAllowUsing))

        dialog.click(R.id.ivAuthInfo)
        // The icon switches to the notice page, which is child 1.
        assertEquals(1, switcher.displayedChild)
        val notice = dialog.findViewById<TextView>(R.id.tvAuthNotice)
        val text = notice.text as Spanned
        // The scope name for scope.record is 麦克风. The sentence uses 轻应用, while the title 小程序商城
        // keeps its 小程序 inside the guide link.
        assertEquals("开发者将在获得你的明示同意后收集你的麦克风，用于轻应用的相应功能。你可以阅读《小程序商城隐私保护指引》" +
            "了解详情；如认为开发者违规收集或使用你的信息，可以投诉。", text.toString())
        // Clicking each span records the intent it started, so the check covers each link's order,
        // text, action and page.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            it.onClick(notice)
            val intent = shadowOf(activity).nextStartedActivity
            "${text.substring(text.getSpanStart(it), text.getSpanEnd(it))} ${intent.action} ${intent.dataString}"
        }
        assertEquals(listOf(
            "小程序商城隐私保护指引 ${Intent.ACTION_VIEW} https://app.example/applet/privacy-guide?appId=shop",
            "投诉 ${Intent.ACTION_VIEW} https://app.example/applet/complaint?appId=shop"
        ), links)

        // While the incoming animation runs, back is ignored and the notice stays shown.
        dialog.click(R.id.ivBack)
        assertEquals(1, switcher.displayedChild)
        endAnimation(switcher.inAnimation)
        // After that animation ends, back returns to the first page.
        dialog.click(R.id.ivBack)
        assertEquals(0, switcher.displayedChild)
        endAnimation(switcher.outAnimation)
        // Idling 100 ms after the outgoing animation lets delayed main-thread work run before the
        // notice is reopened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        dialog.click(R.id.ivAuthInfo)
        assertEquals(1, switcher.displayedChild)
        // Reopening shows the same notice text as the first time.
        assertEquals(text.toString(), notice.text.toString())
    }

    /**
     * The land-night qualifiers run this test in landscape with the night configuration.
     */
    @Test
    @Config(qualifiers = "land-night")
    fun darkLandscapeDialogHasDarkColoursFixedButtonsAndClosesWithTheActivity() {
        val controller = openApplet(FinAppInfo("night"))
        controller.get().requestScope("scope.bluetooth") { answers += it }
        val dialog = shownDialog()
        val config = FinAppClient.uiConfig.authViewConfig
        // The title uses the dark applet-name colour from the default config.
        assertEquals(config.appletNameDarkColor, dialog.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        // Button sizes are read after the window gains focus.
        dialog.onWindowFocusChanged(true)
        val deny = dialog.findViewById<View>(R.id.btnDeny).layoutParams as LinearLayout.LayoutParams
        // In landscape the deny button gets a fixed width of 200 dp in pixels and no weight.
        assertEquals(controller.get().a(200), deny.width)
        assertEquals(0f, deny.weight)

        // Destroying the activity closes the dialog without answering the pending callback.
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
        assertEquals(listOf<Boolean>(), answers)
    }
}
