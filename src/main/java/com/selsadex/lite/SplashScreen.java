package com.selsadex.lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class SplashScreen extends Activity {

  private int usesLeft = 99;
  
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        TextView uses = (TextView)findViewById(R.id.usesleft);

        SharedPreferences settings = getSharedPreferences("KnotGuidePreferences", 0);  
        // Only shows the count: it reads the same value IntroScreen decrements but never writes
        // it, so the figure is one below the stored value.
        usesLeft = settings.getInt("trialPeriod", 5) - 1;
        
        if(usesLeft <= 0) {
        	uses.setText("Trial period expired");
        } else {
	        String blurb = getResources().getString(R.string.uses_left);
	        uses.setText(blurb + " " + Integer.toString(usesLeft));        
        }
    }
    
  @Override
  public void onStart() {
    super.onStart();
      // Wait a few seconds then go to intro screen
      new Thread(new Runnable() {     
	public void run() {       
          try {
          	// Two-second splash pause on a background thread; an interrupt just ends the wait
          	// early.
          	Thread.sleep(2000);
          	} 
         catch (InterruptedException e) {  }
          // Runs after the pause on that background thread; the splash then finishes, so Back
          // from the intro does not bring it back to open another intro.
          AppUtils.goToIntroView(SplashScreen.this);
          finish();
          }     
    }).start();
    }
  }
