package com.pa.caller.utils;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.pa.caller.R;

/**
 * Singleton wrapper around the Google Analytics tracker, whose tracking ID comes from a string
 * resource.
 */
public class AnalyticsUtil {

	/**
	 * Instance of this class
	 */
	private static AnalyticsUtil aUtil;

	/**
	 * Google Analytics instance
	 */
	private GoogleAnalytics gAnalytics;

	/**
	 * Google Analytics tracker
	 */
	private Tracker gTracker;

	/**
	 * Hide the constructor to have singleton instance
	 */
	private AnalyticsUtil(Context context) {
		// Create the tracker
		gAnalytics = GoogleAnalytics.getInstance(context);
		gTracker = gAnalytics.getTracker(context
						.getString(R.string.ga_trackingId));
		// The reported opt-out status is ignored.
		gAnalytics.requestAppOptOut(new GoogleAnalytics.AppOptOutCallback() {
			public void reportAppOptOut(boolean status) {
				return;
			}
		});
	}

	/**
	 * Singleton getter method
	 */
	public static AnalyticsUtil getInstance(Context context) {
		// The instance is built again only if it, or its Analytics handle, is missing. Later calls
		// keep the context passed first.
		if (aUtil == null || aUtil.gAnalytics == null) {
			aUtil = new AnalyticsUtil(context);
		}
		return aUtil;
	}
	
	/**
	 * Send the view change event
	 * 
	 * @param appScreen
	 *            view screen name
	 */
	public void sendView(String appScreen) {
		gTracker.sendView(appScreen);
	}

	/**
	 * Send the exception events
	 * 
	 * @param desc
	 *            exception description
	 * @param error
	 *            thrown error
	 * @param isFatal
	 *            true the application crashed or false the some caught exception
	 */
	public void sendExceptions(String desc, Throwable error, boolean isFatal) {
		gTracker.sendException(desc, error, isFatal);
	}

	/**
	 * Send the events to Analytics
	 * 
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 */
	public void sendEvent(String category, String action,
			String label, Long value) {
		gTracker.sendEvent(category, action, label, value);
	}

	/**
	 * Set default exception handler to Google Analytics ExceptionReporter
	 * 
	 * @param context
	 */
	public void setDefaultExceptionHandler(Context context) {
		// The previous default handler is passed to the reporter, so it still runs after the
		// exception is reported.
		Thread.UncaughtExceptionHandler excepHandler = new ExceptionReporter(gTracker,
						GAServiceManager.getInstance(),
						Thread.getDefaultUncaughtExceptionHandler(), context);
		// Make Google Analytics handle uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(excepHandler);
	}
}
