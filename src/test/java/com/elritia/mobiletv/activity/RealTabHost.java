package com.elritia.mobiletv.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets TabHost run its own code: Robolectric's default shadows keep tab specs in a list and never
 * build the tab views or start the tabs' activities. A tab's activity is started here by
 * Robolectric, as the host's activity thread cannot start embedded activities, with the tab host's
 * activity as its parent, as Android's LocalActivityManager gives it.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * An empty shadow, so TabSpec runs its real code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * Its field mParent is read by reflection below, so the name must match Android's field.
		 */
		@RealObject
		private LocalActivityManager manager;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Class<? extends Activity> screen;
			try {
				// An intent naming a class that is not an Activity makes asSubclass throw
				// ClassCastException.
				screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ActivityController<? extends Activity> tab = Robolectric.buildActivity(screen, intent);
			// The parent is set before create, so the tab's onCreate already sees it.
			Shadows.shadowOf(tab.get()).setParent((Activity) ReflectionHelpers.getField(manager, "mParent"));
			// The tab's window is returned as the real method's result, and the host shows it as
			// the tab's content.
			return tab.create().start().postCreate(null).resume().get().getWindow();
		}
	}
}
