/*
 * Sends the download screen's messages to logcat at debug level under one tag.
 */
package com.renmelor.download;

import android.util.Log;

public class Logging
{
	public static void DEBUG_OUT(String message)
	{
		Log.d("DownloadActivity", message);
	}
}
