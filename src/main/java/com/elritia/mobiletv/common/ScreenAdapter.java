/*
 * Measures the display and derives scale factors relative to a 320×480 portrait screen, kept in
 * static fields for shared use. setSize fills vRate, hRate and fontRate from the raw size;
 * resetSize also fills svRate and shRate and recomputes vRate from the height below the status bar
 * against a 430 base.
 */
package com.elritia.mobiletv.common;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 全屏幕适配方案，屏幕分辨率（竖屏）：高/480,宽/320为基准
 * */
 public  class ScreenAdapter {

	public static int height;

	public static int width;

	// 标准分辨率实现竖屏时的高度
		public static int standHeight = 480;

	// 标准分辨率320*480
	public static final int standWidth = 320;

	public static final float standFontSize = 14;
	public static float vRate=1.0f;
	public static float hRate=1.0f;

	public static float svRate=1.0f;
	public static float shRate=1.0f;

	public static float fontRate=1.0f;
	
	public static int getHeight() {
		return height;
	}
	/** 设置屏幕竖向高度 */
	public static void setHeight(int height) {
		 ScreenAdapter.height = height;
	}

	public static int getWidth() {
		return width;
	}
	
	/** 设置屏幕竖向宽度 */
	 public static void setWidth(int width) {
		 ScreenAdapter.width = width;
		}
	public static void setSize(Activity mActivity) {
		Rect frame = new Rect();
		  
	    DisplayMetrics dm = new DisplayMetrics();
	    mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(dm.heightPixels);
		// Example: a 720×1280 screen gives hRate and fontRate 2.25 and vRate 1280/480 ≈ 2.67; on
		// exactly 320×480 fontRate is left as it was.
		if(dm.widthPixels==320 && dm.heightPixels==480){
			vRate =hRate=1.0f;
		}else{
			vRate = (float) (getHeight()*1.0/(standHeight));
			hRate= (float) (getWidth()*1.0/standWidth);			
			fontRate= hRate;
		}
		
	}

	
	public static void resetSize(Activity mActivity) {
		Rect frame = new Rect();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setWidth(dm.widthPixels);
		setHeight(dm.heightPixels);
		// svRate and shRate keep the plain ratios without the status-bar correction.
		svRate = (float) (getHeight()*1.0/(standHeight));
		shRate= (float) (getWidth()*1.0/standWidth);


		View view;
		int statusBarHeight=0;
		int index=0;
		// Busy-wait until the content view has been laid out, capped at 1000 tries
		while(true){
			view = mActivity.getWindow().findViewById(android.R.id.content);		
			statusBarHeight = view.getTop();
			if(statusBarHeight>0 || index>1000){
				break;
			}	
			index++;
		} 
		if(dm.widthPixels==320 && dm.heightPixels==480){
			vRate =hRate=1.0f;
		}else{
			// Example: 1280 high with a 50-pixel status bar gives (1280 − 50) / 430 ≈ 2.86; if the
			// loop hit its cap, statusBarHeight may still be 0.
			vRate = (float) (((getHeight()-statusBarHeight)*1.0)/(standHeight-(50)));
			hRate= (float) (getWidth()*1.0/standWidth);			
			fontRate= hRate;
		}
	}

	
}
