/*
 * Delivers TaskPayload messages: code 1 calls onPostExecute with data[0] unless cancelled, then
 * marks FINISHED even when cancelled; code 2 calls onProgressUpdate.
 */
package com.talrelor.ad.async;

import android.os.Handler;
import android.os.Message;

final class InternalHandler extends Handler {
	public final void handleMessage(final Message message) {
		final TaskPayload taskPayload = (TaskPayload) message.obj;
		switch (message.what) {
		default:
			break;

		case 1:
			if (!taskPayload.task.cancelled.get())
				taskPayload.task.onPostExecute(taskPayload.data[0]);
			taskPayload.task.status = Status.FINISHED;
			break;

		case 2:
			taskPayload.task.onProgressUpdate();
			break;
		}
	}
}
