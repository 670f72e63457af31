package com.brarano.samegame;

import cn.play.dserv.ExitCallBack;

class ExitCallbackListener implements ExitCallBack {
	final ExitRunnable parent;

	ExitCallbackListener(ExitRunnable glthread) {
		parent = glthread;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void exit() {
		SameGame.confirmExitGame();
	}
}
