package it.torvaren.android.filodiretto.homecare.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * The Class Intro.
 */
public class Intro extends BaseFragment {
	/* costanti private */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * A fling needs more than 120 px of horizontal travel and more than 200 px/s of horizontal
	 * speed. For example, 150 px at 300 px/s flips the slide, while 100 px does not.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	/* variabili private */
	private ViewFlipper viewFlipper;
	private Context context;
	private Button button_start;

	/**
	 * Costruttore pubblico
	 */
	public Intro() {
		super();
		layout_2 = R.layout.fragment_slideshow;
	}
	
	/**
	 * Funzione statica che ritorna l'id come long per ogni pagina
	 * e' univoco utilizzabile come chiamante nella funzione mainactivity.select
	 */
	public static long ID() {
		return Utility.hashlong("INTRO");
	}	
	
	/**
	 * Funzione onCreateView invocata in fase OnCreate
	 */
	@Override
	public void onCreateView(View v) {
		// The base context is kept for loading the slide animations in the click and fling
		// handlers.
		context = mainActivity.getBaseContext();
		viewFlipper = (ViewFlipper) v.findViewById(R.id.VF_slideshow);
		button_start = (Button) v.findViewById(R.id.B_start);
		// Set the OnTouchListener to listen for touch events on the ViewFlipper
		// control. We pass the touch event from the ViewFlipper to a 
		// GestureDetector to decide if the event is a "fling" gesture.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent event) {
				// Returning true claims the gesture, so the detector also receives the move and up
				// events. Without them, no fling would be recognised.
				detector.onTouchEvent(event);
				return true;
			}
		});
		
		ImageView swipe_left = (ImageView) v.findViewById(R.id.IV_swipe_left);
		swipe_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The left arrow uses the same animations as a left-to-right swipe. They are set
                // on every change because both directions share the flipper.
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_right_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_right_out));
                viewFlipper.showPrevious();
			}
		});
		
		ImageView swipe_right = (ImageView) v.findViewById(R.id.IV_swipe_right);
		swipe_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The right arrow uses the same animations as a right-to-left swipe.
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_left_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_left_out));
                viewFlipper.showNext();
			}
		});
		
		button_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The start button leaves the intro and opens the home page.
				mainActivity.select(HomePage.ID());
			}
		});
	}
	
	// The 'detector' handles all of the gestures
    private final GestureDetector detector = new GestureDetector(new SwipeGestureDetector());
	    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	        // This method is invoked when the detector recognizes a fling gesture.
	        @Override
	        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	            // Any exception thrown here is printed, and the fling is reported as not handled.
	            try {
	                //right to left swipe .. go to next
	                if(e1.getX() - e2.getX() > Intro.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Intro.SWIPE_THRESHOLD_VELOCITY) {
		                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_left_in));
		                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_left_out));
		                viewFlipper.showNext();
		                return true;
	  
	                //left to right swipe .. go to prev
	                }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_right_in));
		                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.slideshow_right_out));
		                viewFlipper.showPrevious();
		                return true;
	                }
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }
				return false;
	        }
	    } 
}
