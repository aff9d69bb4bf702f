/*
 * Wraps one Google Analytics tracker, configured from an XML resource, to send screen views and
 * events. getTracker builds the shared instance on its first call and returns it afterwards, so a
 * TrackerId passed on later calls does not change which tracker is used.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pa.caller.R;

import java.util.HashMap;

public class AnalyticsTracker {

	private static AnalyticsTracker sharedInstance;
	private GoogleAnalytics analytics;
	private Tracker tracker;

	public enum TrackerId {
		APP_TRACKER
	}

	HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

	/**
	 * Each instance starts with an empty map, so this branch runs on every construction and makes
	 * a new tracker.
	 */
	private AnalyticsTracker(Context context, TrackerId trId) {
		if (!trackers.containsKey(trId)) {
			analytics = GoogleAnalytics.getInstance(context);
			tracker = analytics.newTracker(R.xml.analytics);
			trackers.put(trId, tracker);
		}
		tracker = trackers.get(trId);
	}

	public static AnalyticsTracker getTracker(Context context, TrackerId trId) {
		if (sharedInstance == null || sharedInstance.analytics == null) {
			sharedInstance = new AnalyticsTracker(context, trId);
		}
		return sharedInstance;
	}

	public void sendScreenView(String title) {
		tracker.setScreenName(title);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * The caller passes a primitive long, which is boxed into this Long.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());

	}

}
