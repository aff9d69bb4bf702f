/*
 * A settings screen where the user picks a text-to-speech engine and language, sets pitch and
 * speed, and plays a test phrase. When the view is created it starts a TtsManager with the saved
 * engine package, or with the default engine if none is saved. The init callback then fills the
 * engine and language spinners from the running engine. Each choice is written to shared
 * preferences at once: engine and language through VoicePrefs, and pitch and speed under the raw
 * "pitch" and "speed" keys. Picking a different engine restarts the manager, which runs the
 * callback again and reloads the languages.
 */
package app.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pa.caller.R;

import app.util.AnalyticsTracker;
import app.util.Prefs;
import app.util.TtsManager;
import app.util.VoicePrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class VoiceSettingsFragment extends Fragment {

	private TtsManager tts;
	private String engineName;
	private List<EngineInfo> engines;
	/**
	 * Gates loadLanguages and speakText. It is set only in onEngineReady and never cleared, so
	 * after the first ready callback it stays true, even while a newly chosen engine is starting.
	 */
	private boolean ttsReady = false;
	private Spinner engineSpinner, languageSpinner;
	private List<String> languageNames;
	/**
	 * Maps language display names to locales and is replaced by each loadLanguages call. The
	 * language spinner shows this map's keys, so spinnerListener's lookup from position to name to
	 * locale relies on both coming from the same call.
	 */
	private Map<String, Locale> localeMap;
	private SeekBar pitchBar, speedBar;
	private EditText testText;
	private SharedPreferences prefs;
	private ProgressDialog progressDialog;

	/**
	 * Runs each time an engine finishes starting, including after an engine switch. If no engines
	 * are installed, it asks the manager to show its install dialog and leaves the engine spinner
	 * without an adapter. The language list is reloaded in both cases.
	 */
	private TtsManager.InitCallback ttsListener = new TtsManager.InitCallback() {

		@Override
		public void onEngineReady(TextToSpeech tts) {
			ttsReady = true;
			engines = tts.getEngines();
			if (engines == null || engines.size() == 0) {
				VoiceSettingsFragment.this.tts.showInstallDialog(getActivity());
			} else {
				engineSpinner.setAdapter(createEngineAdapter(engines));
				engineSpinner.setSelection(findSelectedEngineIndex());
				// If the selected entry's name equals engineName, a selection callback for it does
				// nothing, because spinnerListener restarts only on a different name.
				engineSpinner.setOnItemSelectedListener(spinnerListener);
			}

			languageNames = new ArrayList<String>(loadLanguages());
			languageSpinner.setAdapter(createLanguageAdapter(languageNames));
			if (languageNames != null && languageNames.size() > 0) {
				// "lang_sel" is the key VoicePrefs.saveLanguage fills with the locale's display
				// name, so the stored text is matched against the spinner's names by equality.
				String selLang = prefs.getString("lang_sel", "English (United States)");
				languageSpinner.setSelection(languageNames.indexOf(selLang));
			}
			languageSpinner.setOnItemSelectedListener(spinnerListener);
		}

		@Override
		public void onEngineFailed() {
		}
	};

	private BaseAdapter createEngineAdapter(List<EngineInfo> engines) {
		EngineAdapter adapter = new EngineAdapter(getActivity(), engines);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private ArrayAdapter<String> createLanguageAdapter(List<String> languageNames) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, languageNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Both bars share this listener and are told apart by identity. Every progress change is
	 * committed straight away.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (seekBar == pitchBar)
				prefs.edit().putInt("pitch", progress).commit();
			else if (seekBar == speedBar)
				prefs.edit().putInt("speed", progress).commit();
		}
	};

	private AdapterView.OnItemSelectedListener speedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Stores the spinner position itself as the speed value, under the same key the speed
			// bar uses.
			prefs.edit().putInt("speed", position).commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private AdapterView.OnItemSelectedListener pitchListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// Stores the spinner position itself as the pitch value, under the same key the pitch
			// bar uses.
			prefs.edit().putInt("pitch", position).commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	/**
	 * Shared by both spinners. For the language spinner, the position indexes languageNames and
	 * the name is looked up in localeMap; the analytics event carries the engine name as its
	 * action and the position as its value. For the engine spinner, reselecting the current engine
	 * does nothing, while a different name restarts the manager with that package and saves it.
	 */
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
			if (spinner == languageSpinner) {
				String langName = languageNames.get(position);
				VoicePrefs.saveLanguage(getActivity(), localeMap.get(langName));
				AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER).sendEvent("Lang Settings", VoicePrefs.getTtsEngineName(getActivity()), languageNames.get(position), (long) position);
			} else if (spinner == engineSpinner) {
				String engine = engines.get(position).name;
				if (!engine.equals(engineName)) {
					engineName = engine;
					tts.startEngineWithPackage(getActivity(), engineName, ttsListener);
					VoicePrefs.saveTtsEngineName(getActivity(), engineName);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Before the first ready callback, it returns an empty set and leaves localeMap unchanged.
	 * Afterwards it replaces localeMap and returns the map's key set, which the caller copies into
	 * a list.
	 */
	private Set<String> loadLanguages() {
		if (!ttsReady) {
			return new HashSet<String>(0);
		}
		localeMap = tts.availableLocales();
		return localeMap.keySet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.language_settings, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Failures here are ignored, for example when the host is not an AppCompatActivity (cast
		// fails) or has no action bar (null).
		try {
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.tts_settings);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ex) {
		}

		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_tts_settings) {
			Intent intent = new Intent();
			// Opens the system text-to-speech settings screen through its intent action, in a new
			// task.
			intent.setAction("com.android.settings.TTS_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (item.getItemId() == android.R.id.home) {
			try {
				getFragmentManager().popBackStack();
			} catch (Exception ex) {
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_voice_settings, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A fresh manager for each view. The previous view's one is shut down here, the last one in
		// onDestroy.
		if (tts != null)
			tts.shutdown();
		tts = new TtsManager();
		// A null name means no engine has been saved yet, so the default engine is started
		// instead.
		engineName = VoicePrefs.getTtsEngineName(getActivity());

		if (engineName == null) {
			tts.startEngine(getActivity(), ttsListener);
		} else {
			tts.startEngineWithPackage(getActivity(), engineName, ttsListener);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		engineSpinner = (Spinner) view.findViewById(R.id.spinnerEngines);
		languageSpinner = (Spinner) view.findViewById(R.id.spinnerLanguage);
		pitchBar = (SeekBar) view.findViewById(R.id.seekbarPitch);
		// The value defaults to 2. The listener is attached after setProgress, so restoring the
		// saved value does not write it back.
		pitchBar.setProgress(prefs.getInt("pitch", 2));
		pitchBar.setOnSeekBarChangeListener(seekBarListener);
		speedBar = (SeekBar) view.findViewById(R.id.seekbarSpeed);
		speedBar.setProgress(prefs.getInt("speed", 2));
		speedBar.setOnSeekBarChangeListener(seekBarListener);
		testText = (EditText) view.findViewById(R.id.editTestVoice);
		view.findViewById(R.id.btnTest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String testStr = testText.getText().toString();
				// Whitespace-only input counts as empty and shows a warning instead of being
				// spoken.
				if (testStr == null || testStr.trim().length() <= 0) {
					Prefs.showWarningDialog(getActivity(), getString(R.string.enter_message));
					return;
				}
				speakText(testStr);

			}
		});

		AnalyticsTracker.getTracker(getActivity(), AnalyticsTracker.TrackerId.APP_TRACKER).sendScreenView("Voice Settings");

	}

	/**
	 * Does nothing until an engine has been ready at least once. Pitch and rate come from the
	 * Prefs helpers, not from the raw keys. The progress dialog closes as soon as speak() has
	 * queued the text, not when the speech ends.
	 */
	private void speakText(String text) {
		if (!ttsReady) {
			return;
		}

		progressDialog = ProgressDialog.show(getActivity(), null, null, true);
		TextToSpeech engine = null;
		try {
			engine = tts.getEngine();
		} catch (TtsManager.NotStartedException e) {
			e.printStackTrace();
		}

		if (engine == null) {
			progressDialog.dismiss();
			return;
		}

		engine.setLanguage(Locale.getDefault());
		engine.setPitch(Prefs.getPitch(getActivity()));
		engine.setSpeechRate(Prefs.getSpeed(getActivity()));
		// This saved locale replaces the default-locale setting made just above. VoicePrefs falls
		// back to "En"/"US" when nothing is saved.
		engine.setLanguage(VoicePrefs.getLanguage(getActivity()));
		HashMap<String, String> ttsParams = new HashMap<String, String>();
		// Speech goes to the ring stream, so the test plays at ringer volume.
		ttsParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
		// QUEUE_ADD appends to the queue, so repeated taps play one after another.
		engine.speak(text, TextToSpeech.QUEUE_ADD, ttsParams);
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the index of the last engine whose package name equals engineName. It returns 0 when
	 * nothing matches, when there are no engines, or when engineName is null, since equals(null)
	 * is false.
	 */
	private int findSelectedEngineIndex() {
		int selectedIndex = 0;
		if (engines != null) {
			for (int i = 0; i < engines.size(); i++) {
				if (engines.get(i).name.equals(engineName)) {
					selectedIndex = i;
				}
			}
		}
		return selectedIndex;
	}

	/**
	 * The list is passed to no superclass constructor; the getCount and getItem overrides are what
	 * expose it. Rows show each engine's label, while spinnerListener reads the name at the same
	 * position from the fragment's own list.
	 */
	private class EngineAdapter extends ArrayAdapter<EngineInfo> {
		private List<EngineInfo> engines;
		private LayoutInflater inflater;

		public EngineAdapter(Context context, List<EngineInfo> engines) {
			super(context, R.layout.simple_spinner_item);
			this.engines = engines;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			return engines == null ? 0 : engines.size();
		}

		@Override
		public EngineInfo getItem(int position) {
			return engines == null ? null : engines.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; spinnerListener goes by position, not id.
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_spinner_item, viewGroup, false);
			}
			((TextView) convertView).setText(engines.get(pos).label);
			return convertView;
		}

		@Override
		public View getDropDownView(int pos, View convertView, ViewGroup viewGroup) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, viewGroup, false);
			}
			((TextView) convertView).setText(engines.get(pos).label);
			return convertView;
		}
	}

	/**
	 * Shuts down the last manager. Setting it to null lets a later onViewCreated skip the
	 * shutdown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}
}
