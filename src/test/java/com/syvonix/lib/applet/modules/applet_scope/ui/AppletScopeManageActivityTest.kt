/*
 * Robolectric tests for AppletScopeManageActivity, the list of used applets with their decided
 * scopes. They cover the title and empty text, order by last use, scope summaries, icons loaded
 * from a local file and switching a scope off from a row. They also check that a row rebound to
 * another applet does not take a late icon.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.FinAppInfo
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean.Status

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppletScopeManageActivityTest {

    /**
     * A file URI to a drawable in the source tree, which URL.openStream in ImageLoader can read
     * without a network; the relative path resolves against the working directory.
     */
    private val icon = File("src/main/res/drawable/fin_applet_ic_selected_light.png").toURI().toString()

    /**
     * Opening the activity records the applet as used, with the title 应用 plus the id and the
     * shared icon.
     */
    private fun openApplet(appId: String) = Robolectric.buildActivity(
        FinAppHomeActivity::class.java,
        Intent().putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, FinAppInfo(appId, "应用$appId", icon))
    ).setup().get()

    @Test
    fun listsOpenedAppletsWithTheirScopesAndSwitchesOneOff() {
        FinAppClient.init(RuntimeEnvironment.getApplication(), FinAppConfig().apply { appletText = "轻应用" })
        // No applet has been opened yet in this test, so the list is empty.
        val empty = Robolectric.buildActivity(AppletScopeManageActivity::class.java).setup().get()
        // Both texts show 轻应用 in place of 小程序.
        assertEquals("轻应用授权管理", empty.findViewById<TextView>(R.id.navigationBar).text.toString())
        assertEquals("你还没有使用过轻应用", empty.findViewById<TextView>(R.id.tvEmpty).text.toString())

        val first = openApplet("a")
        AppletScopeManager(first, "a").updateAppletScope(AppletScopeBean("scope.camera", Status.ALLOW))
        val second = openApplet("b")
        val manager = AppletScopeManager(second, "b")
        // take(5) decides the first five scopes in SCOPES order for b, including background
        // location.
        AppletScopeBean.SCOPES.keys.take(5).forEach { manager.updateAppletScope(AppletScopeBean(it, Status.DISALLOW)) }
        openApplet("c")
        // Reopening a moves it back to the front, giving the order a, c, b.
        openApplet("a")

        val activity = Robolectric.buildActivity(AppletScopeManageActivity::class.java).setup().get()
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val rows = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
        // b has five decided scopes, so its summary names four, joined by 、, and then adds 等其他1个.
        // DISALLOW still counts as decided.
        assertEquals(listOf(
            "应用a 摄像头",
            "应用c 未使用任何权限",
            "应用b 蓝牙、手机号码、用户信息、位置信息等其他1个"
        ), rows.map { "${it.findViewById<TextView>(R.id.tvName).text} ${it.findViewById<TextView>(R.id.tvScope).text}" })
        val icons = rows.map { it.findViewById<ImageView>(R.id.ivIcon) }
        // Loads finish on background threads and post to the main looper, so the test idles it in
        // 10 ms steps for up to 200 × 10 = 2000 ms.
        repeat(200) {
            if (icons.any { it.drawable == null }) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertTrue(icons.all { it.drawable != null })

        // Clicking a's row opens an alert dialog, and picking its first item leaves camera as
        // DISALLOW.
        rows[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(Status.DISALLOW, AppletScopeManager(activity, "a").getAppletScopeList(true).single().status)
        // The dialog count is saved so that the next request can be shown to add no dialog.
        val shown = ShadowDialog.getShownDialogs().size
        val answers = mutableListOf<Boolean>()
        openApplet("a").requestScope("scope.camera") { answers += it }
        // The changed decision answers the next request with false at once.
        assertEquals(listOf(false), answers)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aRowReusedForAnotherAppletDropsTheEarlierIcon() {
        // b's icon is empty, so its load returns without a callback.
        val adapter = AppletScopeManageActivity.ScopeAdapter(listOf(FinApplet("a", "应用a", icon), FinApplet("b", "应用b", "")))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val reused = adapter.onCreateViewHolder(parent, 0)
        val other = adapter.onCreateViewHolder(parent, 0)
        // other is bound to a to give the test a load it can wait for, while reused is bound to a
        // and then rebound to b.
        adapter.onBindViewHolder(reused, 0)
        adapter.onBindViewHolder(other, 0)
        adapter.onBindViewHolder(reused, 1)
        // By the time other's icon arrives, a's load for reused has had the same time to finish;
        // the extra 50 ms and idle give it more.
        repeat(200) {
            if (other.itemView.findViewById<ImageView>(R.id.ivIcon).drawable == null) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        // The late drawable for a must not land on the row that now shows b.
        assertNull(reused.itemView.findViewById<ImageView>(R.id.ivIcon).drawable)
    }
}
