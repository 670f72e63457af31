/*
 * Drives the SameGame activity under Robolectric and checks each bridge between the game and
 * Android: lifecycle analytics, toasts, the exit dialog, payments, device and package info,
 * signature checks, updates and statistics uploads. The NativeCalls shadow replaces the game's
 * native callbacks with counters. launch() zeroes those counters and starts a fresh activity
 * before each test. Work posted to the main thread is drained with idle(), and background
 * statistics work runs only when a paused executor is told to. Tests that change static state
 * restore it in finally blocks.
 */
package com.brarano.samegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import cn.egame.terminal.paysdk.EgamePay;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SameGameTest.NativeCalls.class)
public class SameGameTest {
	/** Counts the calls into the game's native half. */
	@Implements(SameGame.class)
	public static class NativeCalls extends ShadowActivity {
		/**
		 * Static counters, because the shadowed methods are static. Each rises by one per call,
		 * and launch() sets all three back to zero.
		 */
		static int confirmExitGame, cancelPay, checkPayState;

		@Implementation
		protected static void confirmExitGame() {
			confirmExitGame++;
		}

		@Implementation
		protected static void cancelPay() {
			cancelPay++;
		}

		@Implementation
		protected static void checkPayState() {
			checkPayState++;
		}
	}

	private ActivityController<SameGame> controller;
	private SameGame game;

	@Before
	public void launch() {
		NativeCalls.confirmExitGame = NativeCalls.cancelPay = NativeCalls.checkPayState = 0;
		// setup() takes the activity through create, start and resume, so SameGame.activity and
		// the engine view exist when each test begins.
		controller = Robolectric.buildActivity(SameGame.class).setup();
		game = controller.get();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, so messages posted by the static
		// SameGame methods are handled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		// Keeps only the message text of each entry logged under the tag, in logging order.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void launchKeepsTheActivityShowsTheEngineViewAndFillsBaseInfo() {
		assertSame(game, SameGame.activity);
		assertSame(game, SameGame.getContext());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(1, SameGame.versionCode);
		// baseInfo must be a query string whose osver is digits and whose appver matches the
		// manifest version, e.g. ?imsi=...&imei=...&osver=28&appver=1.0.0.
		assertTrue(SameGame.baseInfo, SameGame.baseInfo.matches("\\?imsi=.*&imei=.*&osver=\\d+&appver=1\\.0\\.0"));
	}

	@Test
	public void pauseAndResumeReachTheAnalytics() {
		// Clears earlier logs so that only the two entries from this pause and resume are
		// compared.
		ShadowLog.clear();
		controller.pause().resume();
		assertEquals(List.of("onPause com.telecom.alilovedel", "onResume com.telecom.alilovedel"), logs("EgameAgent"));
	}

	@Test
	public void toastMessagesShowInTheOneToast() {
		SameGame.sendToastMsg("first");
		idle();
		assertEquals("first", ShadowToast.getTextOfLatestToast());
		SameGame.sendToastMsg("second");
		idle();
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		// One Toast object carries both texts, so a new message replaces the shown one instead of
		// queuing a second toast.
		assertSame(SameGame.toast, ShadowToast.getLatestToast());
	}

