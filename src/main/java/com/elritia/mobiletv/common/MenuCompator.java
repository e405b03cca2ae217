/*
 * Orders MenuItem objects by ascending priority, using the priority value's own compareTo.
 */
package com.elritia.mobiletv.common;

import com.elritia.mobiletv.entity.MenuItem;

import java.util.Comparator;

/**
 * 菜单的比较器
 */
public class MenuCompator implements Comparator<MenuItem>{

	@Override
	public int compare(MenuItem lhs, MenuItem rhs) {
		return lhs.getPriority().compareTo(rhs.getPriority());
	}

}
