/*
 * Relays payment SDK outcomes to native code: success asks the game to check pay state, while
 * failure or cancel shows a toast and cancels the pending pay.
 */
package com.brarano.samegame;

import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.Map;

class PayListener implements EgamePayListener {

	@Override
	public void paySuccess(Map<String, String> params) {
		SameGame.checkPayState();
	}

	@Override
	public void payFailed(Map<String, String> params, int errorCode) {
		SameGame.showToast("支付失败: " + errorCode);
		SameGame.cancelPay();
	}

	@Override
	public void payCancel(Map<String, String> params) {
		SameGame.showToast("支付取消");
		SameGame.cancelPay();
	}

}
