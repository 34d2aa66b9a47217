/*
 * Hosts the Unity player inside a fragment activity and can cover it with a web-view load screen
 * configured from an asset properties file. onCreate stores the activity and application context
 * in static fields. It then sets up the fullscreen window, reads the properties, creates the
 * player, builds the main frame layout with the player fragment, and shows the splash. Each step
 * reads state an earlier one set. The static fields are shared with NativeUI, which owns the
 * layout the web view sits in and slides it in and out. Lifecycle, focus, configuration and key
 * events are forwarded to the player, and JavaScript calls can be relayed to Unity through
 * UnityMessage.
 */
package com.valtelor.megasplash;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MegaSplashUnityPlayerActivity extends FragmentActivity
{

	/**
	 * Serves both as the log tag and as the tag that initUnityMessageReceiver gives sUnityMessage,
	 * so it starts every message relayed from JavaScript.
	 */
	static final String TAG = "MegaSplashUnityPlayerActivity";
	/**
	 * The fragment transaction in createUI finds its container by UNITY_VIEW_LAYOUT_ID, so that id
	 * must stay equal to the one set on sUnityViewLayout.
	 */
	public static final int MAIN_LAYOUT_ID = 47710;
	public static final int UNITY_VIEW_LAYOUT_ID = 43690;
	
	/**
	 * Type codes written after the tag in a message; sendUnityMessageFromJavaScript uses
	 * JAVASCRIPT_CALL, giving for example "MegaSplashUnityPlayerActivity|5|data".
	 */
	public static final int BACK_BUTTON_PRESSED_MESSAGE = 0;
	public static final int ORIENTATION_CHANGED_MESSAGE = 1;
	public static final int KEY_DOWN_MESSAGE = 2;
	public static final int KEY_UP_MESSAGE = 3;
	public static final int LONG_KEY_PRESS_MESSAGE = 4;
	public static final int JAVASCRIPT_CALL = 5;

	//JavaScript interface
	static boolean sIsUnityMessagesEnabled = false;
	//WebBrowser interface
	static boolean sLoadScreenActive = false;
	/**
	 * Read from the "BackButtonHide" property, defaulting to true, but stays false when no
	 * properties file could be read.
	 */
	static boolean sEnableBackButtonHide = false;
	
	/**
	 * When true, onPause stops the player drawing and pauses it; onResume resumes the player
	 * either way.
	 */
	static boolean sEnableUnityPause = false;
	
    private OrientationEventListener mOrientationEventListener;
    /**
     * Starts at -1, which matches no constant, so the first known angle always counts as a change.
     */
    private int mOrientation = -1;
    private static final int ORIENTATION_PORTRAIT_NORMAL =  1;
    private static final int ORIENTATION_PORTRAIT_INVERTED =  2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL =  3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED =  4;
    protected UnityPlayer mUnityPlayer;
    
    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	// These must be set before the steps below, because readPropertyFile reads sContext and
    	// showLoadscreen builds its web view from sCurrentActivity.
    	sCurrentActivity=this;
    	sContext=getApplicationContext();  
    	
    	// requestWindowFeature inside initWindow only works before content is set, so this must
    	// run before initLayout calls setContentView.
    	initWindow(savedInstanceState);
    	readProperties();
    	// initLayout needs mUnityPlayer for its view, and loadSplash needs the screen size and
    	// main layout that initLayout sets.
    	initUnity();
       	initLayout();
       	loadSplash();
       	// Turns the sensor angle into one of the ORIENTATION_* constants and reports changes.
       	mOrientationEventListener = new OrientationEventListener(this) {
       		@Override public void onOrientationChanged(int angle) {
       			if (angle == ORIENTATION_UNKNOWN)
       				return;
       			int oldOrientation = mOrientation;
       			// The angle is split into four 90-degree sectors centred on 0, 90, 180 and 270.
       			// For example, 100 gives LANDSCAPE_INVERTED, 200 gives PORTRAIT_INVERTED and 300
       			// gives LANDSCAPE_NORMAL.
       			if (angle >= 315 || angle < 45)
       				mOrientation = ORIENTATION_PORTRAIT_NORMAL;
       			else if (angle < 135)
       				mOrientation = ORIENTATION_LANDSCAPE_INVERTED;
       			else if (angle < 225)
       				mOrientation = ORIENTATION_PORTRAIT_INVERTED;
       			else
       				mOrientation = ORIENTATION_LANDSCAPE_NORMAL;
       			// Angles that stay within one sector report nothing, so small tilts don't log
       			// repeatedly.
       			if (mOrientation != oldOrientation)
       				changeRotation(mOrientation, oldOrientation);
       		}
       	};
    }
    
    /**
     * A missing or unreadable file leaves sProperties null, so the requested orientation and
     * back-button hiding keep their defaults.
     */
    void readProperties() {
    	sProperties=readPropertyFile(PROPERTY_FILE_NAME);
    	if (sProperties!=null)
    	{    		
    		// The value must be the name of an ActivityInfo field, such as
    		// SCREEN_ORIENTATION_LANDSCAPE; an empty or unknown name yields -1 and the orientation
    		// is left alone.
    		int orientation=getOrientationByName(sProperties.getProperty("Orientation"));
    		if (orientation!=-1)
    			this.setRequestedOrientation(orientation);
    		sEnableBackButtonHide=getBooleanProperty("BackButtonHide", true);

    	}

    }
    /**
     * Initialize the window - fullscreen.
     */
    void initWindow(Bundle savedInstanceState) {
       	requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        getWindow().takeSurface(null);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        getWindow().setFormat(PixelFormat.RGB_565);
        
    } 
    /**
     * Initialize unity - Create UnityPlayer
     */
    void initUnity() {
        mUnityPlayer = new UnityPlayer(this);
        // Fullscreen unless the player settings explicitly set hide_status_bar to false.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN,
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);
        // The static copy lets the static helpers, such as moveView, refreshView and
        // showLoadscreen, reach the player.
        sUnityPlayer=mUnityPlayer;
    }    
    
    /**
     * Setup main layout for MegaSplash.
     * The main layout holds the UnityViewLayout (layout for the unity player);
     * the layout for the WebBrowser is added later by NativeUI.
     */
    void initLayout() {

    		sFragmentManager = getSupportFragmentManager();
    	    sMainLayout = new FrameLayout(this); 
    		sMainLayout.setId(MAIN_LAYOUT_ID);
            // setContentView ignores these params and gives the content view MATCH_PARENT in both
            // directions.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
           sMainLayout.setLayoutParams(layoutParams);
           setContentView(sMainLayout);
    	    
    	   // createUI only schedules the fragment transaction, so the player fragment is attached
    	   // after this method returns.
    	   createUI(sMainLayout);
		   View playerView = mUnityPlayer.getView();
		   playerView.requestFocus();
           // Fills sScreenWidth and sScreenHeight, which showLoadscreen uses for the off-screen
           // offset and the animation distances.
           getScreenSize();
    }

    /**
     * Show loading splash, if configured.
     * A local "File" takes precedence over a "Link".
     */
    void loadSplash() {
    	// Without properties there is no splash, and "Link" is only used when "File" is absent or
    	// empty.
    	if (sProperties!=null) {
    		String file=sProperties.getProperty("File");
    		if (file!=null && !file.isEmpty()) {
    			showLoadscreen(file, true);
    		}
    		else {
    			String link=sProperties.getProperty("Link");
    			if (link!=null && !link.isEmpty()) {
    				showLoadscreen(link, false);
    			}    				
    		}
    	}
    }

    /**
     * From here on, JavaScript calls go to goName.methodName, tagged with TAG.
     */
    static void initUnityMessageReceiver(String goName, String methodName) {
    	sUnityMessage=new UnityMessage(TAG, goName, methodName);
    	sUnityMessage.changeReceiver(TAG, goName, methodName);
    	sIsUnityMessagesEnabled=true;
    }
    static void enableUnityMessages(boolean value) {
    	sIsUnityMessagesEnabled=value;
    }
    /**
     * sUnityMessage is created only by initUnityMessageReceiver, so that must run before messages
     * are enabled; while disabled, calls are dropped.
     */
    static void sendUnityMessageFromJavaScript(String data) {
    	if (sIsUnityMessagesEnabled)
    		sUnityMessage.send(JAVASCRIPT_CALL, data);
    }
    
    /**
     * Pixel size and Display rotation of the default display, taken at creation and refreshed on
     * each configuration change.
     */
    static float sScreenWidth, sScreenHeight;
    static int  sUnityOrientation, sScreenRotation;
    
    static Properties sProperties;
    static FrameLayout sMainLayout;
    static LinearLayout sUnityViewLayout;
    static UnityPlayer sUnityPlayer;
    static WebView sWebView;
    static MegaSplashUnityPlayerActivity sCurrentActivity;
    static Context sContext;
    static FragmentManager sFragmentManager;
    static final String PROPERTY_FILE_NAME = "megasplash.properties";
    static UnityMessage sUnityMessage;
    
    /**
     * Posted to the UI thread because callers may run on another thread; it re-lays out the main
     * layout, the Unity holder and the player.
     */
    static void refreshView() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	sMainLayout.requestLayout();
            	sUnityViewLayout.requestLayout();
            	sUnityPlayer.requestLayout();
            }
    	});   	
    }    
    
    /**
     * Uses view translation, so layout is unchanged. showLoadscreen parks the player at -width,
     * and hideLoadscreen brings it back to 0,0.
     */
    static void moveView(final float xPos, final float yPos) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	sUnityPlayer.setX(xPos);
            	sUnityPlayer.setY(yPos);
            }
    	});   	
    }
	/**
	 * Any IOException, including a missing asset, returns null, which the callers treat as no
	 * configuration. The stream is closed by try-with-resources.
	 */
	static Properties readPropertyFile(String fileName) {
		    Properties p = new Properties();
		    try {
		      AssetManager assetManager = sContext.getAssets();
		      try (InputStream inputStream = assetManager.open(fileName)) {
		        p.load(inputStream);
		      }
		    } catch (IOException e) {
		      p=null;
		      Log.e("AssetsPropertyReader",e.toString());
		    }
		    return p;
    }
	
	//Property helper start
    static boolean getBooleanProperty(String key, boolean defaultValue){
    	boolean result=defaultValue;
    	if (sProperties != null) {
            try {
                String val = sProperties.getProperty(key);
                if (val != null)
                	result=Boolean.parseBoolean(val);
            } catch (Exception e) {}
    	}
    	return result;
    }	
    /**
     * An unparsable value such as "abc" throws NumberFormatException, which is caught and leaves
     * the default.
     */
    static float getFloatProperty(String key, float defaultValue){
    	float result=defaultValue;
    	if (sProperties != null) {
            try {
                String val = sProperties.getProperty(key);
                if (val != null)
                	result=Float.parseFloat(val);
            } catch (Exception e) {}
    	}
    	return result;
    }	    
    static String getStringProperty(String key, String defaultValue){
    	String result=defaultValue;
    	if (sProperties != null) {
            try {
                String val = sProperties.getProperty(key);
                if (val != null)
                	result=val;
            } catch (Exception e) {}
    	}
    	return result;
    }	    
	//Property helper end
       
	static String loadAsset(String fileName)
	{
	// Returns an empty string on an IOException. The bytes reported by available() are read in one
	// call and decoded with the platform default charset.
	String contents="";
	try
	{
		InputStream stream = sCurrentActivity.getAssets().open(fileName);
		int size = stream.available();
		byte[] buffer = new byte[size];
		stream.read(buffer);
		stream.close();
		contents = new String(buffer);
	}
	catch (IOException e)
	{
	}
	return contents;
	}	
    
	//
	// WebView interface
	//

	/**
	 * Show the webview by loading the url and animating in the UI layout
	 */
	public static void showWebView(String url, boolean fromFile) {
		// Needs the web view and NativeUI layout created by showLoadscreen; showUI does nothing
		// until NativeUI is initialized or while the layout is already visible.
		setWebViewUrl(url);
		NativeUI.showUI(true);
		sLoadScreenActive=true;
		setWebViewUrl(url);
	}

    
	/**
	 * Builds a JavaScript-enabled web view over the player, loads the asset or URL, and slides the
	 * NativeUI layout in using the configured fractions of the screen size.
	 */
	public static void showLoadscreen(String url, boolean fromFile) {

		sLoadScreenActive=true;
		// Called on the UI thread, as from onCreate, runOnUiThread runs initUI's setup at once, so
		// NativeUI.sViewLayout exists when addView is reached below.
		NativeUI.initUI("","",0);
		sWebView = new WebView(sCurrentActivity);
		sWebView.setWebViewClient(new WebViewClient());
		sWebView.getSettings().setJavaScriptEnabled(true);
		sWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// parseColor accepts #RRGGBB or #AARRGGBB and throws on anything else.
		sWebView.setBackgroundColor(Color.parseColor(getStringProperty("BgColor", "#000000")));
		// Exposes MSJavaScriptBridge to page scripts as the global object Android.
		sWebView.addJavascriptInterface(new MSJavaScriptBridge(sContext), "Android");
		
		if (fromFile==true) {
			String html = loadAsset(url);
			// An empty or unreadable asset ends here, before the web view is attached.
			if (html=="") return;
			sWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "");
		}	
		else {
			sWebView.loadUrl(url);
		}	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0,0,0,0);
		sWebView.setLayoutParams(params);
		NativeUI.sViewLayout.addView(sWebView);
		
		//Start off screen
		sUnityPlayer.setX(-sScreenWidth);
		Log.d(TAG, "screen:" + sScreenWidth +"x"+sScreenHeight);

		// Each distance is a fraction of the screen. For example, FromX -1, ToX 0 and Duration 0.5
		// on a 1080-pixel-wide screen slide from x -1080 to 0 over 500 ms. Missing keys give 0,
		// meaning no movement and zero duration.
		if (sProperties!=null)
			NativeUI.setAnimation(sScreenWidth * getFloatProperty("FromX", 0), sScreenWidth * getFloatProperty("ToX", 0), 
					sScreenHeight * getFloatProperty("FromY", 0), sScreenHeight * getFloatProperty("ToY", 0), 
					(long)(1000*getFloatProperty("Duration", 0)));
		NativeUI.showUI(true);
		
	}
	/**
	 * Hide the webview by animating it off screen and moving the unity
	 * view back into place
	 */
	public static void hideLoadscreen() {
		// The flag makes repeated calls harmless. The layout slides back out, and the player
		// returns from its off-screen position.
		if (sLoadScreenActive) {
			NativeUI.hideUI(true);
			moveView(0,0);
			refreshView();
			sLoadScreenActive=false;
		}
	}

	//WebView interface end
	
    public static void setWebViewUrl(final String url) {
        // sWebView must already exist, which showLoadscreen ensures.
        sCurrentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	sWebView.loadUrl(url);
            }
    	});    	
    }

    public static void enableUnityPause(boolean value) {
    	sEnableUnityPause=value;
    }
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Display rotation constant of the default display; widthPixels and heightPixels follow
        // the current rotation.
        sScreenRotation=display.getRotation();
        sScreenHeight=outMetrics.heightPixels;
        sScreenWidth=outMetrics.widthPixels;
    }
    static int getOrientationByName(String name) {
    	int result=-1;
    	if (name != null && !name.isEmpty()) {
	    	try {
    		    // Reads a static field of ActivityInfo by reflection. An unknown name throws
    		    // NoSuchFieldException, and a field that is not an int throws
    		    // IllegalArgumentException; both leave -1.
    		    result = ActivityInfo.class.getDeclaredField(name).getInt(null);
		    } catch (IllegalArgumentException e) {
		        e.printStackTrace();
		    } catch (SecurityException e) {
		        e.printStackTrace();
		    } catch (IllegalAccessException e) {
		        e.printStackTrace();
		    } catch (NoSuchFieldException e) {
		        e.printStackTrace();
		    }
	    }
	    return result;
    }
    /**
     * Create the user interface: a vertical layout holding the unity
     * player fragment, added to the given layout.
     */
    private void createUI(FrameLayout layout) {
    	//Create a LinearLayout for holding Unity view
        sUnityViewLayout = new LinearLayout(this);
        sUnityViewLayout.setOrientation(LinearLayout.VERTICAL); 
        sUnityViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sUnityViewLayout.setId(UNITY_VIEW_LAYOUT_ID);
        
        // Create the new transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Create a new fragment and add it to the transaction.
        MSUnityPlayerFragment myFragment = new MSUnityPlayerFragment();
        // The transaction runs after this method, so the container added to the layout below
        // exists by the time the fragment is attached under this id.
        transaction.add(UNITY_VIEW_LAYOUT_ID, myFragment, "MSUnityPlayerFragment");
        
        // Commit the transaction
        transaction.commit();

        layout.addView(sUnityViewLayout);
    }
    
    
    

    /**
     * Listen for back key presses. If the load screen is shown and back button
     * hiding is enabled, hide the load screen.
     */
    @Override public void onBackPressed() {
    	// When any condition fails, the press is swallowed and the activity stays open, because
    	// super is not called. isShown is true only if the view and all its ancestors are visible
    	// and attached.
    	if (sLoadScreenActive==true && sEnableBackButtonHide==true && sWebView.isShown())
    		hideLoadscreen();
    }

    /**
     * Required override by unity player container
     */
    @Override protected void onDestroy ()
    {
        // The player is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        super.onDestroy();
    }
    /**
     * Required override, handle player specific pause logic.
     */
    @Override protected void onPause()
    {
        super.onPause();
        // The listener is stopped while paused and restarted in onResume.
        mOrientationEventListener.disable();
        //Suspend unity player over the webview
	  if (sEnableUnityPause) {
	  	// Only when pausing is enabled does the player stop drawing and pause.
	  	mUnityPlayer.setWillNotDraw(true);
	  	mUnityPlayer.pause();
	  }
    }
    /**
     * Required override, handle player specific resume logic.
     */
    @Override protected void onResume()
    {
        super.onResume();
        // Does nothing where the device can't detect orientation.
        mOrientationEventListener.enable();
	  if (sEnableUnityPause)
	  	mUnityPlayer.setWillNotDraw(false);

	  mUnityPlayer.resume();
    }

    // Logs the new orientation and the current screen rotation.
    private void changeRotation(int newOrientation, int oldOrientation) {
      // The degrees logged are this class's own labels for each sector; rotation is the display's
      // current Surface rotation.
      switch (newOrientation)
      {
          case ORIENTATION_PORTRAIT_NORMAL:
              Log.v(TAG, "Orientation = " + 90);
              // Portrait 
              break;
          case ORIENTATION_PORTRAIT_INVERTED:
		Log.v(TAG, "Orientation = " + 270);
              // Reverse Portrait
                break;
          case ORIENTATION_LANDSCAPE_NORMAL:
            Log.v(TAG, "Orientation = " + 0);
              //Landscape
            break;
          case ORIENTATION_LANDSCAPE_INVERTED:
            Log.v(TAG, "Orientation = " + 180);
              //Reverse Landscape
            break;
      }
      
      Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      int rot = d.getRotation();
      Log.v(TAG, "ScreenOrientation:"+  rot);
    }
    public void onConfigurationChanged(Configuration newConfig)
    {
        // The screen size is refreshed before the player sees the change, so later animations use
        // the new dimensions.
        getScreenSize();
        mUnityPlayer.configurationChanged(newConfig); 
        super.onConfigurationChanged(newConfig);
    }
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Multiple-key events go only to the player. Other events take the normal path, which
    	// reaches onKeyDown and onKeyUp.
    	if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
    		return mUnityPlayer.onKeyMultiple(event.getKeyCode(), event. getRepeatCount(), event);

    	return super.dispatchKeyEvent(event);
    }
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	// The player sees every key first. super still runs, so Back goes on to trigger
    	// onBackPressed.
    	mUnityPlayer.onKeyDown(keyCode, event);
    	return super.onKeyDown(keyCode, event);
    }
    public boolean onKeyUp (int keyCode, KeyEvent event) {
    	mUnityPlayer.onKeyUp(keyCode, event);
    	return super.onKeyUp(keyCode, event);
    }
    public boolean onKeyLongPress (int keyCode, KeyEvent event)  {
    	return super.onKeyLongPress(keyCode, event);
    }

}
