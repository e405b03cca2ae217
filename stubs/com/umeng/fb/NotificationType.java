// Stand-in for the Umeng feedback SDK's NotificationType: how new replies are announced.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
