package com.pa.caller.utils;

import android.util.Log;

/**
 * Log outputs of the application, under Constants.LOG_TAG
 */
public class AppLog {

	public static void logError(String msg) {
		Log.e(Constants.LOG_TAG, msg);
	}
}
