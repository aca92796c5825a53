/*
 * Handles a tap that slides the scope dialog's ViewSwitcher to its notice page. On the first tap,
 * it also fills that page with a clickable authorization notice. The notice is formatted from the
 * scope name, a privacy-guide title built from the app title, and a complaint label, and then
 * passed through s.c. Spans attached to the title and complaint words make them tappable, and each
 * span receives this listener.
 */
package com.syvonix.lib.applet.modules.applet_scope.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.f.d.s

class NoticeClickListener(val dialog: AppletScopeDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.isInAnimation) {
            return
        }
        dialog.findViewById<ViewSwitcher>(R.id.viewSwitcher)
            .setInAnimation(dialog.inAnimationFromRight)
        dialog.findViewById<ViewSwitcher>(R.id.viewSwitcher)
            .outAnimation = dialog.outAnimationToLeft
        // The flag is raised before showNext, so a second tap during the slide returns at the
        // guard above.
        dialog.isInAnimation = true
        dialog.findViewById<ViewSwitcher>(R.id.viewSwitcher).showNext()
        val tvAuthNotice = dialog.findViewById<TextView>(R.id.tvAuthNotice)
        // The notice text is built only once
        if (tvAuthNotice.text.isNotEmpty()) {
            return
        }
        val finAppInfo = dialog.appContext.finAppInfo
        val privacyProtectTitle = dialog.context.getString(
            R.string.fin_applet_privacy_protect_guide_title,
            finAppInfo.appTitle
        )
        val complaint = dialog.context.getString(R.string.fin_applet_complaint)
        val notice = s.c(
            dialog.context.getString(
                R.string.fin_applet_third_userinfo_auth_notice,
                dialog.scopeBean.getScopeName(dialog.activity),
                privacyProtectTitle,
                complaint
            ), privacyProtectTitle
        )
        val authNotice = SpannableStringBuilder(notice)
        // Each span covers the first occurrence of its string within notice; the end index is that
        // start plus the string's length.
        authNotice.setSpan(
            PrivacyGuideSpan(this, finAppInfo),
            notice.indexOf(privacyProtectTitle),
            notice.indexOf(privacyProtectTitle) + privacyProtectTitle.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        authNotice.setSpan(
            ComplaintSpan(this),
            notice.indexOf(complaint),
            notice.indexOf(complaint) + complaint.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the spans would not reach their click handlers.
        tvAuthNotice.movementMethod = LinkMovementMethod.getInstance()
        tvAuthNotice.text = authNotice
    }

}
