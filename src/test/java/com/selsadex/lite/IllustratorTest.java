/*
 * Opens Illustrator for a knot key and checks its stepping through a knot's images. The title
 * reads "Name step/total", with the step counted from 1 while the drawable names count from 0.
 * Flings move between steps and wrap at both ends, the info and description icons show overlays
 * that a tap hides, and the video icon opens VideoIllustrator on the base knot.
 */
package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IllustratorTest {

	private static Illustrator open(String key) {
		// The knot key travels as the intent's data string.
		Intent intent = new Intent().setData(Uri.parse(key));
		return Robolectric.buildActivity(Illustrator.class, intent).setup().get();
	}

	@Test
	public void opensOnLastImageAndFlingMovesAndWraps() {
		Illustrator illustrator = open("bowline");
		ImageView image = (ImageView) illustrator.findViewById(R.id.imageView);
		assertEquals("Bowline 5/5", illustrator.getTitle().toString());
		// The activity opens on the last step, so 5/5 shows bowline4.
		assertEquals(R.drawable.bowline4, shadowOf(image.getDrawable()).getCreatedFromResId());

		// The fling events are null, as only the velocities count here: -800 across steps forward
		// and wraps from 5/5 to 1/5, 10 and 800 down wraps back from 1/5 to 5/5, and 800 across
		// steps back to 4/5.
		illustrator.onFling(null, null, -800, 10);
		assertEquals("Bowline 1/5", illustrator.getTitle().toString());
		assertEquals(R.drawable.bowline0, shadowOf(image.getDrawable()).getCreatedFromResId());
		// On the first step the description icon is hidden.
		assertEquals(View.INVISIBLE, illustrator.findViewById(R.id.descButton).getVisibility());
		illustrator.onFling(null, null, 10, 800);
		assertEquals("Bowline 5/5", illustrator.getTitle().toString());
		illustrator.onFling(null, null, 800, 10);
		assertEquals("Bowline 4/5", illustrator.getTitle().toString());
	}

	@Test
	public void infoAndDescriptionIconsShowTheirTextsAndATapHidesThem() {
		Illustrator illustrator = open("bowline");
		View info = illustrator.findViewById(R.id.infoButton);
		TextView step = (TextView) illustrator.findViewById(R.id.stepInfo);
		// Showing the step text hides the info icon, and tapping the text swaps them back.
		info.performClick();
		assertEquals(View.VISIBLE, step.getVisibility());
		assertEquals(View.INVISIBLE, info.getVisibility());
		// The step text shown is the one for the current step, here the last.
		assertTrue(step.getText().toString().startsWith("Hold the end and pull the standing part to tighten."));
		step.performClick();
		assertEquals(View.INVISIBLE, step.getVisibility());
		assertEquals(View.VISIBLE, info.getVisibility());

		View descIcon = illustrator.findViewById(R.id.descButton);
		TextView description = (TextView) illustrator.findViewById(R.id.description);
		descIcon.performClick();
		assertEquals(View.VISIBLE, description.getVisibility());
		assertTrue(description.getText().toString().contains("A fixed loop at the end of a line"));
		description.performClick();
		assertEquals(View.INVISIBLE, description.getVisibility());
	}

	@Test
	public void videoIconOpensVideoOfTheBaseKnot() {
		Illustrator illustrator = open("girth_cowhitch");
		// "girth_cowhitch" is an alias, so the title and the video key both name the base knot,
		// cowhitch.
		assertEquals("Cow Hitch 2/2", illustrator.getTitle().toString());
		illustrator.findViewById(R.id.videoButton).performClick();
		Intent video = shadowOf(illustrator).getNextStartedActivity();
		assertEquals(VideoIllustrator.class.getName(), video.getComponent().getClassName());
		assertEquals("cowhitch", video.getDataString());
	}

	@Test
	public void knotWithoutStepTextsHidesTheStepIcon() {
		Illustrator illustrator = open("ashley");
		assertEquals("Ashley Stopper Knot 5/5", illustrator.getTitle().toString());
		// With no step texts for this knot, both the icon and the text stay invisible.
		assertEquals(View.INVISIBLE, illustrator.findViewById(R.id.infoButton).getVisibility());
		assertEquals(View.INVISIBLE, illustrator.findViewById(R.id.stepInfo).getVisibility());
	}
}
