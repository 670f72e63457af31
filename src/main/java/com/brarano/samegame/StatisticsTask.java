/*
 * Sends one statistics request on a background thread, then logs the reply on the UI thread.
 */
package com.brarano.samegame;

import android.os.AsyncTask;
import android.util.Log;

public class StatisticsTask extends AsyncTask<String, Integer, String> {
	public static String statUrl = "http://203.0.113.10/API/API_v1_Stat1_AXC.aspx";

	protected String sendRequest(String... params) {
		try {
			// params[0] is the query string beginning with '?' (baseInfo) and params[1] the event
			// data, so the URL is base, query, then &data=.
			String info = statUrl + params[0] + "&data=" + params[1];
			Log.d("cocos2d-x debug info", "Now send: " + info);
			return HttpFetcher.fetch(info);
		} catch (Exception e) {
			// An exception's text becomes the result, so it is logged like a reply.
			return e.toString();
		}
	}

	protected void showResult(String result) {
		// A reply of exactly "0" is logged as success.
		if (result.equals("0")) {
			Log.d("cocos2d-x debug info", "Send Success: " + result);
		} else {
			Log.d("cocos2d-x debug info", "Send result: " + result);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

}
