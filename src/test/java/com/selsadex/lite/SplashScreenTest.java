/*
 * Checks the splash screen's trial text and its hand-over to IntroScreen.
 */
package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void freshLaunchShowsUsesLeftThenOpensIntro() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// With fresh preferences the screen reports four uses left.
		assertEquals("Trial uses left: 4", ((TextView) splash.findViewById(R.id.usesleft)).getText().toString());

		// nextStarted polls the main looper for up to three seconds, since the splash hands over
		// only after a delay.
		Intent next = StartApp.nextStarted(splash);
		assertNotNull(next);
		assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void lastUseShowsTrialExpired() {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppUtils.PREFS_NAME, 0)
				.edit().putInt(AppUtils.TRIAL_PREF, 1).commit();
		// With one use left the text reads expired; create() alone is enough, as the text is
		// already set at that point.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
		assertEquals("Trial period expired", ((TextView) splash.findViewById(R.id.usesleft)).getText().toString());
	}
}
