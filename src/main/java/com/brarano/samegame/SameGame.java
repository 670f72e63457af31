/*
 * Hosts the cocos2d-x game and gives native code static helpers for payment, toasts, exit and
 * more-games dialogs, device and package info, APK signature checks, update install and usage
 * statistics. onCreate must run first, because it fills the static activity, context and toast
 * that the helpers use. UI and SDK work is either posted with runOnUiThread or queued as a Message
 * to a handler. These handlers are built when the class loads, so handleMessage runs on the looper
 * of the thread that loaded the class. Each statistics request joins baseInfo, built once in
 * onCreate, with a per-event key.
 */
package com.brarano.samegame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.telecom.alilovedel.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("ShowToast")
public class SameGame extends Cocos2dxActivity{

	static {
		// The native library must be loaded before any native method below is called.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Null until onCreate runs, and helpers that go through getContext need it set.
	 */
	public static Context context = null;

	public static Activity activity = null;

	/**
	 * One Toast reused by showToast, so each message swaps its text and shows it again.
	 */
	public static Toast toast = null;

	/**
	 * When false, sendStatistics sends nothing.
	 */
	public static boolean statisticsEnabled = true;

	public static String versionName = null;

	public static int versionCode = 0;

	public static String imei;

	public static String imsi;

	/**
	 * Query string starting with '?', built in onCreate and appended by StatisticsTask to its URL.
	 */
	public static String baseInfo;

	public String osVersion = "";

	/**
	 * Called back from ExitCallbackListener when the player confirms the exit dialog.
	 */
	static native void confirmExitGame();

	static native void cancelPay();

	static native void checkPayState();

	/**
	 * Needs the toast made in onCreate; call it from a looper thread, for example through
	 * sendToastMsg.
	 */
	public static void showToast(String message) {
		toast.setText(message);
		toast.show();
	}

	/**
	 * Posts the dialog to the UI thread; runOnUiThread runs it at once only if already on that
	 * thread.
	 */
	public static void showExitConfirm() {
		activity.runOnUiThread(new ExitRunnable());
	}

	public static void openUrl() {
		activity.runOnUiThread(new MoreGamesRunnable());
	}

	/**
	 * Only toolsAlias goes to the SDK; price is used just in the log line. PayListener reports the
	 * outcome back to native code.
	 */
	public static void payment(String toolsAlias, int price) {
		Log.d("cocos2d-x debug info", "Now payment: " + toolsAlias + "["
				+ price + "元]");
		HashMap<String, String> paymentParams = new HashMap<String, String>();
		paymentParams.put("toolsAlias", toolsAlias);
		EgamePay.pay(SameGame.activity, paymentParams, new PayListener());
	}

	/**
	 * Takes the first non-empty value of the telephony device ID, then the Wi-Fi MAC address, then
	 * the secure Android ID.
	 */
	public static String getIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = telephonyManager.getDeviceId();
		if (TextUtils.isEmpty(id)) {
			WifiManager wifiManager = (WifiManager) getContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			id = wifiInfo.getMacAddress();
			if (TextUtils.isEmpty(id)) {
				id = Secure.getString(getContext().getContentResolver(),
						Secure.ANDROID_ID);
			}
		}
		return id;
	}

	public static String getGameName() {
		return getContext().getResources().getString(R.string.app_name);
	}

	/**
	 * Each getter reads the package info afresh; a NameNotFoundException goes to the caller.
	 */
	public static String getPackageString() throws NameNotFoundException {
		PackageInfo pi = getContext().getPackageManager().getPackageInfo(
				getContext().getPackageName(), 0);
		return pi.packageName;
	}

	public static String getVersionString() throws NameNotFoundException {
		PackageInfo pi = getContext().getPackageManager().getPackageInfo(
				getContext().getPackageName(), 0);
		return pi.versionName;
	}

	public static int getVersionInt() throws NameNotFoundException {
		PackageInfo pi = getContext().getPackageManager().getPackageInfo(
				getContext().getPackageName(), 0);
		return pi.versionCode;
	}

	public static String getSignature() throws NameNotFoundException,
			IOException {
		PackageInfo pi = getContext().getPackageManager().getPackageInfo(
				getContext().getPackageName(), 0);
		// Reads the signature from the installed APK file itself.
		return readApkSignature(pi.applicationInfo.sourceDir);
	}

