package com.selsadex.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown once the trial period is over; its buy button opens the store
 * search for the full version.
 */
public class AnnoyScreen extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annoyview);

		// The layout must hold a view with the id buybutton; without it the lookup gives null and
		// the next line throws.
		Button buyButton = (Button) findViewById(R.id.buybutton);
		buyButton.setOnClickListener(this);
	}

	/**
	 * Each tap starts the store search again, and this screen does not finish itself.
	 */
	public void onClick(View view) {
		AppUtils.goToMarket(this);
	}
}
