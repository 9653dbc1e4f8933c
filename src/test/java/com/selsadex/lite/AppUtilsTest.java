package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.ServerSocket;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	private Activity activity;
	private Properties saved;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(AnnoyScreen.class).setup().get();
		saved = (Properties) System.getProperties().clone();
	}

	@After
	public void restoreProxy() {
		System.setProperties(saved);
	}

	private static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	@Test
	public void surveyOpensTheSurveyLinkInAViewer() {
		AppUtils.goToSurvey(activity);
		Intent survey = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals(activity.getString(R.string.survey_link), survey.getDataString());
	}

	@Test
	public void usageReportsReachThePingAndEventAddresses() throws Exception {
		try (StatsServer server = new StatsServer()) {
			proxyTo(server.port());
			AppUtils.fireUserStas(activity, activity.getResources(), 3);
			AppUtils.fireEvent(activity, activity.getResources(), 2, "bowline");

			assertEquals(2, server.requests().size());
			Uri ping = Uri.parse(server.requests().get(0).toString());
			assertEquals(AppUtils.USERS_URL + "/", ping.buildUpon().clearQuery().toString());
			assertEquals("com.selsadex.lite", ping.getQueryParameter("pk"));
			assertEquals(activity.getString(R.string.version), ping.getQueryParameter("version"));
			assertEquals("3", ping.getQueryParameter("uses"));
			assertTrue(ping.getQueryParameterNames().contains("imei"));

			Uri event = Uri.parse(server.requests().get(1).toString());
			assertEquals(AppUtils.EVENT_URL + "/", event.buildUpon().clearQuery().toString());
			assertEquals("2", event.getQueryParameter("type"));
			assertEquals("bowline", event.getQueryParameter("id"));
		}
	}

	@Test
	public void usageReportsReturnQuietlyWithNothingListening() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		proxyTo(port);
		AppUtils.fireUserStas(activity, activity.getResources(), 3);
		AppUtils.fireEvent(activity, activity.getResources(), 2, "bowline");
	}
}
