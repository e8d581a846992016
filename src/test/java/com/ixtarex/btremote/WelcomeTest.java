package com.ixtarex.btremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The welcome screen, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/** The welcome screen shows the picture for the given time, then starts the main screen. */
	private static void welcome(int drawable, long millis) {
		long start = SystemClock.uptimeMillis();
		Activity welcome = Robolectric.buildActivity(TeleControlerMain.class).setup().get();
		assertEquals(drawable, shadowOf(welcome.findViewById(R.id.rela_welcome).getBackground())
				.getCreatedFromResId());
		// bringing the screen up takes some of the clock
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(start + millis - 1 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(MyBlueMain.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWelcomeImageFollowsTheLanguageAndTheMainScreenFollowsItUnlessLeft() {
		welcome(R.drawable.welcome_view, 3000);
		// a later launch in the same process, in Chinese
		RuntimeEnvironment.setQualifiers("zh");
		welcome(R.drawable.welcome_view_zh, 1000);
		// left with back before the time is up
		ActivityController<TeleControlerMain> welcome = Robolectric
				.buildActivity(TeleControlerMain.class).setup();
		welcome.get().onBackPressed();
		welcome.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}
}
