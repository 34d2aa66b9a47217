/*
 * Builds pipe-separated text messages and hands them to UnityPlayer.UnitySendMessage for a named
 * method on a named game object. Each message begins with the tag and a numeric type, followed by
 * any parameters. changeReceiver can redirect later messages at any time.
 */
package com.valtelor.megasplash;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityMessage {
	//Log tag
	static final String TAG = "UnityMessage";
	//
	//MessageHandling helpers for Unity messaging
	//
	private String unityMessageTag;
    private String unityMessageReceiverGameObject;
    private String unityMessageReceiverMethod;
    public UnityMessage (String messageTag, String goName, String methodName) {
    	unityMessageTag=messageTag;
    	unityMessageReceiverGameObject=goName;
    	unityMessageReceiverMethod=methodName;
    }
    public void changeReceiver (String messageTag, String goName, String methodName) {
    	unityMessageTag=messageTag;
    	unityMessageReceiverGameObject=goName;
    	unityMessageReceiverMethod=methodName;
    }
    //No parameters
    public void send(int msgType) {
    	// With tag "NativeUI" and type 0 this gives "NativeUI|0".
    	String msg=unityMessageTag + "|" + msgType;
    	sendRawMessage(msg);
    }
    //String parameters
    public void send(int msgType, String... params) {
    	// For example, tag "X" with send(5, "a", "b") gives "X|5|a|b"; a null parameter appears as
    	// "null".
    	String msg=unityMessageTag + "|" + msgType;
        for (String s : params) {
        	msg+="|" + s;
        }
    	sendRawMessage(msg);
    }
    //int parameters
    public void send(int msgType, int... params) {
    	String msg=unityMessageTag + "|" + msgType;
        for (int s : params) {
        	msg+="|" + s;
        }
    	sendRawMessage(msg);
    }
    //double parameters
    public void send(int msgType, double... params) {
    	String msg=unityMessageTag + "|" + msgType;
        // Doubles use Java's string form, so 0.5 becomes "0.5" and 1 becomes "1.0".
        for (double s : params) {
        	msg+="|" + s;
        }
    	sendRawMessage(msg);
    }
    
    //Send message to unity
    public void sendRawMessage(String msg) {
    	Log.i(TAG, "UnityMessage: go=" + unityMessageReceiverGameObject + " method=" + unityMessageReceiverMethod);
    	// Without a full receiver, the message is logged and dropped instead of sent.
    	if (unityMessageReceiverGameObject==null || unityMessageReceiverMethod==null)
    		return;
    	UnityPlayer.UnitySendMessage(unityMessageReceiverGameObject, unityMessageReceiverMethod, msg);    	
    	Log.i("UnityMessage: SENT=", msg);
    }
    
}
