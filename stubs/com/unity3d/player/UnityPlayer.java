package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A plain stand-in for Unity's player, so that the plug-in builds and runs without the engine.
 * It draws nothing: each Unity call logs its name and what it is handed under the tag
 * "UnityPlayer". It is left out of the plug-in's jar; Unity's own classes take its place in a game.
 */
public class UnityPlayer extends FrameLayout {
	static final String TAG = "UnityPlayer";
	public static Activity currentActivity;
	private final Bundle settings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// This only logs the message, whereas Unity's UnitySendMessage passes it to the named
		// object in the engine.
		Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
	}

	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i(TAG, "init " + glesMode + " " + trueColor8888);
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void quit() {
		Log.i(TAG, "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged " + newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown " + keyCode);
		return true;
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp " + keyCode);
		return true;
	}

	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		Log.i(TAG, "onKeyMultiple " + keyCode + " " + repeatCount);
		return true;
	}
}
