/*
 * Unpacks a payment message, item alias in obj and price in what, and starts the payment.
 */
package com.brarano.samegame;

import android.os.Handler;
import android.os.Message;

class PaymentHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		SameGame.payment((String) msg.obj, msg.what);
	}
}
