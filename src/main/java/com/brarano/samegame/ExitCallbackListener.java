/*
 * Forwards a confirmed exit from the exit dialog to native game code; cancel does nothing.
 */
package com.brarano.samegame;

import cn.play.dserv.ExitCallBack;

class ExitCallbackListener implements ExitCallBack {
	final ExitRunnable parent;

	ExitCallbackListener(ExitRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void exit() {
		SameGame.confirmExitGame();
	}
}
