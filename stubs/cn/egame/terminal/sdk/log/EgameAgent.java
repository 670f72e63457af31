// Stand-in for the telecom analytics SDK (not in this project): it logs what it would report.
package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

public class EgameAgent {
	public static void onPause(Context context) {
		Log.i("EgameAgent", "onPause " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.i("EgameAgent", "onResume " + context.getPackageName());
	}
}
