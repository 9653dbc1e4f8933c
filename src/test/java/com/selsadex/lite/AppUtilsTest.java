/*
 * Checks AppUtils' outward calls under Robolectric: the survey link opens as a view intent, and
 * the usage ping and event requests reach the stats host only through a TLS tunnel. Each test uses
 * a fresh AnnoyScreen as its context. Setup saves the system properties and the default HTTPS
 * socket factory, and teardown puts both back, because the report tests repoint the JVM-wide proxy
 * and TLS trust.
 */
package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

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
	private SSLSocketFactory savedSocketFactory;

	@Before
	public void startActivity() {
		// AnnoyScreen is used only as an activity whose context and resources the AppUtils calls
		// need.
		activity = Robolectric.buildActivity(AnnoyScreen.class).setup().get();
		// The properties are cloned so that the proxy settings made by proxyTo don't leak into
		// later tests once teardown restores them.
		saved = (Properties) System.getProperties().clone();
		savedSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	@After
	public void restoreProxy() {
		System.setProperties(saved);
		HttpsURLConnection.setDefaultSSLSocketFactory(savedSocketFactory);
	}

	/**
	 * Both the http and https proxies point at the same loopback port, so one listener sees plain
	 * requests and CONNECT tunnels alike.
	 */
	private static void proxyTo(int port) {
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", Integer.toString(port));
		}
	}

	@Test
	public void surveyOpensTheSurveyLinkInAViewer() {
		AppUtils.goToSurvey(activity);
		Intent survey = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, survey.getAction());
		assertEquals(activity.getString(R.string.survey_link), survey.getDataString());
	}

	@Test
	public void usageReportsReachThePingAndEventAddressesOnlyOverTls() throws Exception {
		// The subscriber id on the shadow phone is what both reports are expected to carry as
		// their imei parameter.
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("310260000000001");
		// The server's certificate is made for the host of USERS_URL, so the event request must go
		// to that same host for its checks to pass.
		try (StatsServer server = new StatsServer(Uri.parse(AppUtils.USERS_URL).getHost())) {
			// The default factory is swapped for one that trusts the server's generated
			// certificate, so the tunnelled TLS handshake succeeds.
			HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSocketFactory());
			proxyTo(server.port());
			AppUtils.fireUserStats(activity, activity.getResources(), 3);
			AppUtils.fireEvent(activity, activity.getResources(), 2, "bowline");

			// An empty list means no request travelled through the proxy as plain HTTP.
			assertEquals("sent in the clear", Collections.emptyList(), server.clearRequests());
			// Requests are kept in arrival order, so the ping made first is at index 0 and the
			// event at index 1.
			assertEquals(2, server.requests().size());
			Uri ping = Uri.parse(server.requests().get(0).toString());
			assertEquals(Uri.parse(AppUtils.USERS_URL).getPath() + "/", ping.getPath());
			assertEquals("com.selsadex.lite", ping.getQueryParameter("pk"));
			assertEquals(activity.getString(R.string.version), ping.getQueryParameter("version"));
			assertEquals("3", ping.getQueryParameter("uses"));
			assertEquals("310260000000001", ping.getQueryParameter("imei"));

			Uri event = Uri.parse(server.requests().get(1).toString());
			assertEquals(Uri.parse(AppUtils.EVENT_URL).getPath() + "/", event.getPath());
			assertEquals("310260000000001", event.getQueryParameter("imei"));
			assertEquals("2", event.getQueryParameter("type"));
			assertEquals("bowline", event.getQueryParameter("id"));
		}
	}

	@Test
	public void usageReportsReturnQuietlyWithNothingListening() throws Exception {
		int port;
		// Binding to port 0 and closing at once yields a port with nothing listening, so both
		// proxied calls are refused; the test passes as long as neither call throws.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		proxyTo(port);
		AppUtils.fireUserStats(activity, activity.getResources(), 3);
		AppUtils.fireEvent(activity, activity.getResources(), 2, "bowline");
	}
}