	private static void answerExitDialog(int button) {
		SameGame.showExitConfirm();
		// The first idle lets the dialog be shown on the main thread. The second lets the click's
		// callback run before the caller checks the counter.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void exitConfirmationReachesTheGameOnlyWhenConfirmed() {
		answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancel leaves the counter at zero; only OK raises it to 1.
		assertEquals(0, NativeCalls.confirmExitGame);
		answerExitDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, NativeCalls.confirmExitGame);
	}

	@Test
	public void moreGamesOpensTheStorePage() {
		SameGame.openUrl();
		idle();
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void unpaidPurchaseIsReportedAndCancelled() {
		// EgamePay.pay answers at once with payFailed and NO_BILLING_SERVICE, so this traces the
		// failure path: log the item and price, toast the error code, cancel in the game, and
		// never check payment state.
		SameGame.sendPaymentMsg("gold", 2);
		idle();
		assertTrue(logs("cocos2d-x debug info").contains("Now payment: gold[2元]"));
		assertEquals("支付失败: " + EgamePay.NO_BILLING_SERVICE, ShadowToast.getTextOfLatestToast());
		assertEquals(1, NativeCalls.cancelPay);
		assertEquals(0, NativeCalls.checkPayState);
	}

	@Test
	public void billingAnswersReachTheGame() {
		// The listener is called with null params, so its handling must not read them.
		new PayListener().paySuccess(null);
		assertEquals(1, NativeCalls.checkPayState);
		new PayListener().payCancel(null);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals(1, NativeCalls.cancelPay);
	}

	@Test
	public void deviceIdFallsBackToTheWifiMacThenAndroidId() {
		// Each step empties one source so that the next one is used: a non-empty device id wins,
		// an empty one gives the Wi-Fi MAC, and an empty MAC gives ANDROID_ID.
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
		assertEquals("861234567890123", SameGame.getIMEI());
		shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("");
		assertEquals("02:00:00:00:00:00", SameGame.getIMEI());
		shadowOf(game.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress("");
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", SameGame.getIMEI());
	}

	@Test
	public void gameAndPackageInfoComeFromTheManifest() throws Exception {
		assertEquals("SameGame", SameGame.getGameName());
		assertEquals("com.telecom.alilovedel", SameGame.getPackageString());
		assertEquals("1.0.0", SameGame.getVersionString());
		assertEquals(1, SameGame.getVersionInt());
	}

	private ApplicationInfo installed() {
		// Returns the live ApplicationInfo of the installed package, so changes to metaData or
		// sourceDir here are seen by SameGame's later lookups.
		return shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
	}

	@Test
	public void channelIsTheManifestsElseTheDefault() {
		assertEquals("80010001", SameGame.getChannel());
		// With no meta-data bundle, the channel falls back to the default value.
		installed().metaData = null;
		assertEquals("10000000", SameGame.getChannel());
	}

	private String jdkTool(String tool, String... args) throws Exception {
		// Runs a tool from the JDK that runs the tests and adds the one PKCS12 keystore in the
		// cache dir to every call, so keys made by keytool are found by jarsigner. A non-zero exit
		// fails the test.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/" + tool));
		command.addAll(List.of(args));
		String keystore = new File(game.getCacheDir(), "keys.p12").getPath();
		command.addAll(List.of("-keystore", keystore, "-storepass", "secret"));
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return keystore;
	}

	/** Makes a key and returns the hex of its certificate. */
	private String key(String alias) throws Exception {
		String keystore = jdkTool("keytool", "-genkeypair", "-alias", alias, "-dname", "CN=" + alias, "-keyalg", "EC");
		// KeyStore.getInstance(File, char[]) detects the store type from the file. The
		// certificate's DER bytes are hex-encoded to compare with getSignature().
		return HexFormat.of().formatHex(KeyStore.getInstance(new File(keystore), "secret".toCharArray())
				.getCertificate(alias).getEncoded());
	}

	private String apk(File apk, String signer) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// A one-entry zip with a one-byte manifest is enough for jarsigner to sign; it is not
			// an installable package.
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(0);
		}
		if (signer != null) {
			// jarsigner signs the file in place with the key stored under the alias signer.
			jdkTool("jarsigner", apk.getPath(), signer);
		}
		return apk.getPath();
	}

	@Test
	public void signatureIsTheHexOfTheSigningCertificate() throws Exception {
		String certificate = key("game");
		installed().sourceDir = apk(new File(game.getCacheDir(), "signed.apk"), "game");
		assertEquals(certificate, SameGame.getSignature());
		installed().sourceDir = apk(new File(game.getCacheDir(), "unsigned.apk"), null);
		// An unsigned archive yields an empty string rather than an exception.
		assertEquals("", SameGame.getSignature());
	}

	@Test
	public void updateInstallsOnlyWhenSignedLikeTheInstalledApk() throws Exception {
		key("game");
		key("other");
		installed().sourceDir = apk(new File(game.getCacheDir(), "installed.apk"), "game");
		File update = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "samegame.apk");
		// No update file exists yet, so this call must do nothing.
		SameGame.installApk();
		apk(update, "other");
		// When the update is signed by another key, no install intent is started and the process
		// keeps running.
		SameGame.installApk();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		apk(update, "game");
		SameGame.installApk();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(update), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// A matching signature opens the package installer on the update file and kills the game
		// process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void sendStatistics(String key, PausedExecutorService executor) {
		// Works in three stages: idle handles what sendStatisticsMsg posts to the main thread,
		// runAll runs the queued background work, and the last idle delivers its result back on
		// the main thread.
		SameGame.sendStatisticsMsg(key);
		idle();
		executor.runAll();
		idle();
	}

	@Test
	public void statisticsReachTheServerOnlyWhenEnabledAndOnline() throws Exception {
		List<String> received = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back below to build statUrl.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().toString());
			// The first request is answered "0" and each later one "busy". The asserts below
			// expect these to be logged as Send Success: 0 and Send result: busy.
			byte[] answer = (received.size() == 1 ? "0" : "busy").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		String statUrl = StatisticsTask.statUrl;
		StatisticsTask.statUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stat";
		PausedExecutorService executor = new PausedExecutorService();
		// Background tasks now wait in this executor until runAll, so each send finishes before
		// the next starts.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		try {
			sendStatistics("win", executor);
			sendStatistics("lose", executor);
			SameGame.statisticsEnabled = false;
			sendStatistics("disabled", executor);
			SameGame.statisticsEnabled = true;
			// A null active network counts as offline, so this send must not reach the server.
			shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			sendStatistics("offline", executor);
		} finally {
			server.stop(0);
			// statUrl and statisticsEnabled are static, so they are reset even when an assert
			// fails, keeping other tests unaffected.
			StatisticsTask.statUrl = statUrl;
			SameGame.statisticsEnabled = true;
		}
		// Only the win and lose sends arrive, in send order, each as the stat path plus baseInfo
		// plus &data= and the key.
		assertEquals(List.of("/stat" + SameGame.baseInfo + "&data=win", "/stat" + SameGame.baseInfo + "&data=lose"), received);
		List<String> logs = logs("cocos2d-x debug info");
		assertTrue(logs.contains("Send Success: 0"));
		assertTrue(logs.contains("Send result: busy"));
	}
}
