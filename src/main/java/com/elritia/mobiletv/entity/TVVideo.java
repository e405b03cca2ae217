/*
 * Plain holder for one media item: text details, an image URL and its decoded bitmap, download
 * state and advertisement fields. TVVideoInfo.run fills the bitmap from the image URL in the
 * background. No member does more than get or set one field.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

/**
 * 媒体资源实体类
 */
public class TVVideo {
	/**
	 * _uuid and _id are separate values with their own accessors; get_id returns _id, not _uuid.
	 */
	private String _uuid;
	private String _id;// 节目ID
	private String _title;// 标题
	/**
	 * Opened as a URL by TVVideoInfo.run; if it is null, that video's image is never loaded.
	 */
	private String _imageURL;// 图标

	/**
	 * Duration, upload time, view count and grade are kept as strings and never parsed here.
	 */
	private String _duration;// 长度
	private String _uploadTime;// 上传时间
	private String _viewTimes;// 播放次数
	private String _grade;// 等级

	private String _description;// 描述
	private String _path;
	/**
	 * Null until loaded; TVVideoInfo.run fetches only when this is null.
	 */
	private Bitmap _image = null;

	/**
	 * These accessors come before the field declarations, which Java allows because fields belong
	 * to the whole class.
	 */
	public String get_advertiseURL() {
		return _advertiseURL;
	}
	public void set_advertiseURL(String _advertiseurl) {
		this._advertiseURL = _advertiseurl;
	}


	// 下载

	private boolean _downloadStatus;// 是否已经下载
	/**
	 * Kept as int, so the largest length these fields can hold is Integer.MAX_VALUE bytes.
	 */
	private int _conLen;// 文件长度
	private int _size;// 显示的文件长度
	/**
	 * Null means no local path has been recorded.
	 */
	private String _localPath = null;// 本地的文件路径
	
	// 广告
	
	private String _advertiseId;
	private String _advertiseType;
	private String _advertiseURL;
	
	

	public String get_path() {
		return _path;
	}

	public void set_path(String _path) {
		this._path = _path;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public boolean is_downloadStatus() {
		return _downloadStatus;
	}

	public void set_downloadStatus(boolean _downloadStatus) {
		this._downloadStatus = _downloadStatus;
	}

	public String get_uuid() {
		return _uuid;
	}

	public void set_uuid(String _uuid) {
		this._uuid = _uuid;
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String _title) {
		this._title = _title;
	}

	public String get_imageURL() {
		return _imageURL;
	}

	public void set_imageURL(String _imageURL) {
		this._imageURL = _imageURL;
	}

	public String get_duration() {
		return _duration;
	}

	public void set_duration(String _duration) {
		this._duration = _duration;
	}

	public String get_uploadTime() {
		return _uploadTime;
	}

	public void set_uploadTime(String _uploadTime) {
		this._uploadTime = _uploadTime;
	}

	public String get_viewTimes() {
		return _viewTimes;
	}

	public void set_viewTimes(String _viewTimes) {
		this._viewTimes = _viewTimes;
	}

	public String get_grade() {
		return _grade;
	}

	public void set_grade(String _grade) {
		this._grade = _grade;
	}

	public String get_description() {
		return _description;
	}

	public void set_description(String _description) {
		this._description = _description;
	}

	public Bitmap get_image() {
		return _image;
	}

	public void set_image(Bitmap _image) {
		this._image = _image;
	}

	public int get_conLen() {
		return _conLen;
	}

	public void set_conLen(int _conLen) {
		this._conLen = _conLen;
	}

	public int get_size() {
		return _size;
	}

	public void set_size(int _size) {
		this._size = _size;
	}

	public String get_localPath() {
		return _localPath;
	}

	public void set_localPath(String localPath) {
		this._localPath = localPath;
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

	
}
