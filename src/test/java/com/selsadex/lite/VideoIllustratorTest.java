/*
 * Opens VideoIllustrator for a knot key and drives its VideoView through the listeners captured by
 * the shadow player. A wait dialog shows from the start until the prepared listener fires, which
 * also turns the container's background white. A player error instead replaces the title with the
 * error string, turns the background black, closes the wait dialog and shows a separate error
 * dialog.
 */
package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoIllustratorTest {

	private VideoIllustrator video;
	private ShadowVideoView player;
	private Dialog wait;

	private void open(String key) {
		video = Robolectric.buildActivity(VideoIllustrator.class, new Intent().setData(Uri.parse(key))).setup().get();
		player = shadowOf((VideoView) video.findViewById(R.id.video));
		// Right after setup, the latest dialog is the wait dialog shown while the video loads.
		wait = ShadowDialog.getLatestDialog();
	}

	private int background() {
		// The container's background is a ColorDrawable, so its colour can be read directly.
		return ((ColorDrawable) video.findViewById(R.id.masterContainer).getBackground()).getColor();
	}

	@Test
	public void showsTitleAndWaitsUntilThePlayerIsPrepared() {
		open("bowline");
		assertEquals("Bowline", ((TextView) video.findViewById(R.id.title)).getText().toString());
		// The video URI is built from the key as the videos path plus the key plus ".3gp".
		assertEquals("http://media.example/videos/bowline.3gp", player.getVideoURIString());
		assertTrue(wait.isShowing());

		// The listener is called directly with a null player, since only its effect on the screen
		// is checked.
		player.getOnPreparedListener().onPrepared(null);
		assertFalse(wait.isShowing());
		assertEquals(Color.WHITE, background());
	}

	@Test
	public void playerErrorShowsErrorTextAndDialog() {
		open("munter");
		// An error with what 1 and extra 0 is enough to take the error path.
		player.getOnErrorListener().onError(null, 1, 0);
		String error = video.getString(R.string.error);
		assertEquals(error, ((TextView) video.findViewById(R.id.title)).getText().toString());
		assertEquals(Color.BLACK, background());
		assertFalse(wait.isShowing());
		Dialog errorDialog = ShadowDialog.getLatestDialog();
		assertNotSame(wait, errorDialog);
		assertTrue(errorDialog.isShowing());
	}
}
