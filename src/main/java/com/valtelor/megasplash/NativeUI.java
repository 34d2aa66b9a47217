/*
 * Owns a full-screen relative layout that sits above the activity's main frame layout and shows or
 * hides it, either at once or with a slide. initUI must run first: on the UI thread it adds the
 * layout, invisible, and sets sUIInitialized. Until then, showUI and hideUI do nothing.
 * setAnimation stores the positions and duration that showUI plays forward and hideUI plays in
 * reverse. View changes are posted to the UI thread through UnityPlayer.currentActivity, and the
 * activity's static fields supply the activity and main layout.
 */
package com.valtelor.megasplash;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class NativeUI {
	//UnityView offsets
	static final int BUTTON_ID_OFFSET=0;
	/**
	 * 1<<24 is 16777216 and 2<<24 is 33554432, so each kind gets its own block of 16777216 ids.
	 */
	static final int LABEL_ID_OFFSET=1<<24;
	static final int IMAGE_ID_OFFSET=2<<24;
	//Messages
    public static final int MESSAGE_UI_SHOW=0;
    public static final int MESSAGE_UI_HIDE=1;
    public static final int MESSAGE_BUTTON_PRESSED=2;
    //Main holder layout
    public static final int UI_VIEW_LAYOUT_ID = 53248;
	static RelativeLayout sViewLayout;
    
	/**
	 * Flipped on the calling thread before the work is posted, so a second show or hide issued
	 * before the post runs is ignored.
	 */
	static boolean sIsUIVisible = false;
	//Messaging
	final static String TAG = "NativeUI";
	/**
	 * Created by initUI; changeUnityMessageReceiver needs it to exist.
	 */
	static UnityMessage sUnityMessage; 

	// The running show or hide animation; one that is no longer this stops at its next step.
	static Runnable sAnimation;
	static float sFromXPos, sToXPos;
	static float sFromYPos, sToYPos;
	/**
	 * Milliseconds; 0 makes an animation jump to its end on its first step.
	 */
	static long sAnimationDuration=0;
	
	static Activity getActivity() {
		return MegaSplashUnityPlayerActivity.sCurrentActivity;
	}
	static FragmentManager getFragmentManager() {
		return MegaSplashUnityPlayerActivity.sCurrentActivity.getSupportFragmentManager();
	}
	static FrameLayout getMainLayout() {
		return MegaSplashUnityPlayerActivity.sMainLayout;
	}

	static float getScreenWidth() {
		return MegaSplashUnityPlayerActivity.sScreenWidth; 
	}
	static float getScreenHeight() {
		return MegaSplashUnityPlayerActivity.sScreenHeight; 
	}
	
	/**
	 * Set only inside the posted setup, after the layout is attached, so showUI and hideUI cannot
	 * touch a missing layout.
	 */
	static boolean sUIInitialized=false;
	
	static void changeUnityMessageReceiver(String goName, String methodName) {
		sUnityMessage.changeReceiver(TAG, goName, methodName);
	}
		
	//Control view

	public static void setAnimation (float fromXPos, float toXPos, float fromYPos, float toYPos, long duration)
	{
		sFromXPos=fromXPos;
		sToXPos=toXPos;
		sFromYPos=fromYPos;
		sToYPos=toYPos;
		sAnimationDuration=duration;
	}

	public static void initUI (String goName, final String methodName, final int orientation) {
		// Later calls are ignored, so the first receiver and the single layout stay in place.
		if (sUIInitialized==false) {
			sUnityMessage = new UnityMessage(TAG, goName, methodName);
	        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	            public void run() {
	   				try {
	   		    		Log.d(TAG, "Init ui..");
	   		    		sViewLayout=new RelativeLayout(getActivity());
	   		    		sViewLayout.setId(UI_VIEW_LAYOUT_ID);
	   		    		// The layout is added last and brought to front so it draws over the Unity
	   		    		// holder; it stays invisible until showUI.
	   		    		getMainLayout().addView(sViewLayout);
						getMainLayout().bringChildToFront(sViewLayout);
	    	   			sViewLayout.setVisibility(View.INVISIBLE);
	    	   		    sViewLayout.requestLayout();
	    	   		    sUIInitialized=true;
	    				
	   		    	}catch(Exception e)
	   		        {
	   		            Log.e(TAG,"Error in showUI:");
	   		            e.printStackTrace();
	   		        }         	
	            }
	    	});     	
		}
	}
	/**
	 * Show the UI layout, optionally animating it in
	 */
	public static void showUI(final boolean animate) {
		if (sUIInitialized==true) {
			if (sIsUIVisible==false) {
				sIsUIVisible=true;
		        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		            public void run() {
		   				try {
		   		    		Log.d(TAG, "adding ui..");

		   		    		// Placed at the start position and made visible before the slide
		   		    		// toward the target begins.
		   		    		if (animate) {
		    					sViewLayout.setX(sFromXPos);
		    					sViewLayout.setY(sFromYPos);
		 		   			    sViewLayout.setVisibility(View.VISIBLE);
		    					getMainLayout().bringChildToFront(sViewLayout);
		 		    		    sViewLayout.requestLayout();
		 		    		    animateShowHide(sFromXPos, sToXPos, sFromYPos, sToYPos, sAnimationDuration, false);
		    				}
		   		    		else {
		   		    			// Clearing sAnimation stops any running slide, which would
		   		    			// otherwise keep moving the layout away from 0,0.
		   		    			sAnimation=null;
		    					sViewLayout.setX(0);
		    					sViewLayout.setY(0);
		 		   			    sViewLayout.setVisibility(View.VISIBLE);
		    					getMainLayout().bringChildToFront(sViewLayout);
		 		    		    sViewLayout.requestLayout();
		    				}
		   		    		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
		   		    		getActivity().getWindow().getDecorView().findViewById(android.R.id.content).requestLayout();
		    				
		   		    	}catch(Exception e)
		   		        {
		   		            Log.e(TAG,"Error in showUI:");
		   		            e.printStackTrace();
		   		        }         	
		            }
		    	});
			}
		}
	}
	public static void hideUI(final boolean animate) {
		if (sUIInitialized==true) {
			if (sIsUIVisible==true) {
				sIsUIVisible=false;
		        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		            public void run() {
		   				try {
		   		    		if (animate) {
		   		    		   // The reverse of showUI's slide; the layout becomes invisible only
		   		    		   // when the slide ends.
		   		    		   animateShowHide(sToXPos, sFromXPos, sToYPos, sFromYPos, sAnimationDuration, true);
		    				}
		   		    		else
		   		    			sViewLayout.setVisibility(View.INVISIBLE);   		    		
		    				
		   		    	}catch(Exception e)
		   		        {
		   		            Log.e(TAG,"Error in hideUI:");
		   		            e.printStackTrace();
		   		        }         	
		            }
		    	});     
			}
		}
	}

   protected static void animateShowHide (final float fromXPos, final float toXPos, final float fromYPos, final float toYPos, 
		final float duration, final boolean hide) 
   {
	// The Handler binds to the calling thread's looper; callers run it from UI-thread runnables,
	// so every step runs there.
	final Handler handler = new Handler();
	final long start = SystemClock.uptimeMillis();
	final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	// Storing the new runnable in sAnimation makes any older one stop at its next step.
	handler.post(sAnimation = new Runnable() {
		    long elapsed;
		    float fraction;
		    float value;
		    @Override
		    public void run()
		    {
		    	if (sAnimation!=this) return;
		    	elapsed = SystemClock.uptimeMillis() - start;
		    	// For example, with a 500 ms duration at 250 ms the fraction is 0.5. The
		    	// accelerate-decelerate curve gives 0.5, so a slide from -1080 to 0 sits at -540.
		    	// With a zero duration, the fraction is not below 1 and the slide finishes at
		    	// once.
		    	fraction = elapsed / duration;
		    	value = interpolator.getInterpolation(fraction) ;
		    	if (fromXPos!=toXPos)
		    		sViewLayout.setX((toXPos-fromXPos) * value + fromXPos);
		    	if (fromYPos!=toYPos)
		    		sViewLayout.setY((toYPos-fromYPos) * value + fromYPos);
		    	sViewLayout.requestLayout();
		        if (fraction < 1f) {
		            // About one step per 16 ms, roughly 60 per second.
		            handler.postDelayed(this, 16);
		        } 
		        else {
		    		// Past 1, the curve lands short of 1; for example, 1.1 gives about 0.98. So
		    		// the end position is set exactly.
		    		if (hide)
		    			sViewLayout.setVisibility(View.INVISIBLE);
	    			sViewLayout.setX(toXPos);
	    			sViewLayout.setY(toYPos);
	    			sViewLayout.requestLayout();
		        }
		    }
		});
	}


    //Helper functions
    static void refreshView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	sViewLayout.requestLayout();
            }
    	});   	
    }    
    
    /**
     * Uses translation like the slide does, so it can also place the layout before or after an
     * animation.
     */
    static void moveView(final float xPos, final float yPos) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	sViewLayout.setX(xPos);
            	sViewLayout.setY(yPos);
            }
    	});   	
    }

}
