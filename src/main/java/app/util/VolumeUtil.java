/*
 * Adjusts the ring and music stream volumes around an alert and puts them back afterwards, keeping
 * the earlier levels in the app preferences. saveVolumes and restoreVolumes are a pair guarded by
 * the "vol_saved" flag. A second save before a restore keeps the first stored levels, and a
 * restore without a save does nothing. boostAlertVolume and restoreAlertVolume are a separate pair
 * that use only the "alert_volume" key.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class VolumeUtil {

	@SuppressWarnings("deprecation")
	public static boolean isSilentMode(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode counts as silent here too.
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	public static void boostAlertVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int currVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		Prefs.getPreferences(context).edit().putInt("alert_volume", currVol).commit();
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		// With integer division, the new level is half the current ring volume but at least a
		// tenth of the maximum. With max 7 and current 5: 0 and 2, so 2 is set. With max 15 and
		// current 1: 1 and 0, so 1 is set.
		maxVol = maxVol / 10;
		currVol = currVol / 2;
		currVol = currVol >= maxVol ? currVol : maxVol;
		audioManager.setStreamVolume(AudioManager.STREAM_RING, currVol, AudioManager.FLAG_VIBRATE);
	}

	public static void restoreAlertVolume(Context context) {
		// Writes back the level saved by boostAlertVolume; 50 is used if that method never ran.
		int preVol = Prefs.getPreferences(context).getInt("alert_volume", 50);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, preVol, AudioManager.FLAG_VIBRATE);

	}

	/**
	 * Synchronized on the class together with saveVolumes, so the flag check and the writes of the
	 * two methods don't interleave across threads. Missing levels default to 4.
	 */
	public synchronized static void restoreVolumes(Context context) {
		if (!Prefs.getPreferences(context).getBoolean("vol_saved", false))
			return;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int preRing = Prefs.getPreferences(context).getInt("vol_ringer", 4);
		int preMusic = Prefs.getPreferences(context).getInt("vol_music", 4);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, preRing, AudioManager.FLAG_VIBRATE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preMusic, AudioManager.FLAG_VIBRATE);
		SharedPreferences.Editor editor = Prefs.getPreferences(context).edit();
		// Clearing the flag lets the next saveVolumes capture fresh levels.
		editor.putBoolean("vol_saved", false);
		editor.commit();

	}

	public synchronized static void saveVolumes(Context context) {

		if (Prefs.getPreferences(context).getBoolean("vol_saved", false))
			return;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int preRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int preMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		SharedPreferences.Editor editor = Prefs.getPreferences(context).edit();
		editor.putInt("vol_ringer", preRing);
		editor.putInt("vol_music", preMusic);
		editor.putBoolean("vol_saved", true);
		editor.commit();
	}

	public static void boostMusicVolume(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Music is set to three times the ring volume, capped at the music maximum. A ring volume
		// of 0 uses the ring maximum plus 7 before the cap. With a music max of 15: ring 3 gives
		// 9, ring 5 gives 15, and ring 0 with a ring max of 7 gives 14.
		ringVolume = ringVolume * 3;
		ringVolume = ringVolume == 0 ? audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) + 7 : ringVolume;
		ringVolume = ringVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : ringVolume;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringVolume, AudioManager.FLAG_VIBRATE);
	}

	public static void setCustomMusicVolume(Context context) {
		int custVolume = Prefs.getPreferences(context).getInt("custom_volume", 50);
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// "custom_volume" is a percentage of the music maximum, truncated. For example, 50 with a
		// maximum of 15 gives 7.
		custVolume = custVolume * maxVol / 100;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, custVolume, AudioManager.FLAG_VIBRATE);
	}

}
