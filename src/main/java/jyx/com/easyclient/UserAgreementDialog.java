/*
 * Shows a modal agreement dialog whose body text holds two tappable titles, each opening
 * MyWebActivity with a "url" and "title" extra. One caller-supplied listener receives clicks from
 * both the decline and accept buttons, and only accept also dismisses the dialog here. The text
 * and spans are built once in onCreate.
 */
package jyx.com.easyclient;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public class UserAgreementDialog extends Dialog {

    /**
     * Shared by both buttons, so the caller must tell them apart by the clicked view, for example
     * by its id.
     */
    private final View.OnClickListener mClickListener;

    public UserAgreementDialog(Context context, View.OnClickListener clickListener) {
        super(context, R.style.CommonDialog);
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_dialog_layout);
        TextView contentView = findViewById(R.id.agreement_dialog_content);

        View noView = findViewById(R.id.agreement_dialog_no);
        noView.setOnClickListener(mClickListener);
        View yesView = findViewById(R.id.agreement_dialog_yes);
        // The listener runs before dismiss, so it still sees the dialog showing.
        yesView.setOnClickListener(v -> {
            mClickListener.onClick(v);
            UserAgreementDialog.this.dismiss();
        });
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
        // Without LinkMovementMethod, touches never reach ClickableSpan.onClick and the titles
        // stay inert.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        String str = getContext().getResources().getString(R.string.user_agreement_content);
        // Each bracketed title must occur in the resource text, since indexOf returns -1 when it
        // is absent.
        int start = str.indexOf("《用户协议》");
        SpannableString spanStr = new SpannableString(str);
        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), MyWebActivity.class);
                intent.putExtra("url", "https://app.example/auth/user-agreement");
                intent.putExtra("title", "用户协议");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The superclass applies the link color and underline, which are then replaced by
                // a fixed blue and no underline.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#2274EE"));
                ds.setUnderlineText(false);
            }
        };
        int start2 = str.indexOf("《隐私条款》");
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), MyWebActivity.class);
                intent.putExtra("url", "https://app.example/auth/privacy-agreement");
                intent.putExtra("title", "隐私条款");
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#2274EE"));
                ds.setUnderlineText(false);
            }
        };
        // A length of 6 covers both brackets plus the four title characters, so a title found at
        // 10 spans 10 to 16 exclusive.
        spanStr.setSpan(clickableSpan, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(clickableSpan2, start2, start2 + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(spanStr);
        // This hides the highlight background drawn while a span is pressed.
        contentView.setHighlightColor(Color.TRANSPARENT);
        // Taps outside the dialog cannot close it, so it closes only through a button's handling.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Both overrides only delegate to Dialog.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
