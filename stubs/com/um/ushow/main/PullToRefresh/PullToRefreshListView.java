// Stand-in for the live-show SDK's lost pull-to-refresh list: a plain ListView.
package com.um.ushow.main.PullToRefresh;

import android.content.Context;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {
	public PullToRefreshListView(Context context) {
		super(context);
	}
}
