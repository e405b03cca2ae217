/*
 * Builds a shortcut popup. A 273x210dp transparent layout is centered in the view, and a 253x197dp
 * background panel is centered vertically and holds a four-column grid. A text close button sits
 * near the bottom, and a round close button overlaps the panel's top-right corner. The grid, panel
 * and both buttons get ids.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ShortcutGridLayout extends RelativeLayout {

    public ShortcutGridLayout(Context context) {
        super(context);

        // Empty and transparent; nothing is added to it, so it only takes up space.
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 273F), com.android.imageloader.AdUtils.dp(context, 210F));
        linearLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        addView(linearLayout, linearLayoutLayoutParams);

        LinearLayout scLayout = new LinearLayout(context);
        scLayout.setPadding(5, 5, 5, 5);
        scLayout.setId(R.id.SC_LAYOUT);
        scLayout.setGravity(Gravity.CENTER);
        LayoutParams scLayoutParams = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 253F), com.android.imageloader.AdUtils.dp(context, 197F));
        // Only CENTER_VERTICAL is set, so the panel sits at the left edge horizontally.
        scLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        scLayout.setBackgroundDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_shortcutad_bg"));
        addView(scLayout, scLayoutParams);
        GridView gridView = new GridView(context);
        gridView.setId(R.id.launcher_grid);
        // A cache color hint of 0 and a transparent selector keep the panel background visible
        // while scrolling and on selection.
        gridView.setCacheColorHint(0);
        gridView.setSelector(new ColorDrawable(0));
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        // Four columns across 253dp leave about 63dp per cell, less the panel's 5px padding.
        gridView.setNumColumns(4);

        int marginBottom = com.android.imageloader.AdUtils.dp(context, 5F);
        RelativeLayout.LayoutParams gridViewLayoutParams = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 253F), com.android.imageloader.AdUtils.dp(context, 163F));
        // 5dp above and below the grid; 163dp plus these margins stays inside the 197dp panel.
        gridViewLayoutParams.topMargin = com.android.imageloader.AdUtils.dp(context, 5F);
        gridViewLayoutParams.bottomMargin = marginBottom;
        gridViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scLayout.addView(gridView, gridViewLayoutParams);

        Button bintBtn = new Button(context);
        bintBtn.setFocusable(false);
        bintBtn.setBackgroundDrawable(new ColorDrawable(0));
        bintBtn.setTextColor(Color.parseColor("#a3a4a8"));
        bintBtn.setId(R.id.SC_CLOSE_BTN_TEXT);
        // The label is an escaped Unicode literal.
        bintBtn.setText("\u5173\u95ED");
        bintBtn.setTextSize(13F);
        bintBtn.setPadding(1, 1, 1, 1);
        LayoutParams bintBtnLayoutParams = new RelativeLayout.LayoutParams(com.android.imageloader.AdUtils.dp(context, 33F), com.android.imageloader.AdUtils.dp(context, 18F));
        bintBtnLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // Horizontal placement is a fixed 113dp from the left rather than a centering rule; the
        // button sits 8dp above the bottom.
        bintBtnLayoutParams.leftMargin = com.android.imageloader.AdUtils.dp(context, 113F);
        bintBtnLayoutParams.bottomMargin = com.android.imageloader.AdUtils.dp(context, 8F);
        addView(bintBtn, bintBtnLayoutParams);

        int defaultSize = com.android.imageloader.AdUtils.dp(context, 26F);
        RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(defaultSize, defaultSize);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.SC_LAYOUT);
        closeBtnLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.SC_LAYOUT);
        // Negative margins push the 26dp button 6dp past the panel's top and right edges, so it
        // overlaps the corner.
        closeBtnLayoutParams.rightMargin = -com.android.imageloader.AdUtils.dp(context, 6F);
        closeBtnLayoutParams.topMargin = -com.android.imageloader.AdUtils.dp(context, 6F);
        Button closeButton = new Button(context);
        closeButton.setId(R.id.SC_CLOSE_BTN);
        closeButton.setBackgroundDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_dtop_closebtn"));
        addView(closeButton, closeBtnLayoutParams);

    }
}