	/**
	 * Returns the first certificate that signed AndroidManifest.xml as lowercase hex. An empty
	 * string comes back when there are no certificates or any exception happens after the jar is
	 * opened, and the jar is closed in every such case.
	 */
	private static String readApkSignature(String apkDir) throws IOException {
		JarFile jarFile = new JarFile(new File(apkDir));
		String sig = "";
		try {
			byte[] readBuffer = new byte[8192];
			JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
			Certificate[] certs = readCertificates(jarFile, jarEntry,
					readBuffer);
			if (certs == null || certs.length == 0) {
				sig = "";
			} else {
				// Only the first certificate counts, so any further signers are ignored.
				sig = toHexString(certs[0].getEncoded());
			}
		} catch (Exception e) {
			sig = "";
		} finally {
			jarFile.close();
		}
		return sig;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The & 0xf masks undo sign
	 * extension: byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 0xf is 10, giving 'a', then 3 gives
	 * '3'.
	 */
	private static String toHexString(byte[] block) {
		int len = block.length;
		int high, low;
		int i;
		char[] buf = new char[len * 2];
		for (i = 0; i < len; i++) {
			high = ((block[i] >> 4) & 0xf);
			low = block[i] & 0xf;
			buf[i * 2] = (char) (high >= 0xa ? high - 0xa + 'a' : high + '0');
			buf[(i * 2) + 1] = (char) (low >= 0xa ? low - 0xa + 'a' : low
					+ '0');
		}
		return new String(buf);
	}

	/**
	 * Gives null when reading throws an IOException.
	 */
	private static Certificate[] readCertificates(JarFile jarFile,
			JarEntry jarEntry, byte[] readBuffer) {
		try {
			// the entry must be read fully before its certificates are available
			InputStream is = jarFile.getInputStream(jarEntry);
			while (is.read(readBuffer, 0, readBuffer.length) != -1) {
			}
			is.close();
			return jarEntry != null ? jarEntry.getCertificates() : null;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Reads the integer meta-data EGAME_CHANNEL; a missing or zero value, or any exception such as
	 * absent meta-data, keeps the default. A value of 123 returns "123".
	 */
	public static String getChannel() {
		String channel = "10000000";
		try {
			ApplicationInfo info = getContext().getPackageManager()
					.getApplicationInfo(getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			int egame_channel = info.metaData.getInt("EGAME_CHANNEL", 0);
			if (egame_channel != 0) {
				channel = "" + egame_channel;
			}
		} catch (Exception e) {
		}
		return channel;
	}

	/**
	 * Installs the samegame.apk in the cocos2d-x writable path only if it carries the running
	 * app's certificate; otherwise it logs and returns. After handing the file to the package
	 * installer, it ends the process.
	 */
	public static void installApk() {
		String cachePath = Cocos2dxHelper.getCocos2dxWritablePath();
		cachePath = cachePath + "/samegame.apk";
		Log.d("cocos2d-x debug info", "Now installApk: " + cachePath);
		if (!hasOwnSignature(cachePath)) {
			Log.d("cocos2d-x debug info", "Signature mismatch: " + cachePath);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(cachePath)),
				"application/vnd.android.package-archive");
		getContext().startActivity(intent);
		Cocos2dxHelper.terminateProcess();
	}

	/**
	 * An empty expected signature counts as a mismatch, so two unreadable files that both give ""
	 * do not pass; any exception also returns false.
	 */
	private static boolean hasOwnSignature(String apkPath) {
		try {
			String expected = getSignature();
			String actual = readApkSignature(apkPath);
			return !TextUtils.isEmpty(expected) && expected.equals(actual);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each handler binds to the looper of the thread that initialises this class.
	 */
	public static Handler paymentHandler = new PaymentHandler();

	public static Handler toastHandler = new ToastHandler();

	public static Handler statisticsHandler = new StatisticsHandler();

	/**
	 * Starts a StatisticsTask only when statistics are enabled and a network is available;
	 * otherwise the event is dropped, not queued.
	 */
	public static void sendStatistics(String info) {
		if (statisticsEnabled) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				StatisticsTask task = new StatisticsTask();
				task.execute(baseInfo, info);
			}
		}
	}

	/**
	 * StatisticsHandler later calls sendStatistics with this key on its looper thread, and the
	 * AsyncTask starts from there.
	 */
	public static void sendStatisticsMsg(String key) {
		Message message = new Message();
		message.obj = key;
		statisticsHandler.sendMessage(message);
	}

	/**
	 * Price goes in what and alias in obj, the same fields PaymentHandler reads.
	 */
	public static void sendPaymentMsg(String toolsAlias, int price) {
		Message message = new Message();
		message.what = price;
		message.obj = toolsAlias;
		paymentHandler.sendMessage(message);
	}

	/**
	 * Lets callers off the looper thread show a toast through ToastHandler.
	 */
	public static void sendToastMsg(String message) {
		Message msg = new Message();
		msg.obj = message;
		toastHandler.sendMessage(msg);
	}

	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Statics are set first so helpers called later find them.
		SameGame.activity = this;
		SameGame.context = Cocos2dxActivity.getContext();

		// Made once with empty text; showToast fills in each message.
		SameGame.toast = Toast.makeText(SameGame.this, "", Toast.LENGTH_SHORT);

		EgamePay.init(this);

		// 获取IMEI
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = telephonyManager.getDeviceId();
		// 获取IMSI
		imsi = telephonyManager.getSubscriberId();
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			versionName = "1.0.0";
			versionCode = 0;
		}
		osVersion = Build.VERSION.RELEASE;
		// Values are joined unencoded, and a null ID appears as the text null. With imsi X, imei
		// Y, OS 9 and app 1.0 this gives ?imsi=X&imei=Y&osver=9&appver=1.0.
		baseInfo = "?imsi=" + imsi + "&imei=" + imei + "&osver=" + osVersion
				+ "&appver=" + versionName;
		Log.d("GameDebug", "BaseInfo:" + baseInfo);
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause to EgameAgent after the base class handles it.
		EgameAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to EgameAgent after the base class handles it.
		EgameAgent.onResume(this);
	}
}
