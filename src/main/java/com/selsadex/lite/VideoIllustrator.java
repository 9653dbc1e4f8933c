/*
 * Plays a video for the key in the launching intent's data string, streamed from a fixed server
 * path, and titles it by looking up a string resource through reflection. A progress dialog shows
 * while the video prepares; the prepared listener turns the background white and closes it, while
 * the error listener darkens the screen, shows an error title, closes the progress dialog and
 * opens the error alert. onCreateDialog builds both dialogs by id.
 */
package com.selsadex.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class VideoIllustrator extends Activity {
	private final String SERVER_PATH = "http://media.example/videos/";
	private VideoView mVideoView;
	private TextView title;
	private final int DOWNLOADING = 0;
	private final int ERROR = 1; 
	private RelativeLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);

 	   container = (RelativeLayout)findViewById(R.id.masterContainer);

        try {
	        String knotKey = getIntent().getDataString();        
	        // The key plus "_name" must match an R.string field, as key "abc" reads
	        // R.string.abc_name; otherwise reflection throws and the catch skips all remaining
	        // setup, so no video or dialog appears.
	        String knotDisplayName = getResources().getString(R.string.class.getField(knotKey + "_name").getInt(null));
	        title = (TextView)findViewById(R.id.title);
	        title.setText(knotDisplayName);

	        mVideoView = (VideoView)findViewById(R.id.video);
	        // For key "abc" this gives SERVER_PATH + "abc.3gp".
	        mVideoView.setVideoURI(Uri.parse(SERVER_PATH + knotKey + ".3gp"));
	        mVideoView.setMediaController(new MediaController(this));
	        mVideoView.requestFocus();
	        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	            public void onPrepared(MediaPlayer mp) {
	 	   container.setBackgroundColor(Color.WHITE);
	            	VideoIllustrator.this.dismissDialog(DOWNLOADING);
	            	
	            }
	        });
	        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	           public boolean onError(MediaPlayer mp, int what, int extra) {
	        	   
	        	   System.out.println("######### Error: " + what + ", " + extra);
	        	   container.setBackgroundColor(Color.BLACK);
	        	   title.setTextColor(Color.WHITE);
	        	   title.setText(getResources().getString(R.string.error));          	
	        	   VideoIllustrator.this.dismissDialog(DOWNLOADING);
	        	   VideoIllustrator.this.showDialog(ERROR);
	        	   // Returning true marks the error handled, so MediaPlayer does not then call a
	        	   // completion listener.
	        	   return true; 
	           }
	        });
	        // Shown before start so both listeners have a DOWNLOADING dialog to dismiss.
	        showDialog(DOWNLOADING);
	        
	        mVideoView.start();
        } catch (Exception e) {
        	e.printStackTrace();
        }
       
    }
    
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    ProgressDialog d;
    // Any other id leaves dialog null.
    switch(id) {
      case DOWNLOADING:
		d = new ProgressDialog(this);
		d.setMessage(getResources().getString(R.string.wait));
		d.setIndeterminate(true);
  		d.setCancelable(true);
  		dialog = d;
        break;
      case ERROR:
	      AlertDialog di = new AlertDialog.Builder(this)
    		.setIcon(R.drawable.alert_dialog_icon)
    		.setMessage(getResources().getString(R.string.error))
    		.create();
	      dialog = di;
    	  break;
      }
      return dialog;
    }
}
