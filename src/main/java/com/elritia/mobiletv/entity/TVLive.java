/*
 * Serializable record of one live channel: id, name, picture string, live and web URLs, type and
 * scalable strings, a top flag and a decoded Bitmap. Every member is a plain field with a getter
 * and setter.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TVLive implements Serializable
{
	/**
	 * Fixed serialization version; change it only when older serialized forms should be rejected.
	 */
	private static final long serialVersionUID = 3234805935790082831L;
	private String _uuid;
	private String _name;
	private Bitmap _image;
	private String _picture;
	private String _liveUrl;
	private String _type;
	private String _scalable;
	/**
	 * Stays false until setTop is called.
	 */
	private boolean isTop = false;
	private String _webUrl;
	
	

	public String get_webUrl() {
		return _webUrl;
	}

	public void set_webUrl(String _webUrl) {
		this._webUrl = _webUrl;
	}

	public boolean isTop()
	{
		return isTop;
	}

	public void setTop(boolean isTop)
	{
		this.isTop = isTop;
	}

	/**
	 * The id accessors read and write _uuid; this class has no separate _id field.
	 */
	public String get_id() {
		return _uuid;
	}

	public void set_id(String _id) {
		this._uuid = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public Bitmap get_image() {
		return _image;
	}

	public void set_image(Bitmap _image) {
		this._image = _image;
	}

	public String get_picture() {
		return _picture;
	}

	public void set_picture(String _picture) {
		this._picture = _picture;
	}

	public String get_liveUrl() {
		return _liveUrl;
	}

	public void set_liveUrl(String _liveUrl) {
		this._liveUrl = _liveUrl;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String _type) {
		this._type = _type;
	}

	public String get_scalable() {
		return _scalable;
	}

	public void set_scalable(String _scalable) {
		this._scalable = _scalable;
	}
	
	
}
