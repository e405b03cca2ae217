// Stand-in for the Umeng feedback SDK's UserInfo: the contact details attached to feedback.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {

	public void setContact(Map<String, String> contact) {
	}
}
