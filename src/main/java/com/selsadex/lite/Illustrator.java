/*
 * Shows a knot's illustrations one step at a time, with step text, a description overlay and a
 * video shortcut. onCreate derives the knot key from the intent data, reads the image count from
 * the integer key+"_images", wires the overlays, then shows the last image. Flings step backward
 * or forward through moveTo. moveTo wraps at both ends and loads the title, step text and drawable
 * key+index by reflection; a missing drawable turns the frame into a purchase prompt. Taps toggle
 * each overlay between its icon and its text, keyed by the views' tags.
 */
package com.selsadex.lite;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * Displays illustrator images along with step description and the
 * full name of the knot. The activity is intended to persist until 
 * the user navigates back or to other activities.
 *
 */
public class Illustrator extends Activity implements View.OnTouchListener,
		View.OnClickListener, GestureDetector.OnGestureListener {
	
	/** The shared gesture detector. */
	private GestureDetector mGesture;
	
	/** The shared image view for device. */
	private ImageView mImageView;
	
	/**
	 * Shown only on the last image, where it opens VideoIllustrator for the same key.
	 */
	private ImageView mVideoIcon;
	
	/** The shared step information icon. */
	private ImageView mStepInfoIcon;
	
	/** The shared step information. */
	private TextView mStepInfo;
	
	/** The shared description icon. */
	private ImageView mDescriptionIcon;
	
	/** The shared description. */
	private TextView mDescription;
	
	/** Tag used for step. */
	private static final String STEP_INFO = "S";
	
	/** Tag used for description. */
	private static final String DESCRIPTION = "D";

	/** Tag used for purchase. */
	private static final String PURCHASE = "P";
	
	/** The knot key. */
	private String mKnotKey = null;
	
	/** The shared image position. */
	private int mPosition = 0;
	
	/** The shared image count. */
	private int mImageCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.illustrator);
		
		RelativeLayout mainContainer = (RelativeLayout) this.findViewById(R.id.masterContainer);
		mainContainer.setBackgroundColor(Color.WHITE);
		
		try {
			// Strips any prefix up to the first underscore, so rows using the shared duplicate
			// icon still resolve to the base knot's resources.
			this.mKnotKey = getKnotKey();
			final int count = R.integer.class.getField(mKnotKey + "_images").getInt(null);
			this.mImageCount = this.getResources().getInteger(count);
			
			this.mGesture = new GestureDetector(this.getBaseContext(), this);
			this.mImageView = (ImageView)this.findViewById(R.id.imageView);
						
			this.mStepInfoIcon = (ImageView)this.findViewById(R.id.infoButton);
			this.mStepInfoIcon.setOnClickListener(this);
			this.mStepInfoIcon.setTag(STEP_INFO);
			
			this.mStepInfo = (TextView)this.findViewById(R.id.stepInfo);
			this.mStepInfo.setTag(STEP_INFO);
			this.mStepInfo.setOnClickListener(this);

			this.mDescriptionIcon = (ImageView)this.findViewById(R.id.descButton);
			this.mDescriptionIcon.setTag(DESCRIPTION);
			this.mDescriptionIcon.setOnClickListener(this);
			
			this.mDescription = (TextView)this.findViewById(R.id.description);
			this.mDescription.setTag(DESCRIPTION);
			this.mDescription.setOnClickListener(this);
			this.mDescription.setText(this.getResources().getString(R.string.description_label) +
					"\n\n" +
					this.getResources().getString(R.string.class.getField(mKnotKey + "_desc").getInt(null)) +
					"\n\n" +
					(this.getResources().getString(R.string.click_continue)));
			this.mDescriptionIcon.setVisibility(View.VISIBLE);
			// The description starts collapsed behind its icon, and the step overlay stays hidden
			// until moveTo sets it up.
			this.mDescription.setVisibility(View.INVISIBLE);
			
			this.mStepInfoIcon.setVisibility(View.INVISIBLE);
			this.mStepInfo.setVisibility(View.INVISIBLE);
			
			Toast.makeText(this, R.string.slide_label, Toast.LENGTH_SHORT).show();
			
			this.mVideoIcon = (ImageView)this.findViewById(R.id.videoButton);
			this.mVideoIcon.setVisibility(View.VISIBLE);
			this.mVideoIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.goToVideoView(mKnotKey, Illustrator.this);
				}
			});
				
			// Starts on the last image, the finished knot, where the description and video icons
			// show. For example, 5 images gives index 4 and the title "Name 5/5". Any exception
			// above skips this call and leaves later fields unset.
			this.moveTo(this.mImageCount - 1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The axis with the larger speed decides the direction. A positive velocity (a right or down
	 * fling) goes back one image and a negative one goes forward. The fling is always consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if ( velocityX > 0 ) {
				this.moveTo(this.mPosition - 1);
			} else {
				this.moveTo(this.mPosition + 1);
			}
		} else {
			if ( velocityY > 0 ) {
				this.moveTo(this.mPosition - 1);
			} else {
				this.moveTo(this.mPosition + 1);
			}
		}
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Every touch is fed to the gesture detector, and true is returned either way, so the activity
	 * consumes all touches.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (this.mGesture.onTouchEvent(event)) {
			return true;
		}

		return true;
	}
	
	/**
	 * Out-of-range indexes wrap around: with 5 images, moveTo(5) shows 0 and moveTo(-1) shows 4.
	 * With 0 images, the index becomes -1, fails the range check below, and nothing changes.
	 */
	public void moveTo(int index) {
		ScaleType scaling = ScaleType.FIT_CENTER;
		if (index > (this.mImageCount - 1)) {
			index = 0;
		} else if (index < 0) {
			index = this.mImageCount - 1;
		}

		// The description and video icons appear only on the last frame; on any other frame they
		// and the open description are hidden.
		if (index == (this.mImageCount-1)) {
			this.mDescriptionIcon.setVisibility(View.VISIBLE);
			this.mVideoIcon.setVisibility(View.VISIBLE);
		} else {
			this.mDescriptionIcon.setVisibility(View.INVISIBLE);
			this.mDescription.setVisibility(View.INVISIBLE);
			this.mVideoIcon.setVisibility(View.INVISIBLE);
		}		
		
		try {
			if (index >= 0 && index < (this.mImageCount)) {
				this.mPosition = index;

				// set the title
				try {
					String name = this.getResources().getString(R.string.class.getField(
									mKnotKey + "_name").getInt(null));

					this.setTitle(name + " " + (index+1) + "/" + this.mImageCount);
					
					String spacer = " ";
					// Portrait (height greater than width) keeps FIT_CENTER and a single-space
					// separator. Landscape stretches the image with FIT_XY and puts a blank line
					// before the continue prompt.
					if (getWindow().getWindowManager().getDefaultDisplay().getHeight() > 
						getWindow().getWindowManager().getDefaultDisplay().getWidth()) {
						
						this.mStepInfoIcon.setVisibility(View.VISIBLE);
						this.mStepInfo.setVisibility(View.INVISIBLE);
						scaling = ScaleType.FIT_CENTER;
					} else {
						this.mStepInfoIcon.setVisibility(View.VISIBLE);
						this.mStepInfo.setVisibility(View.INVISIBLE);
						scaling = ScaleType.FIT_XY;
						spacer="\n\n";
					}
					
					// set the step information
					String desc = this.getResources().getString(R.string.class.getField(
							mKnotKey + "_step" + index).getInt(null));

					mStepInfo.setText(desc + spacer +
							this.getResources().getString(R.string.click_continue));
				} catch (NoSuchFieldException e) {
					this.mStepInfoIcon.setVisibility(View.INVISIBLE);
					this.mStepInfo.setVisibility(View.INVISIBLE);
				} catch (Resources.NotFoundException e) {
					this.mStepInfoIcon.setVisibility(View.INVISIBLE);
					this.mStepInfo.setVisibility(View.INVISIBLE);
				}

				// set the image
				try {
					// The drawable name is the key followed directly by the index, with no
					// separator, e.g. key+"3" for the fourth step.
					Field imageId = R.drawable.class.getField(mKnotKey + index);
					this.mImageView.setScaleType(scaling);
					this.mImageView.setImageResource(imageId.getInt(null));
					// Restores the step tag in case an earlier purchase frame changed it to
					// PURCHASE.
					mStepInfo.setTag(STEP_INFO);
					
				} catch (NoSuchFieldException e) {
					this.mImageView.setScaleType(ScaleType.CENTER_INSIDE);
					this.mImageView.setImageResource(R.drawable.gobuyit_icon);
					mStepInfo.setText(R.string.purchase);
					mStepInfo.setTag(PURCHASE);
					this.mStepInfo.setVisibility(View.VISIBLE);
					this.mStepInfoIcon.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PURCHASE opens the market, and STEP_INFO swaps the step icon and text. Any other tag swaps
	 * the description icon and text. The icon and its text share one tag, so tapping either
	 * toggles the pair.
	 */
	public void onClick(View view) {
		String tag = (String) view.getTag();
		if (tag != null) {

			if (tag.equals(PURCHASE)) {
				AppUtils.goToMarket(this);
			} else {
				if (tag.equals(STEP_INFO)) {
					if (this.mStepInfoIcon.getVisibility() == View.VISIBLE) {
						this.mStepInfoIcon.setVisibility(View.INVISIBLE);
						this.mStepInfo.setVisibility(View.VISIBLE);
					} else {
						this.mStepInfoIcon.setVisibility(View.VISIBLE);
						this.mStepInfo.setVisibility(View.INVISIBLE);
					}					
				} else {
					if (this.mDescriptionIcon.getVisibility() == View.VISIBLE) {
						this.mDescriptionIcon.setVisibility(View.INVISIBLE);
						this.mDescription.setVisibility(View.VISIBLE);
					} else {
						this.mDescriptionIcon.setVisibility(View.VISIBLE);
						this.mDescription.setVisibility(View.INVISIBLE);
					}					
				}
				
			}

		}
	}

	/**
	 * Drops everything through the first underscore when that underscore is not at the start:
	 * "x_y" gives "y", while "_y" is kept as is. A null data string throws here, which onCreate
	 * catches.
	 */
	private String getKnotKey() {
		String knotKey = this.getIntent().getDataString();

		int sep = knotKey.indexOf("_");
		if (sep > 0) {
			knotKey = knotKey.substring(sep + 1, knotKey.length());
		}

		return knotKey;
	}
	
	/**
	 * These gesture callbacks do nothing or return false; only onFling changes the display.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
