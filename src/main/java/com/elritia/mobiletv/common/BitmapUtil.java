/*
 * Builds new bitmaps from a source bitmap without changing the source. Two methods draw the source
 * inside a larger transparent ARGB_8888 canvas and paint gradient bands around it as a shadow. The
 * crop methods only choose a rectangle and hand it to dividePart, which copies that region into a
 * bitmap of the rectangle's size.
 */
package com.elritia.mobiletv.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class BitmapUtil {

	/**
	 * 四周留出描边宽度的空白,另外四周添加阴影效果
	 * 
	 * @param sourceBitmap
	 *            原图
	 * @param strokeWidth
	 *            描边宽度
	 * @param shadowWidth
	 *            阴影宽度
	 * @return Bitmap
	 */
	public static Bitmap toCornerShadowFour(Bitmap sourceBitmap, int strokeWidth,
			int shadowWidth) {
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		// 最终需要生成的图
		Bitmap output_shadow = Bitmap.createBitmap(w + strokeWidth * 2
				+ shadowWidth * 2, h + strokeWidth * 2 + shadowWidth * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output_shadow);
		final int color = 0;
		final Paint paint = new Paint();
		// Colour 0 fills with transparent, so any area left unpainted, including the stroke-width
		// ring between the bands and the image, stays see-through.
		canvas.drawColor(color);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);// 描边
		paint.setStrokeWidth(strokeWidth);
		/**
		 * 阴影区域 START
		 * */
		// 上
		{

			Rect rect = new Rect(0, 0, w + strokeWidth * 2 + shadowWidth * 2,
					shadowWidth);
			// BOTTOM_TOP puts the first colour at the bottom, so the top band runs white beside
			// the image to gray at the outer edge. The left band mirrors this, while the right and
			// bottom bands start gray beside the image and fade to white outward.
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
							Color.WHITE, Color.GRAY });
			drawable.setShape(GradientDrawable.RECTANGLE);

			drawable.setGradientRadius((float) (Math.sqrt(2.0) * 60));
			drawable.setBounds(rect);
			drawable.draw(canvas);
		}
		// 左
		{
			Rect rect = new Rect(0, shadowWidth, shadowWidth, h + strokeWidth
					* 2 + shadowWidth * 2);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
							Color.WHITE, Color.GRAY });
			drawable.setShape(GradientDrawable.RECTANGLE);

			drawable.setGradientRadius(2f);
			drawable.setBounds(rect);
			drawable.draw(canvas);
		}
		// 右
		{
			// In the 100x80 example this band spans x 109 to 114 and y 5 to 94.
			Rect rect = new Rect(strokeWidth * 2 + w + shadowWidth, shadowWidth,
					w + strokeWidth * 2 + shadowWidth * 2, h + strokeWidth * 2
							+ shadowWidth * 2);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							Color.GRAY, Color.WHITE });
			drawable.setShape(GradientDrawable.RECTANGLE);
		 
			drawable.setGradientRadius(2f);
			drawable.setBounds(rect);
			drawable.draw(canvas);
		}
		// 下
		{
			// In the example this band spans y 89 to 94 across the full width; being drawn last,
			// it covers the bottom corners of the left and right bands.
			Rect rect = new Rect(0, h + strokeWidth + strokeWidth + shadowWidth,
					w + strokeWidth * 2 + shadowWidth * 2, h + strokeWidth * 2
							+ shadowWidth * 2);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.GRAY, Color.WHITE });
			drawable.setShape(GradientDrawable.RECTANGLE);

			drawable.setGradientRadius(2f);
			drawable.setBounds(rect);
			drawable.draw(canvas);
		}
		/**
		 * 阴影区域 END
		 * */

		canvas.drawBitmap(sourceBitmap, strokeWidth + shadowWidth,
				strokeWidth + shadowWidth, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		// Restore canvas
		canvas.restore();

		return output_shadow;
	}

	/**
	 * 右下描边白色,另外右下添加阴影效果
	 * 
	 * @param sourceBitmap
	 *            原图
	 * @param strokeWidth
	 *            描边宽度
	 * @param shadowWidth
	 *            阴影宽度
	 * @return Bitmap
	 */
	public static Bitmap toCornerShadow(Bitmap sourceBitmap, int strokeWidth,
			int shadowWidth) {
		int w = sourceBitmap.getWidth();
		int h = sourceBitmap.getHeight();
		// Stroke and shadow are added only to the right and bottom, since the source is drawn at
		// the top-left corner.
		Bitmap output_shadow = Bitmap.createBitmap(w + strokeWidth
				+ shadowWidth, h + strokeWidth + shadowWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output_shadow);
		final int color = 0;
		final Paint paint = new Paint();
		canvas.drawColor(color);

		canvas.drawBitmap(sourceBitmap, 0, 0, null);

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);// 描边
		paint.setStrokeWidth(strokeWidth);
		// A stroke is centred on its line, so with w = 100 and stroke 4 the right line covers x 98
		// to 102, overlapping the image's last two columns.
		canvas.drawLine(w, 0, w, h, paint);
		canvas.drawLine(0, h, w, h, paint);

		/**
		 * 阴影区域 START
		 * */
		{
			// 右边
			Rect rightRect = new Rect(w + strokeWidth, 0, w + strokeWidth
					+ shadowWidth, h + strokeWidth);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
							Color.BLACK, Color.WHITE });
			drawable.setShape(GradientDrawable.RECTANGLE);

			drawable.setGradientRadius((float) (Math.sqrt(2.0) * 60));
			drawable.setBounds(rightRect);
			drawable.draw(canvas);
		}
		{

			// 下边
			Rect rightRect = new Rect(0, h + strokeWidth, w + strokeWidth, h
					+ strokeWidth + shadowWidth);
			GradientDrawable drawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.BLACK, Color.WHITE });
			drawable.setShape(GradientDrawable.RECTANGLE);

			drawable.setGradientRadius((float) (Math.sqrt(2.0) * 60));
			drawable.setBounds(rightRect);
			drawable.draw(canvas);
		}
		/**
		 * 阴影区域 END
		 * */

		canvas.save(Canvas.ALL_SAVE_FLAG);
		// Restore canvas
		canvas.restore();

		return output_shadow;
	}

	// Crop Top
	public static Bitmap cropTop(Bitmap bitmap, int w, int h) {
		// Takes the w by h region at the top-left corner, with no horizontal centring.
		Rect rect = new Rect(0, 0, w, h);
		return dividePart(bitmap, rect);
	}

	// Crop Bottom
	public static Bitmap cropBottom(Bitmap bitmap, int w, int h) {
		// Takes the w by h region at the bottom-right corner.
		Rect rect = new Rect(bitmap.getWidth() - w, bitmap.getHeight() - h,
				bitmap.getWidth(), bitmap.getHeight());
		return dividePart(bitmap, rect);
	}

	// Crop center
	public static Bitmap cropCenter(Bitmap bitmap, int w, int h) {
		// E.g. 200x100 cropped to 100x50 gives x 50, y 25 and the rect 50,25 to 150,75. An odd
		// leftover is rounded down by the integer division, so the extra pixel falls on the right
		// or bottom.
		int x = (bitmap.getWidth() - w) / 2;
		int y = (bitmap.getHeight() - h) / 2;
		Rect rect = new Rect(x, y, x + w, y + h);
		return dividePart(bitmap, rect);
	}

	public static Bitmap dividePart(Bitmap bitmap, Rect rect) {
		int width = rect.width();
		int height = rect.height();

		Rect desRect = new Rect(0, 0, width, height);
		// The destination is the same size as the source rect, so this is a 1:1 copy. RGB_565 has
		// no alpha channel, so transparency in the region is lost, and a rect with zero or
		// negative size makes createBitmap throw.
		Bitmap resizeBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(resizeBitmap);
		canvas.drawBitmap(bitmap, rect, desRect, null);
		return resizeBitmap;
	}

}
