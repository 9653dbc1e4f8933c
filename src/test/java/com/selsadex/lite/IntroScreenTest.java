/*
 * Checks IntroScreen's launch logic, which keeps its state in the shared preferences named
 * AppUtils.PREFS_NAME. The tests cover the trial countdown across launches, the licence dialog
 * that stands before the catalogue, and the skip-intro check box that persists across a restart.
 * Views are found by the tag constants IntroScreen exposes, and started reports which activity, if
 * any, a screen launched.
 */
package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppUtils.PREFS_NAME, 0);
	}

	private static IntroScreen launch() {
		return Robolectric.buildActivity(IntroScreen.class).setup().get();
	}

	private static View tagged(IntroScreen intro, String tag) {
		return intro.getWindow().getDecorView().findViewWithTag(tag);
	}

	/**
	 * It returns the class name of the next started activity, or null when nothing was started.
	 */
	private static String started(IntroScreen intro) {
		Intent next = shadowOf(intro).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void fifthLaunchOpensTrialOverScreenWhoseButtonOpensTheStore() {
		// Each launch before the MAX_USES-th starts nothing.
		for (int uses = 1; uses < AppUtils.MAX_USES; uses++) {
			assertNull(started(launch()));
		}
		IntroScreen last = launch();
		assertTrue(last.isFinishing());
		Intent annoy = shadowOf(last).getNextStartedActivity();
		// By the last launch the trial counter has been counted down to 0.
		assertEquals(0, prefs().getInt(AppUtils.TRIAL_PREF, -1));
		assertEquals(AnnoyScreen.class.getName(), annoy.getComponent().getClassName());

		AnnoyScreen screen = Robolectric.buildActivity(AnnoyScreen.class, annoy).setup().get();
		screen.findViewById(R.id.buybutton).performClick();
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The buy button opens a store search for the full package.
		assertEquals("market://search?q=pname:com.selsadex.guide", market.getDataString());
	}

	@Test
	public void startOpensLicenseWhoseCancelStaysAndAcceptOpensCatalogue() {
		IntroScreen intro = launch();
		tagged(intro, IntroScreen.LICENSE_BUTTON).performClick();
		AlertDialog license = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(license.isShowing());
		license.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the queued dialog work before the checks; cancel stores
		// nothing and starts nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started(intro));
		assertFalse(prefs().getBoolean(AppUtils.READ_LICENSE, false));

		tagged(intro, IntroScreen.LICENSE_BUTTON).performClick();
		// Accepting stores READ_LICENSE and opens the catalogue.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean(AppUtils.READ_LICENSE, false));
		assertEquals(ExpandableList.class.getName(), started(intro));

		// With the licence read, start opens the catalogue at once.
		tagged(intro, IntroScreen.LICENSE_BUTTON).performClick();
		assertEquals(ExpandableList.class.getName(), started(intro));
	}

	@Test
	public void skipBoxIsStoredAndShownAgainAfterRestart() {
		// The controller is kept so the same activity can be taken through stop and restart.
		ActivityController<IntroScreen> controller = Robolectric.buildActivity(IntroScreen.class).setup();
		tagged(controller.get(), IntroScreen.SKIP_BOX).performClick();
		assertTrue(prefs().getBoolean(AppUtils.SKIP_INTRO, false));

		// After the restart the box must show the stored SKIP_INTRO value.
		controller.pause().stop().restart().start().resume();
		CheckBox box = (CheckBox) tagged(controller.get(), IntroScreen.SKIP_BOX);
		assertTrue(box.isChecked());

		box.performClick();
		// The default of true means a removed key would fail here as well; the click must store
		// false.
		assertFalse(prefs().getBoolean(AppUtils.SKIP_INTRO, true));
	}

	@Test
	public void readLicenseAndSkipBoxGoStraightToCatalogue() {
		// With both flags already stored, the launch goes straight to the catalogue and the skip
		// box is never created.
		prefs().edit().putBoolean(AppUtils.READ_LICENSE, true).putBoolean(AppUtils.SKIP_INTRO, true).commit();
		IntroScreen intro = launch();
		assertEquals(ExpandableList.class.getName(), started(intro));
		assertNull(tagged(intro, IntroScreen.SKIP_BOX));
	}
}
