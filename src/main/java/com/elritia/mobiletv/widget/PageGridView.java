/*
 * Paints a loading footer over the grid's bottom edge by hand: the footer is never added as a
 * child, so dispatchDraw measures, lays out and draws it while it is visible.
 */
package com.elritia.mobiletv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.elritia.mobiletv.R;

/**
 * A paged grid: while the next page loads, a footer ("loading") shows at its bottom.
 */
public class PageGridView extends GridView {
	private View footer;

	public PageGridView(Context context) {
		super(context);
		init(context);
	}

	public PageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated with no parent, so it is not attached and is sized only in dispatchDraw.
		footer = LayoutInflater.from(context).inflate(R.layout.footer, null);
		footer.setVisibility(View.GONE);
	}

	/**
	 * Shows (View.VISIBLE) or hides (View.GONE) the loading footer.
	 */
	public void updateFooter(int visibility) {
		footer.setVisibility(visibility);
		// Forces dispatchDraw to run with the new visibility.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (footer.getVisibility() == View.VISIBLE) {
			footer.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// An 800 high grid with a 60 high footer draws it from 740 to 800, over the last rows.
			int top = getHeight() - footer.getMeasuredHeight();
			footer.layout(0, top, getWidth(), getHeight());
			canvas.save();
			canvas.translate(0, top);
			footer.draw(canvas);
			canvas.restore();
		}
	}
}
