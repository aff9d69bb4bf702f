/*
 * A dialog with two time pickers for the sleep window. Nothing is saved until the positive button
 * is pressed, and then the preferences are written before the listener is told. The negative
 * button closes the dialog without saving.
 */
package com.pa.caller.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.pa.caller.R;

/**
 * Lets the user pick the start and the end of the sleep time. Saving stores the four parts as
 * "start_hour", "start_min", "end_hour" and "end_min" in the default preferences, then tells the
 * listener.
 */
public class TimeRangeDialog extends AlertDialog {

	/**
	 * Receives the same four values that were just written: hours from 0 to 23 and minutes from 0
	 * to 59.
	 */
	public interface TimeRangeListener {
		void onTimeRangeSet(int start_hour, int start_min, int end_hour, int end_min);
	}

	public TimeRangeDialog(final Context context, final TimeRangeListener listener) {
		super(context);
		// Inflated with no parent because setView places the view in the dialog's own container.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_time_range, null);
		final TimePicker startPicker = (TimePicker) view.findViewById(R.id.timePickerStart);
		final TimePicker endPicker = (TimePicker) view.findViewById(R.id.timePickerEnd);
		setTitle(R.string.sleep_time);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(R.string.save), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing checks that the end comes after the start, so a window past midnight
				// such as 22:30 to 07:00 is stored as 22, 30, 7, 0.
				int start_hour = startPicker.getCurrentHour();
				int start_min = startPicker.getCurrentMinute();
				int end_hour = endPicker.getCurrentHour();
				int end_min = endPicker.getCurrentMinute();
				// commit writes synchronously, so a listener that rereads the preferences already
				// sees the new values.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("start_hour", start_hour)
						.putInt("start_min", start_min).putInt("end_hour", end_hour).putInt("end_min", end_min).commit();
				listener.onTimeRangeSet(start_hour, start_min, end_hour, end_min);
			}
		});
		// The null listener makes Cancel only dismiss the dialog, leaving the stored range
		// unchanged.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
	}
}
