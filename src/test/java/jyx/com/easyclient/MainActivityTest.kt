/*
 * Runs MainActivity under Robolectric and checks its agreement dialog from end to end. Each
 * bracketed link in the dialog text is clicked, and the test checks that it starts an activity
 * whose title and url extras match that link. The first of those intents then opens MyWebActivity,
 * which must show the title and load the URL. Finally, "yes" must close the dialog and keep the
 * activity, while "no" on a new activity must finish it.
 */
package jyx.com.easyclient

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun agreementLinksOpenWebPagesYesKeepsTheAppAndNoLeaves() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The latest shown dialog is the one setup just opened, so it is read before any other
        // activity is built.
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.agreement_dialog_content)
        val text = content.text as Spanned
        val opened = listOf("《用户协议》", "《隐私条款》").map { link ->
            val span = text.getSpans(0, text.length, ClickableSpan::class.java)
                .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == link }
            span.onClick(content)
            // Popping the next started intent right after each click pairs each link with its own
            // intent.
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(
            listOf("用户协议 https://app.example/auth/user-agreement", "隐私条款 https://app.example/auth/privacy-agreement"),
            opened.map { "${it.getStringExtra("title")} ${it.getStringExtra("url")}" }
        )

        val web = Robolectric.buildActivity(MyWebActivity::class.java, opened[0]).setup().get()
        // The WebView is expected to be the first child of the content root.
        val webView = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("用户协议", web.title)
        assertEquals("https://app.example/auth/user-agreement", shadowOf(webView).lastLoadedUrl)

        dialog.findViewById<TextView>(R.id.agreement_dialog_yes).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        // A new activity is built because the first dialog is already closed, and its own dialog
        // becomes the latest one.
        val declined = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.agreement_dialog_no).performClick()
        assertTrue(declined.isFinishing)
    }
}
