package com.pa.caller.utils;

/**
 * All application constants
 * 
 */
public class Constants {
	
	/** 
	 * Log Tag for all log outputs
	 */
	public static final String LOG_TAG = "CallerTalker";
	
	/**
	 * Code to check if the app was installed from Google Play
	 */
	public static final boolean isMarket = true;
	
	/**
	 * Intent action for identifying incoming SMSs
	 */
	public static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	/**
	 * Intent action and extra to identify the intent to stop TTS output
	 */
	public static final String STOP_TTS = "stop_tts";
	
	/**
	 * Code to check if incoming intent is of type call settings or SMS settings
	 */
	public static final String EXTRA_SETTINGS_TYPE = "settings_type";
	/**
	 * Values carried under EXTRA_SETTINGS_TYPE. Senders and receivers must use these exact
	 * strings.
	 */
	public static final String SETTINGS_TYPE_GENERAL = "type_general";
	public static final String SETTINGS_TYPE_CALL = "type_call";
	public static final String SETTINGS_TYPE_SMS = "type_sms";
		
	/**
	 * Code to identify if the call is currently in progress.
	 */
	public static final String IN_CALL = "in_call";
	
	/**
	 * Shared Preference key to store if a custom volume to play caller name has been set
	 */
	public static final String PREF_CUSTOM_VOLUME = "custom_volume";
	
	/**
	 * Shared Preference key to store if the current volume settings are saved
	 */
	public static final String PREF_VOLUME_SAVED = "vol_saved";
	/**
	 * Preference key strings. Renaming one leaves values already stored under the old key unread.
	 */
	public static final String PREF_VOLUME_MUSIC = "vol_music";
	public static final String PREF_VOLUME_RING = "vol_ringer";
	
	/**
	 * Shared Preference key to store the language selection for TTS
	 */
	public static final String PREF_LANG = "lang_sel";
	
	/**
	 * Return code for TTS check
	 */
	public static final int MY_DATA_CHECK_CODE = 101;
	
	/**
	 * Minimum Text-To-Speech engine version
	 */
	public static final int TTS_CHECK_MIN_VERSION = 16;
	
}
