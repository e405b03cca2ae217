/*
 * Stand-in for the ad-mediation SDK's video view (lost): a plain VideoView.
 */
package com.adsmogo.adview;

import android.content.Context;
import android.widget.VideoView;

public class AdsMogoVideoView extends VideoView {
	public AdsMogoVideoView(Context context) {
		super(context);
	}
}
