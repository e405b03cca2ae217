/*
 * Stand-in for the ad-mediation SDK's house-ad item (lost), as the video interstitial reads it.
 */
package com.adsmogo.model.obj;

import java.io.Serializable;

public class S2sEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String videoUrl = "";
	private String videoExt = "";
	private int videoClosable;

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideoExt() {
		return videoExt;
	}

	public int getVideoClosable() {
		return videoClosable;
	}
}
