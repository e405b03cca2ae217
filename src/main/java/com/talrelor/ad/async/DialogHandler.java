/*
 * Shows the owning ApiTask's progress dialog on what 0, unless it is already showing, and
 * dismisses it on what 1 or 2; exceptions from either call are printed and swallowed.
 */
package com.talrelor.ad.async;

import android.os.Handler;
import android.os.Message;

final class DialogHandler extends Handler {
	final ApiTask owner;

	DialogHandler(final ApiTask task) {
		owner = task;
	}

	public final void handleMessage(final Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			if (owner.progressDialog != null && !owner.progressDialog.isShowing())
				try {
					owner.progressDialog.show();
				} catch (final Exception exception) {
					exception.printStackTrace();
				}
			break;

		case 1:
		case 2:
			try {
				if (owner.progressDialog != null)
					owner.progressDialog.dismiss();
			} catch (final Exception exception1) {
				exception1.printStackTrace();
			}
			break;
		}
	}
}
