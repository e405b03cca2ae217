/*
 * Mutable record for one original video: text metadata, resource and image URIs, upload and file
 * sizes, a status code and a downloaded Bitmap. String fields start as empty strings rather than
 * null. OriginalVideoInfo's loader reads imgURI and writes the decoded image back through
 * setImage.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

public class OriginalVideo {

	/**
	 * Because of the empty-string defaults, getters return "" rather than null until a setter
	 * stores something else, including null.
	 */
	private String resUUID = "";
	private String resName = "";
	private String isPub = "";
	private String author = "";
	private String summary = "";
	private String resURI = "";
	private String imgURI = "";
	private String playTime = "";
	private String updateTime = "";
	private String hitCount = "";
	private String gps = "";
	/**
	 * Null until loaded; OriginalVideoInfo skips any video whose image is already set, and stores
	 * null after a failed download.
	 */
	private Bitmap image = null;
	/**
	 * Both sizes are ints, so values above 2,147,483,647 cannot be stored.
	 */
	private int uploadSize = 0;
	private int fileSize = 0;
	private int status = 2;
	private int definition = 5;

	public String getResUUID() {
		return resUUID;
	}

	public void setResUUID(String resUUID) {
		this.resUUID = resUUID;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getIsPub() {
		return isPub;
	}

	public void setIsPub(String isPub) {
		this.isPub = isPub;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getResURI() {
		return resURI;
	}

	public void setResURI(String resURI) {
		this.resURI = resURI;
	}

	public String getImgURI() {
		return imgURI;
	}

	public void setImgURI(String imgURI) {
		this.imgURI = imgURI;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getHitCount() {
		return hitCount;
	}

	public void setHitCount(String hitCount) {
		this.hitCount = hitCount;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public int getUploadSize() {
		return uploadSize;
	}

	public void setUploadSize(int uploadSize) {
		this.uploadSize = uploadSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDefinition() {
		return definition;
	}

	public void setDefinition(int definition) {
		this.definition = definition;
	}
}
