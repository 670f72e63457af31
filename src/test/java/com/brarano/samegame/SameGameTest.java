package com.brarano.samegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cn.egame.terminal.paysdk.EgamePay;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SameGameTest.NativeCalls.class)
public class SameGameTest {
	/** Counts the calls into the game's native half. */
	@Implements(SameGame.class)
	public static class NativeCalls extends ShadowActivity {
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
		controller = Robolectric.buildActivity(SameGame.class).setup();
		game = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launchKeepsTheActivityShowsTheEngineViewAndFillsBaseInfo() {
		assertSame(game, SameGame.activity);
		assertSame(game, SameGame.getContext());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(1, SameGame.versionCode);
		assertTrue(SameGame.baseInfo, SameGame.baseInfo.matches("\\?imsi=.*&imei=.*&osver=\\d+&appver=1\\.0\\.0"));
	}

	@Test
	public void pauseAndResumeReachTheAnalytics() {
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
		assertSame(SameGame.toast, ShadowToast.getLatestToast());
	}

	private static void answerExitDialog(int button) {
		SameGame.showExitConfirm();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	@Test
	public void exitConfirmationReachesTheGameOnlyWhenConfirmed() {
		answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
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
		SameGame.sendPaymentMsg("gold", 2);
		idle();
		assertTrue(logs("cocos2d-x debug info").contains("Now payment: gold[2元]"));
		assertEquals("支付失败: " + EgamePay.NO_BILLING_SERVICE, ShadowToast.getTextOfLatestToast());
		assertEquals(1, NativeCalls.cancelPay);
		assertEquals(0, NativeCalls.checkPayState);
	}

	@Test
	public void billingAnswersReachTheGame() {
		new PayListener().paySuccess(null);
		assertEquals(1, NativeCalls.checkPayState);
		new PayListener().payCancel(null);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertEquals(1, NativeCalls.cancelPay);
	}
}
