/*
 * Owns one TextToSpeech engine and relays its asynchronous start-up result to an InitCallback. A
 * start method records the callback, shuts down any earlier engine and builds a new one with this
 * object as the init listener; onInit then calls onEngineReady or onEngineFailed. getEngine throws
 * NotStartedException until a start method has run, but the flag is set as soon as the engine is
 * built, before onInit reports. Helpers list usable locales and offer to install voice data.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.pa.caller.R;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TtsManager implements TextToSpeech.OnInitListener {
  private TextToSpeech engine;
  private InitCallback listener;
  private boolean initialized = false;

  private void openInstallPage(Activity activity) {
    // If no activity handles the install action, startActivity throws and a toast is shown
    // instead.
    try {
      Intent installIntent = new Intent();
      installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
      activity.startActivity(installIntent);
    } catch (Exception e) {
      Toast.makeText(activity, "This feature is not available in your phone", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Keys are display names, so the TreeMap returns locales sorted by name; only
   * LANG_COUNTRY_AVAILABLE qualifies, and before any start the null engine throws, is caught, and
   * the map comes back empty.
   */
  public Map<String, Locale> availableLocales() {
    Map<String, Locale> localeMap = new TreeMap<>();
    for (Locale l : Locale.getAvailableLocales()) {
      int avail;
      try {
        // This locale is treated as unsupported without asking the engine.
        if ("en_US_POSIX".equals(l.toString())) {
          avail = TextToSpeech.LANG_NOT_SUPPORTED;
        } else {
          avail = engine.isLanguageAvailable(l);
        }
      } catch (Throwable t) {
        DebugLog.log("isLanguageAvailable crashed");
        avail = TextToSpeech.LANG_NOT_SUPPORTED;
      }
      if (avail == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
        localeMap.put(l.getDisplayName(), l);
        DebugLog.log(l.getDisplayCountry() + " " + l.getDisplayLanguage() + " " + l.getDisplayName());
      }
    }
    return localeMap;
  }

  public void showInstallDialog(final Activity activity) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
    alertDialog.setTitle("Warning!");
    alertDialog.setMessage(R.string.install_tts);
    alertDialog.setPositiveButton("Install", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        openInstallPage(activity);
      }
    });
    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    alertDialog.show();
  }

  public void startEngine(Context context, InitCallback initCallback) {
    // The callback is replaced before the old engine shuts down, so only the newest caller hears
    // the next init result.
    listener = initCallback;
    if (engine != null) {
      engine.shutdown();
    }
    engine = new TextToSpeech(context, this);
    initialized = true;
  }

  public void startEngineWithPackage(Context context, String enginePkg, InitCallback initCallback) {
    listener = initCallback;
    if (engine != null) {
      engine.shutdown();
    }
    engine = new TextToSpeech(context, this, enginePkg);
    initialized = true;
  }

  public TextToSpeech getEngine() throws NotStartedException {
    if (!initialized) {
      throw new NotStartedException();
    }
    return engine;
  }

  public void shutdown() {
    if (engine != null) {
      engine.shutdown();
    }
  }

  @Override
  public void onInit(int status) {
    // Any status other than SUCCESS is reported as a failure.
    if (status == TextToSpeech.SUCCESS) {
      listener.onEngineReady(engine);
    } else {
      listener.onEngineFailed();
    }
  }

  public static interface InitCallback {
    void onEngineReady(TextToSpeech engine);

    void onEngineFailed();
  }

  public class NotStartedException extends Exception {
    @Override
    public String getMessage() {
      return "startTTSEngine not called.";
    }
  }
}
