// Stand-in for the telecom billing SDK (not in this project): no billing service is here, so
// every purchase answers unpaid.
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {
	public static final int NO_BILLING_SERVICE = -1;

	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		listener.payFailed(params, NO_BILLING_SERVICE);
	}
}
