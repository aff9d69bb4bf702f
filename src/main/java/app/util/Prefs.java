/*
 * Stores the app's settings in the default SharedPreferences and combines them with live audio
 * state to decide whether the app should speak. shouldTalk is the shared gate: a quiet-hours
 * schedule blocks first, then the master talker switch, then an optional headphone requirement,
 * then silent-mode handling. shouldTalkForSms adds one more switch after that gate, and
 * shouldAlertCall adds one before it. Writers use commit, so each change reaches storage before
 * the call returns. The remaining helpers map stored list positions to speech speed and pitch,
 * check permissions, tell the widget to switch off and show a simple warning dialog.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.pa.caller.R;
import com.pa.caller.ui.TalkerWidget;

import java.util.Calendar;

public class Prefs {

  /**
   * Key of the in-call flag that isInCall reads; no method here writes it.
   */
  public static final String IN_CALL = "in_call";

  /**
   * Every setter here commits synchronously on the calling thread and does not check the success
   * flag that commit returns.
   */
  public static void setBatteryAlertsEnabled(Context context, boolean enable) {
    getPreferences(context).edit().putBoolean("chkBatteryAlerts", enable).commit();
  }

  public static void setOtherAppsAlertsEnabled(Context context, boolean enable) {
    getPreferences(context).edit().putBoolean("chkOtherAppsAlerts", enable).commit();
  }

  public static void setSmsModeEnabled(Context context, boolean enable) {
    getPreferences(context).edit().putBoolean("chkSMSModeEnabled", enable).commit();
  }

  public static void setTalkerEnabled(Context context, boolean enable) {
    getPreferences(context).edit().putBoolean("chkEnableTalker", enable).commit();
  }

  public static void setCallAlertEnabled(Context context, boolean enable) {
    getPreferences(context).edit().putBoolean("chkEnableCallAlert", enable).commit();
  }

  public static void setLowBatteryMessage(Context context, String msg) {
    getPreferences(context).edit().putString("low_battery_msg", msg).commit();
  }

  /**
   * Defaults matter on a fresh install: other-app alerts start off, while battery alerts, SMS
   * mode, the talker and call alerts below start on.
   */
  public static boolean isOtherAppsAlertsEnabled(Context context) {
    return getPreferences(context).getBoolean("chkOtherAppsAlerts", false);
  }

  public static boolean isBatteryAlertsEnabled(Context context) {
    return getPreferences(context).getBoolean("chkBatteryAlerts", true);
  }

  public static boolean isSmsModeEnabled(Context context) {
    return getPreferences(context).getBoolean("chkSMSModeEnabled", true);
  }

  public static boolean isTalkerEnabled(Context context) {
    return getPreferences(context).getBoolean("chkEnableTalker", true);
  }

  public static boolean isCallAlertEnabled(Context context) {
    return getPreferences(context).getBoolean("chkEnableCallAlert", true);
  }

  public static String getLowBatteryMessage(Context context) {
    // With no stored text, the default comes from a string resource, so it follows the device
    // language.
    return getPreferences(context).getString("low_battery_msg", context.getString(R.string.battery_low_alert_msg));
  }

  public static String getStringPreference(Context context, String name) {
    SharedPreferences settings = getPreferences(context);
    // Returns null when the key has never been set.
    return settings.getString(name, null);
  }

  public static int getIntPreference(Context context, String name, int defaultVal) {
    SharedPreferences settings = getPreferences(context);
    // Numbers here are stored as strings, so the value is parsed; the default is passed as a
    // string so a missing key parses back to it.
    String val = settings.getString(name, "" + defaultVal);
    int result;
    try {
      result = Integer.parseInt(val);
    } catch (Exception e) {
      // Any parse failure, such as "abc" or an empty string, falls back to the default.
      result = defaultVal;
    }
    // Negative values are rejected too: "15" gives 15, while "-3" gives defaultVal.
    if (result < 0) {
      return defaultVal;
    } else {
      return result;
    }
  }

  public static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static boolean isWiredHeadsetOn(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    boolean headsetOn = audioManager.isWiredHeadsetOn();
    DebugLog.log("Headset" + headsetOn);
    return headsetOn;
  }

  /**
   * Both Bluetooth checks sit behind isBluetoothScoAvailableOffCall, so on a device that reports
   * false there the method returns false even while A2DP audio is on.
   */
  public static boolean isBluetoothHeadsetActive(Context context) {
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (audioManager.isBluetoothScoAvailableOffCall()) {
      if (audioManager.isBluetoothA2dpOn()) {
        return true;
      } else if (audioManager.isBluetoothScoOn()) {
        return true;
      } else return false;
    } else return false;
  }

  public static boolean isSmsReadPromptEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("chkSMSReadPrompt", false);
  }

  public static boolean shouldTalkForSms(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    // SMS speech needs the general gate and the SMS mode switch, which defaults to on.
    return shouldTalk(context) && prefs.getBoolean("chkSMSModeEnabled", true);
  }

  public static boolean shouldAlertCall(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    // The call-alert switch is checked first, so when it is off none of shouldTalk's checks run.
    if (!prefs.getBoolean("chkEnableCallAlert", true)) {
      return false;
    } else {
      return shouldTalk(context);
    }
  }

  public static boolean shouldTalk(Context context) {
    // An active quiet-hours window wins over every other setting.
    if (isInScheduledTime(context)) return false;
    SharedPreferences prefs = Prefs.getPreferences(context);
    boolean talker = prefs.getBoolean("chkEnableTalker", true);
    if (!talker) return false;
    boolean headPhoneOnly = Prefs.isHeadphoneOnly(context);
    // With headphone-only on, speech needs either a wired headset or an active Bluetooth route.
    if (headPhoneOnly && !Prefs.isWiredHeadsetOn(context) && !Prefs.isBluetoothHeadsetActive(context)) {
      return false;
    }

    // The stored switch is checked before the device state, so when it is on VolumeUtil is never
    // consulted.
    boolean silentMode = Prefs.isSilentMode(context);
    if (silentMode) {//so talk even if device is silent
      return true;
    } else {//dont talk if silent mode is detected
      return !VolumeUtil.isSilentMode(context);
    }
  }

  public static boolean isHeadphoneOnly(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    return prefs.getBoolean("chkOnlyHeadphone", false);
  }

  public static boolean isSilentMode(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    return prefs.getBoolean("chkSilentMode", false);
  }

  public static boolean isSilenceOnFlipEnabled(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    return prefs.getBoolean("chkSilenceOnFlip", false);
  }

  public static boolean isLowerRingtoneEnabled(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    return prefs.getBoolean("chkLowerRingtone", false);
  }

  public static boolean isCustomVolumeEnabled(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    return prefs.getBoolean("chkUseCustomVolume", false);
  }

  public static void restoreDefaults(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    // Each put commits on its own, so these five values are five separate writes; delay and
    // interval are strings so getIntPreference can parse them.
    prefs.edit().putString("editStartDelay", "2").commit();
    prefs.edit().putString("editRepeatInterval", "15").commit();
    prefs.edit().putBoolean("chkSilenceOnFlip", false).commit();
    prefs.edit().putString("editCallerNamePreText", "").commit();
    prefs.edit().putString("editCallerNamePostText", "Calling").commit();
  }

  public static void resetPreferences(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    // Turns off the filter, volume and schedule toggles one write at a time.
    prefs.edit().putBoolean("chkSilentMode", false).commit();
    prefs.edit().putBoolean("chkOnlyContacts", false).commit();
    prefs.edit().putBoolean("chkLowerRingtone", false).commit();
    prefs.edit().putBoolean("chkUseCustomVolume", false).commit();
    prefs.edit().putBoolean("chkOnlyHeadphone", false).commit();
    prefs.edit().putBoolean("chkCallerSchedule", false).commit();
    prefs.edit().putString("namePreference", "").commit();
    // Removing the four schedule times makes isInScheduledTime read -1 and report false even if
    // the schedule is switched back on before new times are set.
    prefs.edit().remove("start_hour").remove("start_min").remove("end_hour").remove("end_min").commit();
  }

  public static boolean isInCall(Context context) {
    boolean callWaitAlert = getPreferences(context).getBoolean("chkCallWaitAlert", false);
    // With call-wait alerts on, the stored in-call flag is ignored and the method reports not in
    // call.
    if (callWaitAlert) return false;
    else return Prefs.getPreferences(context).getBoolean(IN_CALL, false);
  }

  public static boolean isSmsReadEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("chkSMSReadEnabled", false);
  }

  public static boolean hasPermission(Context context, String neededPermission) {
    return ContextCompat.checkSelfPermission(context, neededPermission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Reports whether now falls inside the quiet-hours window, using today's date for both ends
   * unless the window crosses midnight.
   */
  public static boolean isInScheduledTime(Context context) {
    SharedPreferences prefs = Prefs.getPreferences(context);
    boolean callerScheduleEnabled = prefs.getBoolean("chkCallerSchedule", false);
    if (callerScheduleEnabled) {
      long presentTime = System.currentTimeMillis();
      SharedPreferences preferences = getPreferences(context);
      // -1 marks a time that was never set; if any of the four is missing the window is inactive.
      int start_hour = preferences.getInt("start_hour", -1);
      int start_min = preferences.getInt("start_min", -1);
      int end_hour = preferences.getInt("end_hour", -1);
      int end_min = preferences.getInt("end_min", -1);
      if (start_hour != -1 && end_hour != -1 && start_min != -1 && end_min != -1) {
        Calendar start_time_cal = Calendar.getInstance();
        // Only hour and minute are replaced; date, seconds and milliseconds stay those of the
        // current moment.
        start_time_cal.set(Calendar.HOUR_OF_DAY, start_hour);
        start_time_cal.set(Calendar.MINUTE, start_min);

        Calendar end_time_cal = Calendar.getInstance();
        end_time_cal.set(Calendar.HOUR_OF_DAY, end_hour);
        end_time_cal.set(Calendar.MINUTE, end_min);
        // the schedule spans midnight
        if (start_hour > end_hour || (start_hour == end_hour && end_min <= start_min)) {
          // Overnight window 22:00-06:00: at 03:00 today's 06:00 is still ahead, so now is inside;
          // at 12:00 or 23:00 the end moves to tomorrow and the check below decides. Equal hours
          // with the end minute not after the start minute, such as 08:30-08:10, count as
          // overnight too.
          if (end_time_cal.getTimeInMillis() > presentTime) {
            DebugLog.log("This is a scheduled Time ");
            return true;
          } else end_time_cal.add(Calendar.DATE, 1);
        }
        long start_time = start_time_cal.getTimeInMillis();
        long end_time = end_time_cal.getTimeInMillis();
        // Both bounds are exclusive. For 22:00-06:00 at 23:00 the end is tomorrow, so 23:00 is
        // inside, while 12:00 is before 22:00 and outside; for 09:00-17:00, 12:00 is inside.
        if (presentTime > start_time && presentTime < end_time) {
          DebugLog.log("This is a scheduled Time ");
          return true;
        } else return false;
      } else return false;
    } else return false;
  }

  public static float getSpeed(Context context) {
    SharedPreferences preferences = getPreferences(context);
    // The speed is stored as a list position, not a number: 0 to 3 give 0.5, 0.75, 1.0 and 1.5, a
    // missing key means position 2 and 1.0, and any other position, negative included, gives 2.0.
    int speedPosition = preferences.getInt("speed", 2);
    float speed;
    switch (speedPosition) {
      case 0:
        speed = 0.5f;
        break;
      case 1:
        speed = 0.75f;
        break;
      case 2:
        speed = 1.0f;
        break;
      case 3:
        speed = 1.5f;
        break;
      default:
        speed = 2.0f;
        break;
    }
    return speed;
  }

  public static float getPitch(Context context) {
    //"0.5", "0.75", "1", "1.5"
    SharedPreferences preferences = getPreferences(context);
    // Same mapping as getSpeed, so any position outside 0 to 3 yields 2.0.
    int pitchPosition = preferences.getInt("pitch", 2);
    float pitch;
    switch (pitchPosition) {
      case 0:
        pitch = 0.5f;
        break;
      case 1:
        pitch = 0.75f;
        break;
      case 2:
        pitch = 1.0f;
        break;
      case 3:
        pitch = 1.5f;
        break;
      default:
        pitch = 2.0f;
        break;
    }
    return pitch;
  }

  public static void disableTalkerWidget(Context context) {
    try {
      // An explicit broadcast to TalkerWidget with the toggle extra set to false; any failure to
      // send is swallowed.
      Intent broadcastIntent = new Intent(context, TalkerWidget.class);
      broadcastIntent.setAction("action_talker");
      broadcastIntent.putExtra("toggle_talker_status", false);
      context.sendBroadcast(broadcastIntent);
    } catch (Exception ignored) {
    }
  }

  public static void showWarningDialog(Context context, String msg) {
    // Needs a Context that can host a window, such as an Activity; OK and back both just dismiss
    // the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle("warning!");
    builder.setMessage(msg);
    builder.setCancelable(true);
    builder.setPositiveButton("OK",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    builder.show();
  }
}
