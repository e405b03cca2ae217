package com.elritia.mobiletv.common;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 
 * 视图动画类
 * 包括（水平线性滑动）
 * 
 */
public class ViewAnim {
	
	/**
	 * 默认值
	 */
	private static int start = 0;
	
	/**
	 * Shared by every caller; a single static animation and start position means only one tab
	 * underline can be tracked at a time.
	 */
	private static TranslateAnimation horiAnim = null;	
	
	/**
	 * 设置点击标签，下划线滑动
	 * @param animViewId 引出动画的视图
	 * @param standWidth 每个单位标签所占的宽度（px）
	 * @param offset 点击格子的位置
	 */
	public static void setClickTabsAnim(final View  animViewId,int standWidth,int offset) {
		if (null != horiAnim) {
			animViewId.clearAnimation();
		}
		// 水平方向移动距离（px）
		horiAnim = new TranslateAnimation(start*standWidth, offset*standWidth, 0, 0);
		horiAnim.setDuration(300);
		horiAnim.setFillBefore(true);
		horiAnim.setFillAfter(true);
		animViewId.startAnimation(horiAnim);
		// Without saving the offset, the next animation would start from the wrong tab.
		start = offset; // 设置传递起始值为后续做准备
	}
	
	/**
	 * 设置点击标签，下划线滑动
	 * @param animViewId 引出动画的视图
	 * @param standWidth 每个单位标签所占的宽度（px）
	 * @param offset 点击格子的位置
	 */
	public static void setClickTabsAnim(final View  animViewId,float standWidth,int offset) {
		if (null != horiAnim) {
			animViewId.clearAnimation();
		}
		// 水平方向移动距离（px）
		horiAnim = new TranslateAnimation(start*standWidth, offset*standWidth, 0, 0);
		horiAnim.setDuration(300);
		horiAnim.setFillBefore(true);
		horiAnim.setFillAfter(true);
		animViewId.startAnimation(horiAnim);
		start = offset; // 设置传递起始值为后续做准备
	}
	
	/**
	 * 求得相除结果（dividend / divisor）
	 */
	public static float getFloat(int divisor, int dividend) {
		float result = (float) dividend / divisor;
		return result;
	}
}
