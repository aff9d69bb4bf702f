package com.pa.caller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.pa.caller.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Maps the display names in R.array.lang_available to text-to-speech locales. The map is rebuilt
 * on every getLanguages call.
 */
public class LanguageUtis {
	/**
	 * Map for storing the Locales for respective languages
	 */
	private static HashMap<String, Locale> mapLangLocale;
	
	/**
	 * Accessor method for getting preference
	 */
	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Return languages array as List
	 */
	public static List<String> getLanguages(Context context) {
		String[] langs = context.getResources().getStringArray(R.array.lang_available);
		populateLocaleMap(langs);
		return Arrays.asList(langs);
	}
	
	/**
	 * Return currently selected language
	 */
	public static Locale getLanguageSelected(Context context) {
		// "English(US)" must equal an entry in the array. Any stored name that is not a key makes
		// this return null.
		String lang = getPreferences(context).getString(Constants.PREF_LANG, "English(US)");
		getLanguages(context);
		return mapLangLocale.get(lang);
	}
	
	/**
	 * Return locale for a given language
	 */
	public static Locale getLocale(String lang) {
		// The map stays null until getLanguages or getLanguageSelected has run once.
		return mapLangLocale == null ?
				null :
					mapLangLocale.get(lang);
	}
	
	/**
	 * Method to populate locale map
	 */
	private static void populateLocaleMap(String[] langs) {
		
		// Mapping is by position, so the array must hold at least 12 entries in this order. A
		// shorter array throws ArrayIndexOutOfBoundsException. Entry 0 maps to the device's
		// default locale.
		mapLangLocale = new HashMap<String, Locale>();
		
		mapLangLocale.put(langs[0], Locale.getDefault());
		mapLangLocale.put(langs[1], new Locale("ar"));
		mapLangLocale.put(langs[2], Locale.UK);
		mapLangLocale.put(langs[3], Locale.US);
		mapLangLocale.put(langs[4], Locale.FRENCH);
		mapLangLocale.put(langs[5], Locale.GERMAN);
		mapLangLocale.put(langs[6], Locale.ITALIAN);
		mapLangLocale.put(langs[7], new Locale("spa"));
		mapLangLocale.put(langs[8], new Locale("por"));
		mapLangLocale.put(langs[9], new Locale("ru", "RU"));
		mapLangLocale.put(langs[10], new Locale("cs"));
		mapLangLocale.put(langs[11], Locale.KOREA);
		
	}
	
	/**
	 * Method to show the AdMob Interstitial ad full screen, will show it on top of the Application.
	 * 
	 * @param context
	 */
	public static void showInterstitialAd(final Activity context) {
		final InterstitialAd iAd = new InterstitialAd(context, context
				.getResources().getString(R.string.admod_publish_key));
		AdRequest adReq = new AdRequest();
		// Initiate a generic request to load it with an ad
		iAd.loadAd(adReq);

		// The ad is shown as soon as it arrives. Failures and the other callbacks are ignored.
		iAd.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				iAd.show();
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});
	}
}
