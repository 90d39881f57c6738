/*
 * Static helpers for info-level logging gated by the LogDebugOut switch, a message-box call that
 * only logs, and a connectivity check that uses the main activity instance as its Context.
 */
package com.brivezo.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brivezo.christmasclicker3.MainActivity;

public class PhattUtility {
	/**
	 * Off by default; while it is false, DebugOut drops every message.
	 */
	public static boolean LogDebugOut = false;
	public static void DebugOut( String message ) {
		DebugOut("Phatt Apps", message);
	}
	
	public static void DebugOut( String tag, String message ) {
		if( LogDebugOut ) {
			Log.i(tag, message);
		}
	}
	
	/**
	 * Shows no dialog; it only logs "head: body" through DebugOut, so nothing appears while
	 * logging is off.
	 */
	public static void MakeDialogBox( String head, String body ) {
		DebugOut("MsgBoxManager", head + ": " + body );
	}
	
	public static boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) MainActivity.Instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
}
