/*
 * Passes a queued statistics key to SameGame.sendStatistics on the handler's thread.
 */
package com.brarano.samegame;

import android.os.Handler;
import android.os.Message;

class StatisticsHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		SameGame.sendStatistics((String) msg.obj);
	}
}
