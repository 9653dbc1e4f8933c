/*
 * Static helpers shared by the activities. The navigation methods build explicit intents for
 * classes in this package and route through goToActivity, which passes an optional key or search
 * term as the intent's data string. goToSurvey and goToMarket instead open external views. search
 * matches text against knot resources whose ids it finds by reflection from naming conventions.
 * fireUserStats and fireEvent send one-shot HTTP GET pings for usage statistics.
 */
package com.selsadex.lite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Helper class for the application.
 */
public final class AppUtils {

	/** True if this is the trial application. */
	public static final boolean IS_TRIAL = true;
	
	/** Name of preferences. */
	public static final String PREFS_NAME = "KnotGuidePreferences";
	
	/** Preference name for tracking the trial period. */
	public static final String TRIAL_PREF = "trialPeriod";
	
	/** Preference name for skipping the intro. */
	public static final String SKIP_INTRO = "skipIntro";
	
	/** Preference name for reading the full license. */
	public static final String READ_LICENSE = "readLicense";
	
	/** Key for the header view. */
	public static final String HEADER = "H";
	
	/** Key for the child view. */
	public static final String CHILD = "C";
	
	/** The maximum number of trial uses. */
	public static final int MAX_USES = 5;
	
	/** The users url. */
	public static final String USERS_URL = "https://www.stats-host.example/android/ping";
	
	/** The event url. */
	public static final String EVENT_URL = "https://www.stats-host.example/android/event";
	
	/** The package name. */
	private static final String PACKAGE = AppUtils.class.getPackage().getName();
	
	/** The list view class name. */
	private static final String LIST_VIEW = PACKAGE + ".ExpandableList";
	
	/** The image view class name. */
	private static final String IMAGE_VIEW = PACKAGE + ".Illustrator";
	
	/** The intro view class name. */
	private static final String INTRO_VIEW = PACKAGE + ".IntroScreen";
	
	/** The search view class name. */
	private static final String SEARCH_VIEW = PACKAGE + ".ExpandableList";
	
	/** The video view class name. */
	private static final String VIDEO_VIEW = PACKAGE + ".VideoIllustrator";
	
	/** The annoy view class name. */
	private static final String ANNOY_VIEW = PACKAGE + ".AnnoyScreen";
	
	public static final void goToVideoView(String knotId, Activity current) {
		goToActivity(knotId, VIDEO_VIEW, current);
	}
	
	public static final void goToListView(Activity current) {
		goToActivity(null, LIST_VIEW, current);
	}
	
	public static final void goToIntroView(Activity current) {
		goToActivity(null, INTRO_VIEW, current);
	}
	
	public static final void goToImageView(String knotId, Activity current) {
		goToActivity(knotId, IMAGE_VIEW, current);
	}
	
	/**
	 * Targets the same class as goToListView; only the non-empty data string makes ExpandableList
	 * build search results instead of the category list.
	 */
	public static final void goToSearchView(String searchTerm, Activity current) {
		goToActivity(searchTerm, SEARCH_VIEW, current);
	}
	
	public static final void goToAnnoyView(Activity current) {
		goToActivity(null, ANNOY_VIEW, current);
	}
	
	public static final void goToSurvey(Activity current) {
		// The link comes from string resources and opens in whatever app handles ACTION_VIEW for
		// it; unlike goToMarket, a failure to start it is not caught here.
		String url = current.getResources().getString(R.string.survey_link);

		current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * When knotKey is null no data is set, so the target reads a null data string; ExpandableList
	 * treats that as a request for the full category list.
	 */
	private static final void goToActivity(String knotKey, String activityName,
			Activity current) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PACKAGE, activityName));
		if (knotKey != null) {
			// The receiving activity reads this back with getDataString, so a key such as a row
			// tag reaches Illustrator unchanged.
			intent.setData(Uri.parse(knotKey));
		}
		current.startActivity(intent);
	}
	
	public static final void goToMarket(Activity current) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent
				.setData(Uri
						.parse("market://search?q=pname:com.selsadex.guide"));
		
		// If no installed app handles the market scheme, startActivity throws; the error is
		// printed and the user stays on the current screen.
		try {
			current.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Case-insensitive substring search over each key in allknotsKeyIndex, in that order: the name
	 * is checked first, then the description, then each step text. The else chains and the break
	 * mean a key is added at most once. A missing field or resource for a key throws and the empty
	 * catch skips that key, so one bad entry never stops the search.
	 */
	public static String[] search(Resources r, String name) {
		final ArrayList<String> matches = new ArrayList<String>();
		
		String[] allKnots= r.getStringArray(R.array.allknotsKeyIndex);
		for (final String key: allKnots) {
			try {
				final int nameId = R.string.class.getField(key + "_name").getInt(null);
				final String value = r.getString(nameId);
				if (value.toLowerCase().contains(name.toLowerCase())) {
					matches.add(key);
				} else {
					final int descId = R.string.class.getField(key + "_desc").getInt(null);
					final String desc = r.getString(descId);
					if (desc.toLowerCase().contains(name.toLowerCase())) {
						matches.add(key);
					} else {
						// The step count comes from the key's "_images" integer, and steps are
						// numbered from zero; for example, 4 images means _step0 through _step3
						// are checked.
						final int countId = R.integer.class.getField(key + "_images").getInt(null);
						int images = r.getInteger(countId);

						for (int i=0; i<images; i++) {
							int stepId = R.string.class.getField(key + "_step" + i).getInt(null);
							String stepDesc = r.getString(stepId);
							if (stepDesc.toLowerCase().contains(name.toLowerCase())) {
								matches.add(key);
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
		// When nothing matches, the result is an empty array, not null.
		return matches.toArray(new String[matches.size()]);
	}
	
	/**
	 * Sends the value returned by getSubscriberId (under the imei parameter), the package, the
	 * version string and the use count as query parameters. The request runs synchronously on the
	 * calling thread, and every exception is swallowed so the caller never sees a failure.
	 */
	public static void fireUserStats(Context context, Resources r, int uses) {
		final TelephonyManager tM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String myIMEI = tM.getSubscriberId();

		String version = r.getString(R.string.version);
		
		try {
			final URL genUrl = new URL(USERS_URL + "/?imei=" + myIMEI +
					"&pk=" + PACKAGE + "&version=" + version + "&uses=" + uses);
			final HttpURLConnection urlc = (HttpURLConnection) genUrl.openConnection();
			urlc.connect();
			// Reading the response code forces the request to be sent and completed; the body is
			// never read.
			final int rez = urlc.getResponseCode();
			System.out.println("############ URez: " + rez);
			urlc.disconnect();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same ping pattern as fireUserStats, with an event type and id. Values are concatenated
	 * without URL encoding, so id must already be URL-safe.
	 */
	public static void fireEvent(Context context, Resources r, int type, String id) {
		final TelephonyManager tM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String myIMEI = tM.getSubscriberId();
		
		try {
			final URL genUrl = new URL(EVENT_URL + "/?imei=" + myIMEI +
					"&type=" + type + "&id=" + id);
			final HttpURLConnection urlc = (HttpURLConnection) genUrl.openConnection();
			urlc.connect();
			final int rez = urlc.getResponseCode();
			System.out.println("############ ERez: " + rez);
			urlc.disconnect();
		} catch (Exception e) {
		}
	}
}
