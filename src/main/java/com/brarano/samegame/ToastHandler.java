/*
 * Shows the queued message text as a toast on the handler's thread.
 */
package com.brarano.samegame;

import android.os.Handler;
import android.os.Message;

class ToastHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		SameGame.showToast((String) msg.obj);
	}
}
