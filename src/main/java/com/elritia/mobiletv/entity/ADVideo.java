/*
 * Plain mutable record for one advertisement or video entry: string metadata set by whoever parses
 * the server data, plus a decoded Bitmap that stays null until a loader fills it. ADVideoInfo's
 * thread reads the cover and picture URLs from here and writes the downloaded image back through
 * set_image, so a non-null image is what marks an entry as already loaded.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

public class ADVideo {

	/**
	 * These first fields have no initializer and the later ones are set to null explicitly, so
	 * every string getter returns null until its setter has been called.
	 */
	private String _uuid;
	private String _name;
	private String _playTime;
	/**
	 * Null means not downloaded yet; the loader thread skips any entry whose image is non-null, so
	 * only resetting this to null makes a later run fetch it again.
	 */
	private Bitmap _image = null;
	private String _advertiseId;
	private String _advertiseType;
	private String _advertisePicUrl;
	private String _area = null;
	private String _language = null;
	private String _director = null;
	private String _protagonist = null;
	private String _type = null;
	private String _createTime = null;
	private String _definition = null;
	/**
	 * Cover picture URL; the loader uses it only when it is non-blank and _pictureURL is blank.
	 */
	private String _coverPic = null;
	private String _dvdDesc = null;
	/**
	 * Second image URL that overrides _coverPic whenever it holds any non-whitespace text, e.g. a
	 * cover of "a.jpg" and a picture URL of "b.jpg" loads "b.jpg".
	 */
	private String _pictureURL = null;
	private String _videoDesc = null;
	private String _uploadTime = null;
	private String _grade = null;
	private String _adlink = null;
	public String get_adlink() {
		return _adlink;
	}

	public void set_adlink(String _adlink) {
		this._adlink = _adlink;
	}

	public String get_uuid() {
		return _uuid;
	}

	public void set_uuid(String _uuid) {
		this._uuid = _uuid;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_playTime() {
		return _playTime;
	}

	/**
	 * The parameter differs from the field only in case; the value is stored unchanged.
	 */
	public void set_playTime(String _playtime) {
		this._playTime = _playtime;
	}

	public Bitmap get_image() {
		return _image;
	}

	/**
	 * Accepts null; ADVideoInfo stores null here when a download or decode fails, which leaves the
	 * entry eligible for the next loader run.
	 */
	public void set_image(Bitmap _image) {
		this._image = _image;
	}
	
		
	public String get_advertiseId() {
		return _advertiseId;
	}

	public void set_advertiseId(String _advertiseId) {
		this._advertiseId = _advertiseId;
	}
	
	public String get_advertiseType() {
		return _advertiseType;
	}

	public void set_advertiseType(String _advertiseType) {
		this._advertiseType = _advertiseType;
	}
	
	public String get_advertisePicUrl() {
		return _advertisePicUrl;
	}

	public void set_advertisePicUrl(String _advertisePicUrl) {
		this._advertisePicUrl = _advertisePicUrl;
	}

	public String get_area() {
		return _area;
	}

	public void set_area(String area) {
		this._area = area;
	}

	public String get_language() {
		return _language;
	}

	public void set_language(String language) {
		this._language = language;
	}

	public String get_director() {
		return _director;
	}

	public void set_director(String director) {
		this._director = director;
	}

	public String get_protagonist() {
		return _protagonist;
	}

	public void set_protagonist(String protagonist) {
		this._protagonist = protagonist;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String type) {
		this._type = type;
	}

	public String get_createTime() {
		return _createTime;
	}

	public void set_createTime(String createTime) {
		this._createTime = createTime;
	}

	public String get_definition() {
		return _definition;
	}

	public void set_definition(String definition) {
		this._definition = definition;
	}

	public String get_coverPic() {
		return _coverPic;
	}

	public void set_coverPic(String coverPic) {
		this._coverPic = coverPic;
	}

	public String get_dvdDesc() {
		return _dvdDesc;
	}

	public void set_dvdDesc(String dvdDesc) {
		this._dvdDesc = dvdDesc;
	}


	public String get_pictureURL() {
		return _pictureURL;
	}


	public void set_pictureURL(String _pictureurl) {
		this._pictureURL = _pictureurl;
	}


	public String get_videoDesc() {
		return _videoDesc;
	}


	public void set_videoDesc(String videoDesc) {
		this._videoDesc = videoDesc;
	}


	public String get_uploadTime() {
		return _uploadTime;
	}


	public void set_uploadTime(String uploadTime) {
		this._uploadTime = uploadTime;
	}


	public String get_grade() {
		return _grade;
	}


	public void set_grade(String grade) {
		this._grade = grade;
	}
	
	
}
