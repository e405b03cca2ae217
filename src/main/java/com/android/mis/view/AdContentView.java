/*
 * Builds a full-screen layout for a centered square ad area without XML. A transparent mask fills
 * the whole view, and a square image container sits in the middle, sized to three quarters of the
 * shorter screen edge. Inside that container, a page flipper and a hidden single image view both
 * fill the square. A close button sits at the container's top-right corner and a page-dot
 * indicator sits just above it, both placed by rules that refer to the container's id
 * R.id.ImageLayout.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.imageloader.AppConfig;
import com.android.mis.widget.AdImageView;

public final class AdContentView extends RelativeLayout {

    /**
     * Screen size in pixels, possibly scaled up by the constructor; used only to work out the
     * image square.
     */
    private int screenHeight;
    private int screenWidth;

    public AdContentView(Context context) {
        super(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // "window" is the string value of Context.WINDOW_SERVICE; the metrics come from the
        // default display.
        WindowManager window = (WindowManager) context.getSystemService("window");
        window.getDefaultDisplay().getMetrics(displaymetrics);
        float scaleRatio = displaymetrics.density;
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // small screen sizes are scaled up by the display density
        if (screenWidth <= 320) {
            // For example, a reported 320x480 at density 1.5 becomes 480x720; ceil rounds any
            // fractional result up. Widths above 320 are kept as reported.
            screenWidth = (int) Math.ceil(screenWidth * scaleRatio);
            screenHeight = (int) Math.ceil(screenHeight * scaleRatio);
        }
        // The shorter edge sets the square: a 480x800 screen gives minEdge 480 and imageSize 360,
        // with the cast truncating toward zero.
        int minEdge = screenWidth < screenHeight ? screenWidth : screenHeight ;
        int imageSize = (int) (minEdge * 0.75);
        setGravity(Gravity.CENTER);

        // Added first, so the mask is drawn beneath every later child.
        LinearLayout maskLayout = new LinearLayout(context);
        maskLayout.setId(R.id.MaskLayout);
        maskLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams maskLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(maskLayout, maskLayoutParams);

        // The close button and indicator rules below anchor to this container's id, so it must
        // keep R.id.ImageLayout.
        LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout imageLayout = new RelativeLayout(context);
        imageLayout.setId(R.id.ImageLayout);
        imageLayout.setBackgroundColor(Color.TRANSPARENT);
        addView(imageLayout, imageLayoutParams);

        AdListLayout adListLayout = new AdListLayout(context);
        adListLayout.setId(R.id.ImageList);
        // One params object serves both children of the container, so both fill it. The image view
        // starts GONE, which leaves the flipper visible at first.
        RelativeLayout.LayoutParams flipperLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        imageLayout.addView(adListLayout, flipperLayoutParams);

        AdImageView adImageView = new AdImageView(context);
        adImageView.setId(R.id.Image);
        adImageView.setVisibility(View.GONE);
        imageLayout.addView(adImageView, flipperLayoutParams);

        AdImageButton closeButton = new AdImageButton(context);
        closeButton.setId(R.id.CloseButton);
        closeButton.setBackgroundDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_dtop_closebtn"));
        // The value returned by getRetryCount picks the close button style. A value of 1 gives a
        // 12dp button inset 6dp with a different drawable; any other value keeps 20dp inset 2dp.
        int markType = AppConfig.getInstance().getRetryCount(context);
        int closeButtonWidth = com.android.imageloader.AdUtils.dp(context, 20F);
        int closeButtonMargin = com.android.imageloader.AdUtils.dp(context, 2F);
        if (markType == 1) {
            closeButtonWidth = com.android.imageloader.AdUtils.dp(context, 12F);
            closeButtonMargin = com.android.imageloader.AdUtils.dp(context, 6F);
            closeButton.setBackgroundDrawable(com.android.imageloader.AdUtils.getDrawable(context, "d_cloesbtn_top"));
        }
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonWidth);
        // Aligning right and top edges with the container puts the button inside its top-right
        // corner, pulled in by the margin.
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ImageLayout);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ImageLayout);
        closeButtonLayoutParams.topMargin = closeButtonMargin;
        closeButtonLayoutParams.rightMargin = closeButtonMargin;
        addView(closeButton, closeButtonLayoutParams);

        AdIndicator adIndicator = new AdIndicator(context);
        adIndicator.setId(R.id.Indicator);
        // The first drawable becomes the unselected dot and the second the selected one, matching
        // the indices AdIndicator.updateDots reads.
        adIndicator.setDotDrawables(com.android.imageloader.AdUtils.getDrawable(context, "d_page_normol")
                , com.android.imageloader.AdUtils.getDrawable(context, "d_page_selecte_orange"));
        adIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
        int dotHeight = com.android.imageloader.AdUtils.dp(context, 10F);
        RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dotHeight);
        indicatorLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ImageLayout);
        indicatorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // ALIGN_TOP places the indicator's top on the container's top, and the -20dp margin lifts
        // it. A 10dp-tall bar then spans from 20dp to 10dp above the square, outside the image.
        indicatorLayoutParams.topMargin = -com.android.imageloader.AdUtils.dp(context, 20F);
        addView(adIndicator, indicatorLayoutParams);

    }

}
