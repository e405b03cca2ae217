/*
 * Lays out a single ad page: an image filling the whole view, a fixed-size button at the bottom
 * center, and a one-line grey tip just above the button. The tip and button are tied together
 * through the TryNowBtn id.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mis.widget.AdImageView;

public final class AdPageView extends RelativeLayout {

	public AdPageView(Context context) {
		super(context);
		final AdImageView image = new AdImageView(context);
		image.setId(R.id.Image);
		RelativeLayout.LayoutParams pi = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		this.addView(image, pi);

        TextView adTipTextView = new TextView(context);
        adTipTextView.setId(R.id.AdTip);
        adTipTextView.setSingleLine(true);
        adTipTextView.setTextSize(12F);
        adTipTextView.setEllipsize(TextUtils.TruncateAt.END);
        // This bottom padding is in raw pixels, unlike the dp-converted sizes around it.
        adTipTextView.setPadding(0, 0, 0, 10);
        adTipTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        adTipTextView.setTextColor(Color.parseColor("#9a9a9a"));

        Button tryButton = new Button(context);
        tryButton.setFocusable(false);
        tryButton.setBackgroundDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_btnbg_orange"));
        tryButton.setId(R.id.TryNowBtn);
        tryButton.setTextSize(18F);
        tryButton.setPadding(1, 0, 1, 1);
        // The label is an escaped Unicode literal.
        tryButton.setText("\u7ACB\u5373\u4F53\u9A8C");
        tryButton.setTextColor(Color.WHITE);
        tryButton.setGravity(Gravity.CENTER);
        // The button is 126x33dp, centered horizontally, 10dp above the bottom edge.
        LayoutParams btn = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 126F),
                com.android.imageloader.AdUtils.dp(context, 33F));
        btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btn.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn.bottomMargin = com.android.imageloader.AdUtils.dp(context, 10F);
        addView(tryButton, btn);
        LayoutParams tipLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_TOP to the button plus a -18dp margin puts the tip's top 18dp above the button's
        // top.
        tipLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.TryNowBtn);
        tipLayoutParams.topMargin = -com.android.imageloader.AdUtils.dp(context, 18F);
        addView(adTipTextView, tipLayoutParams);

    }
}
