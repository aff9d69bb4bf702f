/*
 * A home-screen widget whose look follows the stored talker flag. A tap sends "action_talker" back
 * to this class with the toggle extra set to true, which flips the flag. Any "action_talker"
 * broadcast then redraws every instance of the widget from the stored value.
 */
package com.pa.caller.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.util.Prefs;

import com.pa.caller.R;

/**
 * Home-screen widget showing whether the talker is on. Tapping it flips the talker; the app sends
 * "action_talker" with "toggle_talker_status" false after its own changes, to redraw it only.
 */
public class TalkerWidget extends AppWidgetProvider {

	private static final String ACTION_TALKER = "action_talker";
	private static final String EXTRA_TOGGLE = "toggle_talker_status";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first lets the standard widget broadcasts still reach onUpdate.
		super.onReceive(context, intent);
		if (ACTION_TALKER.equals(intent.getAction())) {
			// The extra defaults to false, so a broadcast that omits it only redraws the widget.
			if (intent.getBooleanExtra(EXTRA_TOGGLE, false)) {
				Prefs.setTalkerEnabled(context, !Prefs.isTalkerEnabled(context));
			}
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Redraws every instance of this widget, not just the one that was tapped.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, TalkerWidget.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		// The flag is read once before the loop, so all instances show the same state.
		boolean enabled = Prefs.isTalkerEnabled(context);
		Intent toggle = new Intent(context, TalkerWidget.class);
		toggle.setAction(ACTION_TALKER);
		toggle.putExtra(EXTRA_TOGGLE, true);
		// Request code 0 makes all instances share one PendingIntent. FLAG_UPDATE_CURRENT keeps
		// its toggle extra current.
		PendingIntent pendingToggle = PendingIntent.getBroadcast(context, 0, toggle, PendingIntent.FLAG_UPDATE_CURRENT);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_talker);
			views.setTextViewText(R.id.txtWidgetStatus, context.getString(enabled ? R.string.talker_on : R.string.talker_off));
			// Green means on and red means off.
			views.setInt(R.id.widgetTalker, "setBackgroundResource", enabled ? R.color.tile_green : R.color.tile_red);
			views.setOnClickPendingIntent(R.id.widgetTalker, pendingToggle);
			manager.updateAppWidget(appWidgetId, views);
		}
	}
}
