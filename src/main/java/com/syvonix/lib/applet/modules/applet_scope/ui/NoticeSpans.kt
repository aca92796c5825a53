/*
 * Clickable text spans for the authorization notice. Each opens an applet's privacy guide or
 * complaint page by starting an ACTION_VIEW intent for a web address.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

import com.syvonix.lib.applet.main.FinAppInfo

/**
 * 以网页打开小程序的隐私保护指引
 */
class PrivacyGuideSpan(
    private val listener: NoticeClickListener,
    private val finAppInfo: FinAppInfo
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // The guide page takes its appId from the FinAppInfo given to the span, while the
        // complaint page reads it from the dialog's appContext.
        openAppletPage(listener.dialog.context, "privacy-guide", finAppInfo.appId)
    }
}

/**
 * 以网页打开小程序的投诉页
 */
class ComplaintSpan(private val listener: NoticeClickListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        openAppletPage(listener.dialog.context, "complaint", listener.dialog.appContext.appId)
    }
}

private fun openAppletPage(context: Context, page: String, appId: String?) {
    // The appId is URL-encoded, and a null appId becomes an empty query value.
    val url = "https://app.example/applet/$page?appId=${Uri.encode(appId.orEmpty())}"
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
