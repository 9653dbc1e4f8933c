/*
 * Builds a scrollable knot list from resource arrays and handles taps on it. onCreate builds the
 * view tree in PreLoader on a worker thread, then joins it, so setup still blocks until the list
 * is ready. A non-empty data string gives a single group of search results; otherwise there is one
 * collapsible group per category. Each group is a vertical LinearLayout holding a header tagged
 * HEADER, a description tagged CHILD and one horizontal row per knot tagged with its key; onClick
 * tells rows from groups by orientation. Pressing Enter in the search box relaunches this activity
 * with the typed term.
 */
package com.selsadex.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

/**
 * Creates an expandable list view of all available knots
 * organized by category. Categories are defined in arrays.xml
 * Knots are defined for each category in an arrays.xml, and references
 * knot information defined in strings.xml and resources in the drawables
 * folderes.
 *
 */
public class ExpandableList extends Activity
	implements View.OnClickListener, View.OnKeyListener {

	/** The size of the header text. */
	static float HEADER_SIZE;
	
	/** The size of the child text. */
    static float CHILD_SIZE;
    
    static {
    	// The sizes are chosen once, when the class loads, by a substring test on the default
    	// locale. For example, "fr_FR" gives 25 and 20, and any locale without "fr" gives 35 and
    	// 25.
    	Locale locale = Locale.getDefault();
    	if (locale.toString().toLowerCase().contains("fr")) {
    		/** The size of the header text. */
    		HEADER_SIZE = 25;
    		
    		/** The size of the child text. */
    	    CHILD_SIZE = 20;
    	} else {
    		/** The size of the header text. */
    		HEADER_SIZE = 35;
    		
    		/** The size of the child text. */
    	    CHILD_SIZE = 25;    		
    	}
    }

	/**
	 * Builds a dialog with placeholder text and two icons tagged "*Images" and "*Video". Both
	 * icons click back into onClick, which dismisses dialog id 0.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		LinearLayout mainContainer = new LinearLayout(this);
		mainContainer.setOrientation(LinearLayout.VERTICAL);
		mainContainer.setGravity(Gravity.CENTER);

		TextView description = new TextView(this);
		description.setText("This is a knot description");
		
		ImageView imagesIcon = new ImageView(this);
		imagesIcon.setImageResource(R.drawable.images_icon);
		imagesIcon.setTag("*Images");
		imagesIcon.setOnClickListener(this);
		
		ImageView videoIcon = new ImageView(this);
		videoIcon.setImageResource(R.drawable.video_icon);
		videoIcon.setTag("*Video");
		videoIcon.setOnClickListener(this);
		
		LinearLayout iconContainer = new LinearLayout(this);
		iconContainer.setOrientation(LinearLayout.HORIZONTAL);

		iconContainer.addView(imagesIcon);
		iconContainer.addView(videoIcon);

		iconContainer.setTag("test");
		
		mainContainer.addView(description);
		mainContainer.addView(iconContainer);
		
		return new AlertDialog.Builder(this).setView(mainContainer).create();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The data string is null when the activity is started from goToListView and holds the
		// typed term when started from goToSearchView.
		final String searchTerm = this.getIntent().getDataString();
        final PreLoader pl = new PreLoader(searchTerm);
        // The worker builds the list while this thread inflates the layout; join below waits so
        // pl.listLayout is assigned before it is read.
        Thread t = new Thread(pl);
        t.start();
			
        setContentView(R.layout.listview);
        EditText searchBox = (EditText)this.findViewById(R.id.searchBox);
        searchBox.setOnKeyListener(this);
        
        final View mainContainer = this.findViewById(R.id.masterLayout);
        mainContainer.setBackgroundResource(R.drawable.backdrop);
        
        final ScrollView mainLayout = (ScrollView) findViewById(R.id.scrollLayout);
        try {
        	t.join();
            mainLayout.addView(pl.listLayout);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
	}

	/**
	 * Only Enter on key-up starts a search, so one key press does not launch it twice. The method
	 * returns true only in that case; the fall-through into default just breaks.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					EditText search = (EditText) v;
					String searchTerm = search.getText().toString();
					AppUtils.goToSearchView(searchTerm, this);
					handled = true;
				}

			default:
				break;
		}

		return handled;
	}
	
	/**
	 * The dialog icons dismiss the dialog. A horizontal row opens its knot in Illustrator, or the
	 * survey when its tag is "survey". A vertical group toggles every non-header child between
	 * VISIBLE and GONE, so a collapsed group with a description and three rows shows all four on
	 * one tap.
	 */
	public void onClick(View view) {
		if (view != null && view.getTag() != null &&
				(view.getTag().equals("*Images") || view.getTag().equals("*Video"))) {
			System.out.println("Click it");
			this.dismissDialog(0);
		} else {
			LinearLayout layout = (LinearLayout)view;
			if (layout.getOrientation() == LinearLayout.HORIZONTAL) {
				String tag = layout.getTag().toString();
				if (tag != null && !tag.equals("survey")) {
					AppUtils.goToImageView(tag, this);
				} else {
					AppUtils.goToSurvey(this);
				}
			} else {
				for (int i = 0; i < layout.getChildCount(); i++) {
					View current = layout.getChildAt(i);
					// Every child must carry a tag; the HEADER-tagged title is skipped so it stays
					// visible and the group can be reopened.
					if (!current.getTag().equals(AppUtils.HEADER)) {
						if (current.getVisibility() == View.VISIBLE) {
							current.setVisibility(View.GONE);
						} else {
							current.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * For each name in ItemCategories, the method looks up the category+"KeyIndex" array and the
	 * "_name" and "_desc" strings by reflection. The header shows the name with the knot count,
	 * e.g. "Loops (12)". An exception stops the loop, keeping the categories already added; the
	 * category that failed is not added, because addView comes last.
	 */
	private LinearLayout buildKnotsList() {
		final LinearLayout listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		
		final String[] categories = this.getResources().getStringArray(
				R.array.ItemCategories);

		try {
			for (final String category : categories) {
				final LinearLayout categoryLayout = new LinearLayout(this);
				categoryLayout.setOrientation(LinearLayout.VERTICAL);
				categoryLayout.setOnClickListener(this);
				
				final String[] knotArray = this.getResources().getStringArray(
						R.array.class.getField(category + "KeyIndex").getInt(
								null));

				final TextView header = new TextView(this);
				header.setText(this.getResources().getString(
						R.string.class.getField(category + "_name").getInt(
								null))
						+ " (" + knotArray.length + ")");

				header.setTextSize(HEADER_SIZE);
				header.setTextColor(Color.BLACK);
				header.setTag(AppUtils.HEADER);
				header.setPadding(0, 5, 0, 5);

				categoryLayout.addView(header);
				
				TextView description = new TextView(this);
				description.setText(this.getResources().getString(
						R.string.class.getField(category + "_desc").getInt(
								null)));
				description.setTextSize(15);
				description.setTextColor(Color.BLACK);
				description.setTag(AppUtils.CHILD);
				description.setVisibility(View.GONE);
				
				categoryLayout.addView(description);
				
				// Rows start GONE, so every category opens collapsed until its group is tapped.
				this.addChildrenToLayout(categoryLayout, knotArray, View.GONE);
				
				listLayout.addView(categoryLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listLayout;
	}
	
	/**
	 * Builds one group titled with the search label and result count. "{0}" in the description is
	 * replaced by the term. The rows are VISIBLE, so results appear already expanded, and the
	 * header uses a fixed size of 35 rather than HEADER_SIZE.
	 */
	private LinearLayout buildSearchList(String searchTerm) {
		
		String[] knotArray = AppUtils.search(this.getResources(), searchTerm);
		
		LinearLayout groupLayout = new LinearLayout(this);
		groupLayout.setOrientation(LinearLayout.VERTICAL);
		groupLayout.setOnClickListener(this);
		
		final TextView header = new TextView(this);
		header.setText(this.getResources().getString(R.string.search_name) + " (" + knotArray.length + ")");

		header.setTextSize(35);
		header.setTextColor(Color.BLACK);
		header.setTag(AppUtils.HEADER);
		header.setPadding(0, 5, 0, 5);
		
		groupLayout.addView(header);
		
		TextView description = new TextView(this);
		final String desc = this.getResources().getString(R.string.search_desc).replace("{0}", searchTerm);
		description.setText(desc);
		description.setTextSize(15);
		description.setTextColor(Color.BLACK);
		description.setTag(AppUtils.CHILD);
		
		groupLayout.addView(description);
		
		this.addChildrenToLayout(groupLayout, knotArray, View.VISIBLE);
		
		return groupLayout;
	}
	
	/**
	 * Adds one horizontal row per key, each with an icon and the name from key+"_name". A key with
	 * an underscore after its first character, such as "x_y", gets the shared duplicate icon;
	 * other keys use drawable key+"_icon". A missing resource stops the loop; rows already added
	 * remain.
	 */
	private void addChildrenToLayout(LinearLayout container,
			String[] knotArray, int visibility) {
		try {
			for (final String knotName : knotArray) {

				final LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				final ImageView image = new ImageView(this);
				
				int sep = knotName.indexOf("_");
				if (sep > 0) {
					image.setImageResource(R.drawable.duplicate);
				} else {
					image.setImageResource(R.drawable.class.getField(
							knotName + "_icon").getInt(null));
				}
				
				image.setPadding(20, 2, 0, 2);

				final TextView nameView = new TextView(this);

				nameView.setText(getResources().getText((R.string.class.getField(
								knotName + "_name").getInt(null))));

				nameView.setTextColor(Color.BLACK);
				nameView.setTextSize(CHILD_SIZE);
				nameView.setPadding(20, 2, 0, 2);

				layout.addView(image);
				layout.addView(nameView);
				// The tag carries the full key, which onClick passes on as the intent data for
				// Illustrator.
				layout.setTag(knotName);
				
				layout.setVisibility(visibility);
				
				layout.setOnClickListener(this);
				
				container.addView(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Runs on the worker thread; listLayout is written there and only read by onCreate after join
	 * returns. An empty search term is treated the same as null.
	 */
	private class PreLoader implements Runnable {
		public LinearLayout listLayout;
		private String searchTerm;
		
		public PreLoader(String searchTerm) {
			this.searchTerm = searchTerm;
		} 
		
		public void run() {
			if (this.searchTerm != null && !this.searchTerm.equals("")) {
				this.listLayout = buildSearchList(this.searchTerm);
			} else {
				this.listLayout = buildKnotsList();
			}
		}
	}
}
