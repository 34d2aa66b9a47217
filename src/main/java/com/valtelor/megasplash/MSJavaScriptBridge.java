package com.valtelor.megasplash;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Page scripts reach this object as window.Android. Their calls are handed to the activity,
 * which forwards them to Unity while forwarding is enabled.
 */
public class MSJavaScriptBridge {
    Context mContext;

    MSJavaScriptBridge(Context context) {
        mContext = context;
    }

    /**
     * Only methods with this annotation can be called from page scripts on Android 4.2 and later.
     */
    @JavascriptInterface
    public void sendUnityMessage(String data) {
        MegaSplashUnityPlayerActivity.sendUnityMessageFromJavaScript(data);
    }
}
