package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void surveyOpensTheSurveyLinkInAViewer() {
		Activity activity = Robolectric.buildActivity(AnnoyScreen.class).setup().get();
		AppUtils.goToSurvey(activity);
		Intent survey = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals(activity.getString(R.string.survey_link), survey.getDataString());
	}
}
