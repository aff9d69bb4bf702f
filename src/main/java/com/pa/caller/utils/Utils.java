/*
 * Static helpers that read and write the app's default SharedPreferences to decide whether a
 * caller's or SMS sender's name should be announced, and to adjust device audio volumes around
 * those announcements. The announce checks combine several preference flags with live ringer and
 * headset state. Several methods share state through preference keys and need a set order of
 * calls. lowerRingtoneVolume stores the ringer level under "alert_volume" for raiseRingtoneVolume
 * to put back, and saveVolume and restoreVolumeLevels pair up through the "vol_saved" flag.
 * lookupContactName turns a number into speakable text, and the clear methods reset groups of
 * settings to fixed values.
 */
package com.pa.caller.utils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class Utils {

	/**
	 * Writes the same "chkEnableTalker" key that getCallerTalkerStatus and isSetToPlayCallerName
	 * read, where an unset key counts as enabled.
	 */
	public static void setCallerTalkerStatus(Context pContext,
			boolean pIsEnabled) {
		getPreferences(pContext).edit()
				.putBoolean("chkEnableTalker", pIsEnabled).commit();
	}

	public static boolean getCallerTalkerStatus(Context pContext) {
		return getPreferences(pContext).getBoolean("chkEnableTalker", true);
	}

	/**
	 * Returns true only when the talker is enabled, the headset rule passes (headset-only is off,
	 * or a wired headset or Bluetooth audio is active), and either the silent-mode option is on or
	 * the ringer is not silent or vibrating.
	 */
	private static boolean isSetToPlayCallerName(Context pContext) {

		boolean isInValidState = false;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(pContext);

		if (prefs.getBoolean("chkEnableTalker", true)) {

			// With the headset-only option, a wired headset or bluetooth must be present
			if (!isHeadsetOnlyActivated(pContext)
					|| isWiredHeadsetPlugged(pContext) || isBluetoothEnabled(pContext)) {
				// Check if option is set to play even in silent mode
				if (isSilentModeOptionEnabled(pContext)) {
					isInValidState = true;
				} else {
					// Without the silent-mode option, vibrate mode blocks the announcement just as
					// silent mode does, because isInSilentMode treats both the same.
					isInValidState = !isInSilentMode(pContext);
				}
			}
		} else {
			isInValidState = false;
		}
		return isInValidState;
	}

	/**
	 * Call alerts need their own flag, default true, on top of every condition in
	 * isSetToPlayCallerName.
	 */
	public static boolean isSettoPlayCallAlert(Context pContext) {

		if (PreferenceManager.getDefaultSharedPreferences(pContext).getBoolean(
				"chkEnableCallAlert", true) == false) {
			return false;
		}

		return isSetToPlayCallerName(pContext);
	}

	/**
	 * SMS announcements reuse the caller-name conditions and also need "chkSMSModeEnabled", which
	 * defaults to true.
	 */
	public static boolean isSetToPlaySMSSenderName(Context pContext) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(pContext);

		if ((isSetToPlayCallerName(pContext) == true)
				&& prefs.getBoolean("chkSMSModeEnabled", true)) {
			return true;
		}
		return false;
	}

	public static boolean isInSilentMode(Context pContext) {

		AudioManager lAudioManager = (AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE);

		if (lAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| lAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			return true;
		}

		return false;
	}

	public static boolean isSilentModeOptionEnabled(Context pContext) {

		return getPreferences(pContext).getBoolean("chkSilentMode", false);
	}

	public static boolean isSMSContentReadEnabled(Context pContext) {
		return PreferenceManager.getDefaultSharedPreferences(pContext)
				.getBoolean("chkSMSReadEnabled", false);
	}

	public static boolean isCustomVolumeSet(Context pContext) {

		return getPreferences(pContext).getBoolean("chkUseCustomVolume", false);
	}
	
	public static boolean isHeadsetOnlyActivated(Context pContext){
		return getPreferences(pContext)
		.getBoolean("chkOnlyHeadphone", false);
	}

	public static void setCustomVolume(Context pContext) {
		int mVolumeLevel = getPreferences(pContext).getInt("custom_volume", 50);
		AudioManager lAudioManager = (AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE);

		// The multiplication runs before the integer division, so precision is kept. For example,
		// 50 percent with a music maximum of 15 gives 50*15 = 750, then 750/100 = 7.
		mVolumeLevel = mVolumeLevel
				* lAudioManager
						.getStreamMaxVolume(lAudioManager.STREAM_MUSIC) / 100;

		lAudioManager.setStreamVolume(lAudioManager.STREAM_MUSIC, mVolumeLevel,
				AudioManager.FLAG_VIBRATE);

	}

	/**
	 * Derives the music volume from the current ringer volume, capped at the music stream maximum.
	 * For example, ringer 4 gives 12, and with a music maximum of 15 that stays 12. Ringer 0
	 * becomes the ringer maximum plus 7, then the cap applies.
	 */
	public static void setAlertVolume(Context pContext) {
		AudioManager lAudioManager = (AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE);
		int lCurrentVolume = lAudioManager
				.getStreamVolume(lAudioManager.STREAM_RING);

		int newVal = lCurrentVolume * 3;
		if (newVal == 0) {
			newVal = (lAudioManager.getStreamMaxVolume(lAudioManager.STREAM_RING) + 7);
		}

		if (newVal > lAudioManager.getStreamMaxVolume(lAudioManager.STREAM_MUSIC)) {
			newVal = lAudioManager
					.getStreamMaxVolume(lAudioManager.STREAM_MUSIC);
		}

		lAudioManager.setStreamVolume(lAudioManager.STREAM_MUSIC, newVal,
				AudioManager.FLAG_VIBRATE);
	}

	public static void lowerRingtoneVolume(Context pContext) {
		AudioManager lAudioManager = (AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE);
		int ringToneVol = lAudioManager
				.getStreamVolume(lAudioManager.STREAM_RING);
		// The original level is stored before changing it so that raiseRingtoneVolume can restore
		// it later. Calling this twice overwrites it with the already lowered level.
		getPreferences(pContext).edit().putInt("alert_volume", ringToneVol)
				.commit();
		// The floor is a tenth of the maximum, rounded down. With a maximum of 15, a ringer at 1
		// halves to 0, which is below the floor of 1, so it is set to 1. With a maximum of 7 the
		// floor is 0.
		int lMinVolume = (lAudioManager
				.getStreamMaxVolume(lAudioManager.STREAM_RING) / 10);
		lAudioManager.setStreamVolume(lAudioManager.STREAM_RING,
				(ringToneVol / 2 < lMinVolume) ? lMinVolume : ringToneVol / 2,
				AudioManager.FLAG_VIBRATE);
	}

	public static void raiseRingtoneVolume(Context pContext) {
		// If lowerRingtoneVolume never ran, the fallback 50 is passed to setStreamVolume as is.
		int ringToneVol = getPreferences(pContext).getInt("alert_volume", 50);
		AudioManager lAudioManager = (AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE);
		lAudioManager.setStreamVolume(lAudioManager.STREAM_RING, ringToneVol,
				AudioManager.FLAG_VIBRATE);
	}

	/**
	 * Returns "" for a null or empty number. Otherwise it returns the contact's display name, or
	 * the raw number when there is no match, unless "chkOnlyContacts" is set, in which case it
	 * returns "".
	 */
	public static String lookupContactName(Context pContext, String phNumber) {
		if (phNumber == null || phNumber.length() == 0) {
			return "";
		}
		boolean onlyContact = getPreferences(pContext).getBoolean(
				"chkOnlyContacts", false);
		String contactName = (onlyContact) ? ("") : (phNumber);
		Uri uri = Uri
				.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNumber));
		ContentResolver lCR = pContext.getContentResolver();
		Cursor c = lCR.query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
				null, null);

		// If the lookup returns several rows, the name from the last row wins.
		while (c.moveToNext()) {
			contactName = c.getString(c.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		c.close();

		// A result counts as digits if PhoneNumberUtils accepts it as a global number, or if it
		// parses as an int (with an optional leading "+"). An empty result fails both checks and
		// is returned unchanged.
		boolean isOnlyDigits = PhoneNumberUtils.isGlobalPhoneNumber(contactName);
		if (!isOnlyDigits) {
			isOnlyDigits = false;
			try {
				if (contactName.startsWith("+")) {
					Integer.parseInt(contactName.substring(1));
				} else {
					Integer.parseInt(contactName);
				}
				isOnlyDigits = true;
			} catch (Exception e) {
			}
		}
		// Space out the digits so they are spoken one by one
		if (isOnlyDigits) {
			// For example, "+123" becomes "+ 1 2 3 ", with a trailing space.
			String sc = "";
			for (int i = 0; i < contactName.length(); ++i) {
				sc = sc + contactName.charAt(i) + " ";
			}
			contactName = sc;
		}

		  AppLog.logError(contactName);
		return contactName;
	}

	public static SharedPreferences getPreferences(Context pContext) {
		return PreferenceManager.getDefaultSharedPreferences(pContext);
	}

	public static boolean silenceOnFlip(Context pContext) {
		return getPreferences(pContext).getBoolean("chkSilenceOnFlip", false);
	}

	public static boolean isSetToLowerRingtone(Context pContext) {
		return getPreferences(pContext).getBoolean("chkLowerRingtone", false);
	}

	public static boolean isInCall(Context pContext) {
		return getPreferences(pContext).getBoolean("in_call", false);
	}

	public static String getMessage(Context pContext, String pKey) {
		return getPreferences(pContext).getString(pKey, null);
	}

	/**
	 * Reads an int stored as a string. Unparsable or negative values fall back to the default, so
	 * "abc" or "-3" both return pDefaultValue.
	 */
	public static int getValues(Context pContext, String pKey,
			int pDefaultValue) {

		String val = getPreferences(pContext).getString(pKey, pDefaultValue + "");
		int pVal;

		try {
			pVal = Integer.parseInt(val);
		} catch (Exception exp) {
			pVal = pDefaultValue;
		}

		if (pVal < 0) {
			pVal = pDefaultValue;
		}

		return pVal;
	}

	/**
	 * Maps the stored index 0 to 4 onto 0.5, 0.75, 1, 1.5 and 2. The default index 2 gives 1.0,
	 * and any index outside 0 to 4 returns 2.0.
	 */
	public static float getPitchValue(Context pContext) {
		float pitch = 2f;
		int pValue = getPreferences(pContext).getInt("pitch", 2);
		switch (pValue) {
		case 0:
			pitch = 0.5f;
			break;
		case 1:
			pitch = 0.75f;
			break;
		case 2:
			pitch = 1f;
			break;
		case 3:
			pitch = 1.5f;
			break;
		case 4:
			pitch = 2f;
			break;
		}

		return pitch;
	}

	/**
	 * Uses the same index-to-rate table as getPitchValue, applied to the "speed" key.
	 */
	public static float getSpeedValue(Context pContext) {
		float speed = 2f;
		int pValue = getPreferences(pContext).getInt("speed", 2);
		switch (pValue) {
		case 0:
			speed = 0.5f;
			break;
		case 1:
			speed = 0.75f;
			break;
		case 2:
			speed = 1f;
			break;
		case 3:
			speed = 1.5f;
			break;
		case 4:
			speed = 2f;
			break;
		}

		return speed;
	}

	/**
	 * The "vol_saved" guard means repeated calls keep the first snapshot, so a level changed after
	 * saving is not captured as the one to restore.
	 */
	public static void saveVolume(Context pContext) {

		if (!getPreferences(pContext).getBoolean("vol_saved", false)) {
			AudioManager lAudioManager = (AudioManager) pContext
					.getSystemService(Context.AUDIO_SERVICE);
			int ringToneVol = lAudioManager
					.getStreamVolume(lAudioManager.STREAM_RING);
			int musicVol = lAudioManager
					.getStreamVolume(lAudioManager.STREAM_MUSIC);
			SharedPreferences.Editor prefs = getPreferences(pContext).edit();
			prefs.putInt("vol_ringer", ringToneVol);
			prefs.putInt("vol_music", musicVol);
			prefs.putBoolean("vol_saved", true);
			prefs.commit();
		}
	}

	/**
	 * Does nothing unless saveVolume stored a snapshot. It then clears the flag so the next
	 * saveVolume takes a fresh one. The fallback of 4 applies only if the stored keys are missing.
	 */
	public static void restoreVolumeLevels(Context pContext) {

		if (getPreferences(pContext).getBoolean("vol_saved", false)) {
			AudioManager lAudioManager = (AudioManager) pContext
					.getSystemService(Context.AUDIO_SERVICE);
			int ringToneVol = getPreferences(pContext).getInt("vol_ringer", 4);
			int musicVol = getPreferences(pContext).getInt("vol_music", 4);
			lAudioManager.setStreamVolume(lAudioManager.STREAM_RING,
					ringToneVol, AudioManager.FLAG_VIBRATE);
			lAudioManager.setStreamVolume(lAudioManager.STREAM_MUSIC, musicVol,
					AudioManager.FLAG_VIBRATE);
			SharedPreferences.Editor prefs = getPreferences(pContext).edit();
			prefs.putBoolean("vol_saved", false);
			prefs.commit();
		}
	}

	/**
	 * The dialog can be dismissed with back or with OK, and both simply close it.
	 */
	public static void showAlert(Context pContext, String msg) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		dialog.setTitle("warning!");
		dialog.setMessage(msg);
		dialog.setCancelable(true);

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	public static void routeToBluetooth(Context pContext, boolean fromFilter,
			boolean isAlertPlaying) {
	}

	public static boolean isWiredHeadsetPlugged(Context pContext) {

		AudioManager lAudioManager = ((AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE));

		boolean isHeadsetConnected = lAudioManager.isWiredHeadsetOn();
		AppLog.logError("Headset" + isHeadsetConnected);

		return isHeadsetConnected;
	}

	/**
	 * True only when SCO is usable off-call and either A2DP or SCO is currently on, so A2DP alone
	 * is not enough.
	 */
	public static boolean isBluetoothEnabled(Context pContext) {

		AudioManager lAudioManager = ((AudioManager) pContext
				.getSystemService(Context.AUDIO_SERVICE));

		AppLog.logError("isBluetoothA2dpOn"+lAudioManager.isBluetoothA2dpOn());
		AppLog.logError("isBluetoothScoOn"+lAudioManager.isBluetoothScoOn());
		AppLog.logError("isBluetoothScoAvailableOffCall"+lAudioManager.isBluetoothScoAvailableOffCall());
		return (lAudioManager.isBluetoothScoAvailableOffCall()  && (lAudioManager.isBluetoothA2dpOn() ||lAudioManager.isBluetoothScoOn()));
	}
	
	/**
	 * All five SMS settings go out in one commit.
	 */
	public static void clearSMSSettings(Context pContext){
		SharedPreferences.Editor prefEdit = getPreferences(pContext).edit();
		prefEdit.putBoolean("chkSMSModeEnabled", true);
		prefEdit.putBoolean("chkSMSReadEnabled", false);
		prefEdit.putString("editSMSPreText", "SMS from");
		prefEdit.putString("editSMSPostText", "");
		prefEdit.putString("editStartDelaySMS", "0");
		prefEdit.commit();
	}
	
	/**
	 * Each call setting is written and committed on its own, so a failure partway leaves the
	 * earlier keys already reset.
	 */
	public static void clearCallSettings(Context pContext){
		SharedPreferences prefs = getPreferences(pContext);
		prefs.edit().putString("editStartDelay", "5").commit();
		prefs.edit().putString("editRepeatInterval", "15").commit();
		prefs.edit().putBoolean("chkSilenceOnFlip", false).commit();
		prefs.edit().putString("editCallerNamePreText", "").commit();
		prefs.edit().putString("editCallerNamePostText", "Calling").commit();
	}
	
	public static void clearGeneralSettings(Context pContext){
		SharedPreferences prefs = getPreferences(pContext);
		prefs.edit().putBoolean("chkSilentMode", false).commit();
		prefs.edit().putBoolean("chkOnlyContacts", false).commit();
		prefs.edit().putBoolean("chkLowerRingtone", false).commit();
		prefs.edit().putBoolean("chkUseCustomVolume", false).commit();
		prefs.edit().putBoolean("chkOnlyHeadphone", false).commit();
	}
}
