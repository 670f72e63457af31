/*
 * Shows the CheckTool exit dialog; SameGame.showExitConfirm posts this to the UI thread.
 */
package com.brarano.samegame;

import cn.play.dserv.CheckTool;

class ExitRunnable implements Runnable {
	@Override
	public void run() {
		CheckTool.exit(SameGame.activity, new ExitCallbackListener(this));
	}
}
