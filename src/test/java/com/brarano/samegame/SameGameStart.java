package com.brarano.samegame;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts the game under Robolectric, its Android host here: mvn -q test -Dtest=SameGameStart
// (left out of the default test run by its name). It asserts nothing; it is not a test.
@RunWith(RobolectricTestRunner.class)
public class SameGameStart {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<SameGame> controller = Robolectric.buildActivity(SameGame.class).setup();
		System.out.println("content view: " + ((ViewGroup) controller.get()
				.findViewById(android.R.id.content)).getChildAt(0).getClass().getName());
		System.out.println("game: " + SameGame.getGameName());
		System.out.println("package: " + SameGame.getPackageString());
		System.out.println("version: " + SameGame.getVersionString() + " (" + SameGame.getVersionInt() + ")");
		System.out.println("channel: " + SameGame.getChannel());
		System.out.println("device id: " + SameGame.getIMEI());
		controller.pause().stop().destroy();
	}
}
