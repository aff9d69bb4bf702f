/*
 * Reads and writes the chosen text-to-speech engine package and the chosen language locale in the
 * default shared preferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

public class VoicePrefs {

	public static String getTtsEngineName(Context context) {
		// Returns null until an engine has been saved; callers then start the default engine.
		return getPrefs(context).getString(TTS_ENGINE_NAME, null);
	}

	private static final String TTS_ENGINE_NAME = "tts_engine_name";

	public static void saveTtsEngineName(Context context, String packageName) {
		getPrefs(context).edit().putString(TTS_ENGINE_NAME, packageName).commit();
	}

	private static final String LANG_SEL = "lang_sel";
	private static final String LANG_SEL_LOC = "lang_sel_loc";
	private static final String LANG_COUNTRY_LOC = "lang_country_loc";

	/**
	 * Saves the language code, the country code and the locale's display name in one commit. The
	 * settings screen matches its language spinner against that display name under "lang_sel". The
	 * locale must not be null.
	 */
	public static void saveLanguage(Context context, Locale locale) {
		getPrefs(context).edit().putString(LANG_SEL_LOC, locale.getLanguage()).putString(LANG_COUNTRY_LOC, locale.getCountry())
				.putString(LANG_SEL, locale.getDisplayName()).commit();
	}

	public static Locale getLanguage(Context context) {
		// When nothing is saved the default is "En"/"US"; the Locale constructor lowercases the
		// language code.
		String lang = getPrefs(context).getString(LANG_SEL_LOC, "En");
		String country = getPrefs(context).getString(LANG_COUNTRY_LOC, "US");
		return new Locale(lang, country);
	}

	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

}
