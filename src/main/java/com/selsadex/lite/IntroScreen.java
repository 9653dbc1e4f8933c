package com.selsadex.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Intro screen shown after the splash; a click on the checkbox or the start button lands here, and
 * the license dialog's buttons call back here too.
 */
public final class IntroScreen extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
  
  final static String LICENSE_BUTTON = "B";
  final static String SKIP_BOX = "S";

@Override
public void onRestart() {
  super.onRestart();

  // Rebuilds the screen from the stored preferences, so the checkbox shows what "skipIntro" holds.
  SharedPreferences settings = getSharedPreferences("KnotGuidePreferences", 0);
  buildIntroScreen(settings.getBoolean("skipIntro", false), settings.getBoolean("readLicense", false));
}

@Override
public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      SharedPreferences settings = getSharedPreferences("KnotGuidePreferences", 0);  
      boolean userReadLicense = settings.getBoolean("readLicense", false); 
      boolean skipIntro = settings.getBoolean("skipIntro", false);
      // Every launch uses one trial run: the stored count starts at 5 and is written back
      // decremented, so the fifth launch drops it to 0.
      int usesLeft = settings.getInt("trialPeriod", 5) - 1;   
	   SharedPreferences.Editor editor = settings.edit();
      editor.putInt("trialPeriod", usesLeft);
      editor.commit();
      
      // Once the count reaches 0 or below, the trial view is shown instead of the intro, which
      // closes so that Back from the trial view can't rebuild it.
      if(usesLeft <= 0) {
	      AppUtils.goToAnnoyView(this);
	      finish();
      } else {
	      if(userReadLicense) {
	          // The intro is skipped only when the license was accepted and the skip box was set.
	          if(skipIntro) {
	  	      AppUtils.goToListView(this);
	          } else {
	        	  buildIntroScreen(skipIntro, userReadLicense);
	          }
	  	} else {
	        	buildIntroScreen(skipIntro, userReadLicense);
	  	}
	  }
  }
  
  public void onClick(DialogInterface dialog, int whichButton) {
    // Dialog id 0 is the license dialog built in onCreateDialog; it is dismissed before either
    // button is handled.
    dismissDialog(0);
    switch(whichButton) {
      case Dialog.BUTTON_POSITIVE:
	 SharedPreferences settings = getSharedPreferences("KnotGuidePreferences", 0);  
	 SharedPreferences.Editor editor = settings.edit();
	 // Accepting is stored so later starts go straight past the license.
	 editor.putBoolean("readLicense", true);
      editor.commit();
  	 AppUtils.goToListView(this);
        break;
      case Dialog.BUTTON_NEGATIVE:
        // do nothing
        break;
    }
}

  public void onClick(View v) {
  
    SharedPreferences settings = getSharedPreferences("KnotGuidePreferences", 0);  
    boolean userReadLicense = settings.getBoolean("readLicense", false); 

    // Views are told apart by tag; any view not tagged SKIP_BOX counts as the start button.
    if(v.getTag().equals(SKIP_BOX)) {
        CheckBox skipBox = (CheckBox)v;
        SharedPreferences.Editor editor = settings.edit();
        // The preference mirrors the checkbox state on every click, so unchecking clears it.
        if(skipBox.isChecked()) {
          editor.putBoolean("skipIntro", true);
        } else {
          editor.putBoolean("skipIntro", false);
          }
	   editor.commit();
    } else if(!userReadLicense) {
      	// Without accepted license the start button opens the license dialog instead of the list.
      	showDialog(0);
    } else {
      AppUtils.goToListView(this);
    }
  }
  
  private void buildIntroScreen(boolean isBoxChecked, boolean userReadLicense) {
  
    // Create a vertical LinearLayout containing the intro message, the checkbox and the button
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);

    // The first item to add is the TextView containing the intro message
    TextView introMsg = new TextView(this);
    introMsg.setText(getResources().getString(R.string.welcome_msg) + ' ');
    introMsg.append(Html.fromHtml("<a href=\"mailto:contact@mail.example\">contact@mail.example</a>"));
    // Needed so the mail link in the message can be tapped.
    introMsg.setMovementMethod(LinkMovementMethod.getInstance());

    // Now the box to skip the intro
    CheckBox skipIntroBox = new CheckBox(this);
    skipIntroBox.setChecked(isBoxChecked);
    skipIntroBox.setText(getResources().getString(R.string.skip_intro_label));
    skipIntroBox.setTag(SKIP_BOX);
    skipIntroBox.setOnClickListener(this);
    
    // Now add the button
    Button licenseButton = new Button(this);
    licenseButton.setTag(LICENSE_BUTTON);
    licenseButton.setText(getResources().getString(R.string.start_label));
    licenseButton.setOnClickListener(this);

    // Add everything to the LinearLayout
    layout.addView(introMsg);
    layout.addView(skipIntroBox);
    layout.addView(licenseButton);

    // Then add the layout to a ScrollView    
    ScrollView scroll = new ScrollView(this);
    scroll.addView(layout);
    
    // And finally display everything
    setContentView(scroll);
  
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // Only one dialog id is shown here, so the id is ignored.
    return new AlertDialog.Builder(IntroScreen.this)
    .setIcon(R.drawable.alert_dialog_icon)
    .setTitle(getResources().getString(R.string.license_title))
    .setMessage(getResources().getString(R.string.license_extra) + "\n\n" + getResources().getString(R.string.license_text))
    .setPositiveButton(getResources().getString(R.string.accept_label), this)
    .setNegativeButton(getResources().getString(R.string.cancel_label), this)
    .create();
  }
}
