/*
 * Opens the CheckTool more-games screen; SameGame.openUrl posts this to the UI thread.
 */
package com.brarano.samegame;

import cn.play.dserv.CheckTool;

class MoreGamesRunnable implements Runnable {
	@Override
	public void run() {
		CheckTool.more(SameGame.activity);
	}
}
