/*
 * Base for the SDK's dialogs: a transparent-style AlertDialog that shows a subclass-supplied
 * contentView and forgets it on dismiss, with a shared Handler that subclasses use for delayed
 * click handling.
 */
package com.um.ushow.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.library.youshow.R;

public abstract class BaseDialog extends AlertDialog implements View.OnClickListener {

	protected Context context = null;
	protected View contentView = null;
	protected Handler handler = new android.os.Handler();

	public BaseDialog(Context context) {
		super(context, R.style.trans_dialog);
		getWindow().setGravity(Gravity.CENTER);
		this.context = context;
	}

	@Override
	public void show() {
		super.show();

		if (contentView != null) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);

			int width = WindowManager.LayoutParams.WRAP_CONTENT;

			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// The content is set after super.show() because AlertDialog installs its own layout
			// during the first show, which would replace anything set earlier.
			setContentView(contentView, lp);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void dismiss() {
		if (contentView != null) {
			super.dismiss();

			// Clearing contentView makes subclass click handlers that check it ignore clicks after
			// dismissal.
			contentView = null;
		}
		else {
			super.dismiss();

		}
	}

	@Override
	public void onClick(View v) {}
}
