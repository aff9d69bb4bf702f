package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pa.caller.R;

public class DialogHelper {

	/**
	 * Shows a dialog with the message and one button that runs the listener, and returns it so the
	 * caller can tell whether it is still showing.
	 */
	public static AlertDialog createDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, listener);
		return builder.show();
	}
}
