/*
 * Groups an ImageView, five TextViews and a LoadImage as public fields with no methods, so a
 * caller can keep one item's views together.
 */
package com.elritia.mobiletv.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.mobiletv.common.LoadImage;

/**
 * 
 * 文件名 ： DVDView.java 类描述 ：DVD Item 
 */
public class DVDView {
	
	public LoadImage loadImage;
	
	public ImageView imageView = null;
	
	public TextView name = null;

	public TextView type = null;

	public TextView actor = null;

	public TextView rScore = null;

	public TextView lScore = null;
	
}
