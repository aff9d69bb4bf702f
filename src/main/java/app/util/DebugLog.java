package app.util;

import android.util.Log;

import com.pa.caller.BuildConfig;
import com.pa.caller.utils.Constants;

/**
 * Debug log lines, written only in debug builds.
 */
public class DebugLog {

	public static void log(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(Constants.LOG_TAG, msg);
		}
	}
}
