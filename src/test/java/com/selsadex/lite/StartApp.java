package com.selsadex.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, on Robolectric: the package's launch intent, then each
 * activity that the screen on show starts, printing what each screen shows. Not part of the
 * default test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Null if no launcher activity is declared, which ends the loop at once.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			// An intent without a component, as for a store page, would throw here and end the
			// run.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
			print(screen.getWindow().getDecorView());
			// The splash hands over after two seconds; other screens wait for the user.
			intent = nextStarted(screen);
		}
	}

	/** The next activity that the screen starts within three seconds, or null. */
	static Intent nextStarted(Activity screen) throws InterruptedException {
		Intent intent = null;
		// Up to 30 tries 100 ms apart, about three seconds, idling the main looper before each
		// look.
		for (int i = 0; i < 30 && intent == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(screen).getNextStartedActivity();
		}
		return intent;
	}

	private static void print(View view) {
		// Hidden views and everything below them are skipped, so collapsed rows don't print.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
