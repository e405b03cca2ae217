/*
 * Holds one category's id, name, picture string, scalable string and decoded image, plus an
 * ordered list of TVSubcategory items; the image starts null until TVCategoryInfo.run fetches it,
 * reading the picture string as a URL.
 */
package com.elritia.mobiletv.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类信息实体类
 */
public class TVCategory {
	private String _id;
	private String _name;
	private String _picture;
	private Bitmap _image;
	private String _scalable;
	
	/**
	 * Created empty in the constructor so the add, remove and count methods never meet null; order
	 * is insertion order, which getSubcategoryByIndex relies on.
	 */
	private List<TVSubcategory> _subcategories;
	
	public TVCategory()
	{
		_subcategories = new ArrayList<TVSubcategory>();
	}
	
	public Bitmap get_image() {
		return _image;
	}

	public void set_image(Bitmap _image) {
		this._image = _image;
	}
	
	/**
	 * 增加Subcategory子项
	 */
	public void addSubcategory(TVSubcategory subcateogry)
	{
		this._subcategories.add(subcateogry);
	}
	
	/**
	 * 移除特定的Subcategory子项
	 */
	public void removeSubcategory(TVSubcategory subcateogry)
	{
		// Removes only the first entry equal to the argument by equals, and does nothing if none
		// matches.
		this._subcategories.remove(subcateogry);
	}
	
	/**
	 * 移除所有Subategory子项
	 */
	public void removeAllSubcategory()
	{
		this._subcategories.clear();
	}
	
	/**
	 * 获取Subcategory的总数
	 */
	public int getSubcategoryCount()
	{
		return this._subcategories.size();
	}
	
	/**
	 * 根据序号获取TVSubcategory
	 */
	public TVSubcategory getSubcategoryByIndex(int index)
	{
		// Throws IndexOutOfBoundsException unless index is from 0 to getSubcategoryCount() minus
		// one.
		return this._subcategories.get(index);
	}
	
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_picture() {
		return _picture;
	}

	public void set_picture(String _picture) {
		this._picture = _picture;
	}

	public String get_scalable() {
		return _scalable;
	}

	public void set_scalable(String _scalable) {
		this._scalable = _scalable;
	}
}
