/*
 * Drives the ExpandableList catalogue activity under Robolectric and checks its groups, rows and
 * search. The content is a ScrollView whose single LinearLayout holds one LinearLayout per group,
 * with the header text as a group's first child and the rows after it. With no intent data the
 * activity shows every category; with data it treats the data string as a search term and shows a
 * single "Search" group. Clicking a row starts Illustrator with that knot's key as data.
 */
package com.selsadex.lite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListTest {

	/**
	 * A null term leaves the intent without data, which gives the full catalogue.
	 */
	private static ExpandableList open(String term) {
		Intent intent = new Intent();
		if (term != null) {
			intent.setData(Uri.parse(term));
		}
		return Robolectric.buildActivity(ExpandableList.class, intent).setup().get();
	}

	private static LinearLayout groups(ExpandableList list) {
		return (LinearLayout) ((ScrollView) list.findViewById(R.id.scrollLayout)).getChildAt(0);
	}

	private static String header(LinearLayout group) {
		return ((TextView) group.getChildAt(0)).getText().toString();
	}

	@Test
	public void catalogueShowsOneGroupPerCategoryThatOpensAndCloses() throws Exception {
		ExpandableList list = open(null);
		Resources r = list.getResources();
		String[] categories = r.getStringArray(R.array.ItemCategories);
		LinearLayout groups = groups(list);
		assertEquals(categories.length, groups.getChildCount());
		for (int i = 0; i < categories.length; i++) {
			// Resource ids are looked up by name through reflection, category plus "_name" and
			// category plus "KeyIndex", so a category lacking either field fails with
			// NoSuchFieldException. The expected header is "Name (count)", where count is the
			// length of the KeyIndex array.
			int name = R.string.class.getField(categories[i] + "_name").getInt(null);
			int keys = R.array.class.getField(categories[i] + "KeyIndex").getInt(null);
			assertEquals(r.getString(name) + " (" + r.getStringArray(keys).length + ")",
					header((LinearLayout) groups.getChildAt(i)));
		}

		// Group 3's first knot row is child 2; child 1 is another row that also appears on
		// expanding, and the first knot's key is "sheetbend".
		LinearLayout bends = (LinearLayout) groups.getChildAt(3);
		View firstKnot = bends.getChildAt(2);
		assertEquals(View.GONE, firstKnot.getVisibility());
		// Each click on the group toggles its rows between GONE and VISIBLE, so two clicks close
		// it again.
		bends.performClick();
		assertEquals(View.VISIBLE, firstKnot.getVisibility());
		assertEquals(View.VISIBLE, bends.getChildAt(1).getVisibility());
		bends.performClick();
		assertEquals(View.GONE, firstKnot.getVisibility());

		firstKnot.performClick();
		Intent illustrator = shadowOf(list).getNextStartedActivity();
		assertEquals(Illustrator.class.getName(), illustrator.getComponent().getClassName());
		assertEquals("sheetbend", illustrator.getDataString());
	}

	@Test
	public void aliasRowShowsDuplicateIconAndOpensBaseKnot() {
		ExpandableList list = open(null);
		// An alias row is tagged with its alias key; child 0 is the icon made from
		// R.drawable.duplicate and child 1 the alias name.
		LinearLayout alias = (LinearLayout) groups(list).findViewWithTag("reef_squareknot");
		ImageView icon = (ImageView) alias.getChildAt(0);
		assertEquals(R.drawable.duplicate, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("Reef Knot", ((TextView) alias.getChildAt(1)).getText().toString());

		alias.performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		Illustrator illustrator = Robolectric.buildActivity(Illustrator.class, intent).setup().get();
		// The alias opens Illustrator on the base knot, so the title names Square Knot and its
		// step count.
		assertEquals("Square Knot 3/3", illustrator.getTitle().toString());
	}

	@Test
	public void enterInSearchBoxOpensSearchForTheTerm() {
		ExpandableList list = open(null);
		EditText box = (EditText) list.findViewById(R.id.searchBox);
		box.setText("gate");
		// Only an ACTION_UP Enter is dispatched, and that is enough to restart ExpandableList with
		// the box's text as data.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(list).getNextStartedActivity();
		assertEquals(ExpandableList.class.getName(), search.getComponent().getClassName());
		assertEquals("gate", search.getDataString());

		// "gate" is only in step texts, of the Munter hitch and the clove hitch on a carabiner.
		LinearLayout group = groups(Robolectric.buildActivity(ExpandableList.class, search).setup().get());
		assertEquals("Search (2)", header(group));
		assertEquals("Knots that mention \"gate\"", ((TextView) group.getChildAt(1)).getText().toString());
		assertEquals("munter", group.getChildAt(2).getTag());
		// A search result group opens already expanded: child 1 is the "Knots that mention" line,
		// child 2 the first match, and the rows are visible without a click.
		assertEquals(View.VISIBLE, group.getChildAt(3).getVisibility());
	}

	@Test
	public void searchMatchesNamesAndDescriptionsAndNothingOrEverything() {
		assertEquals("Search (3)", header(groups(open("bowline"))));
		assertEquals("Search (1)", header(groups(open("shackle"))));
		assertEquals("Search (0)", header(groups(open("zzz"))));
		// An empty term gives seven groups rather than a single search group.
		assertEquals(7, groups(open("")).getChildCount());
	}
}
