package com.brarano.samegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SameGameTest {
	private ActivityController<SameGame> controller;
	private SameGame game;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(SameGame.class).setup();
		game = controller.get();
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
}
