package com.pa.caller.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import app.util.NotificationHelper;
import app.util.VoicePrefs;

import com.pa.caller.R;
import com.pa.caller.utils.Constants;
import com.pa.caller.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Started service that speaks a caller name, and for SMS alerts also the message body, through
 * text-to-speech. It stops itself when the last queued body finishes, or when it is started again
 * with the STOP_TTS extra.
 */
public class NameTalkService extends Service {

	private static int NOTIF_ID = 23;
		
	private TextToSpeech tts;
	private Stack<Message> smsStack = new Stack<Message>();
	// Engines replaced by a later message; they finish their speech and are shut down in onDestroy.
	private Stack<TextToSpeech> olderEngines = new Stack<TextToSpeech>();
	private boolean isSMSAlert = false;
	
	private final IBinder tBinder = new TalkBinder();
	public class TalkBinder extends Binder {
		public void stopTalking() {
			if(tts!=null) {
				if(tts.isSpeaking()) 
					tts.stop();
				tts.shutdown();
			}
		}
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return tBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		String callerName = intent.getStringExtra("callername");
		String smsBody = intent.getStringExtra("smscontent");
		// This flag is overwritten on every start but the stop start, which ends the current
		// reading. onDestroy reads it to decide whether to restore volumes and how to undo
		// Bluetooth routing.
		if(!intent.getBooleanExtra(Constants.STOP_TTS, false))
			isSMSAlert = intent.getBooleanExtra("issmsalert", false);

		// The current volume is saved before it is changed, so that restoreVolumeLevels in
		// onDestroy can put it back. That restore only runs for SMS alerts.
		if(isSMSAlert) {										
			if(Utils.isSilentModeOptionEnabled(getApplicationContext())) {
				Utils.saveVolume(getApplicationContext());
				Utils.setAlertVolume(getApplicationContext());
			}
			// check if the ringtone should be played at custom volume
			if(Utils.isCustomVolumeSet(getApplicationContext())) {
				Utils.saveVolume(getApplicationContext());
				Utils.setCustomVolume(getApplicationContext());
			}
		}
		
		// This start comes from the notification's PendingIntent. It ends speech and the service
		// without queuing anything.
		if(intent.getBooleanExtra(Constants.STOP_TTS, false)) {
			if(tts!=null)
				tts.stop();
			stopSelf();
		} else if(callerName!=null && callerName.trim().length()>0) {
			Message msg = new Message();
			msg.notif_id = NOTIF_ID;
			msg.senderName = callerName;
			msg.smsBody = smsBody;
			smsStack.push(msg);
			speakCallerName(getApplicationContext(), msg);
		}
		if(Utils.isBluetoothEnabled(this))
			Utils.routeToBluetooth(this, true, isSMSAlert);
		return START_NOT_STICKY;
	}
	
	private class Message {
		int notif_id;
		String smsBody;
		String senderName;
	}
	
	/**
	 * Every call builds a new TextToSpeech engine and replaces the field; the replaced one is kept
	 * for onDestroy. Language, pitch and rate are only applied after onInit reports SUCCESS.
	 */
	private void speakCallerName(final Context context, final Message msg) {	
		if(tts != null)
			olderEngines.push(tts);
		this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					Locale locSel = VoicePrefs.getLanguage(context);
					int langAvail = tts.isLanguageAvailable(locSel);
					if(langAvail == TextToSpeech.LANG_NOT_SUPPORTED || langAvail == TextToSpeech.LANG_MISSING_DATA) {
						tts.setLanguage(Locale.ENGLISH); // set to English as default
					} else {
						tts.setLanguage(locSel);
					}
					tts.setPitch(Utils.getPitchValue(context)); 
					tts.setSpeechRate(Utils.getSpeedValue(context)); 
					
					HashMap<String, String> ttsMap = new HashMap<String, String>(); // Create a map for TTS options
																						
					// A wired headset, or Bluetooth on an SMS alert, uses the voice call stream.
					// Silent mode, a custom volume or a lowered ringtone uses the music stream.
					// Anything else uses the ring stream.
					if(Utils.isWiredHeadsetPlugged(context) ||
						(Utils.isBluetoothEnabled(context) && isSMSAlert)) {
						// set the Text-To-Speech stream type to STREAM_VOICE_CALL
						ttsMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL)); 
					} else if((Utils.isSilentModeOptionEnabled(context) && Utils.isInSilentMode(context)) 
								|| Utils.isCustomVolumeSet(context) 
								|| Utils.isSetToLowerRingtone(context)) {
						// set the Text-To-Speech stream type to STREAM_MUSIC
						ttsMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC)); 
						if(Utils.isSetToLowerRingtone(context))
							Utils.lowerRingtoneVolume(context);
					} else {
						// set the Text-To-Speech stream type to STREAM_RING
						ttsMap.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
					}
					
						// The name is queued before the utterance ID is added to the map. So only
						// the body utterance reports completion to the listener below.
						tts.speak(msg.senderName, TextToSpeech.QUEUE_ADD, ttsMap);
						// raise the ring volume if a muted or volume lowered ring volume was set
						Thread t = new Thread(){
							public void run(){
								try {									
									sleep(1000); // wait for a second before raising the volume
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Utils.raiseRingtoneVolume(context);
							}
						};
						// Only when the lower ringtone option is set is the ring volume raised
						// again, one second after speech is queued.
						if(Utils.isSetToLowerRingtone(context)) {
							t.start();
						}

						ttsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "com.pa.caller");
						if(msg.smsBody!=null && msg.smsBody.trim().length()>0) {
							 tts.speak(msg.smsBody, TextToSpeech.QUEUE_ADD, ttsMap);
							 // Show the notification to the user
							 showNotification(context, msg.notif_id);
						}
						
						// add a listener to the TTS
						tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
							public void onUtteranceCompleted(String utteranceId) {
								// Each completed body pops one message. Once the stack is empty,
								// the notification is cancelled and the service stops. After onDestroy
								// the stack is gone and a late completion is ignored.
								if(smsStack == null)
									return;
								Message lastSMS = smsStack.pop();
								if(smsStack.isEmpty()) {
									NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
									nm.cancel(lastSMS.notif_id);
									stopSelf();
								}
							}
						});
				}
			}
		});

	}
	
	/**
	 * Tapping the notification restarts this service with STOP_TTS. Request code 1 with
	 * FLAG_UPDATE_CURRENT makes repeated notifications share one PendingIntent.
	 */
	protected void showNotification(Context context, int notifID){
		NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	    
		Intent intent = new Intent(this, NameTalkService.class);
		intent.putExtra(Constants.STOP_TTS, true);
		PendingIntent pIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification smsNotification = NotificationHelper.buildNotification(context, notifID,
	    		"Caller Name Talker", "Click to stop reading SMS", pIntent);
	    smsNotification.tickerText = "Caller Talker SMS Reader";
	    smsNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	    nm.notify(notifID, smsNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(Utils.isBluetoothEnabled(this))
			Utils.routeToBluetooth(this, false, isSMSAlert);
		// Don't forget to shutdown tts when we're done
		if(tts != null){
			tts.stop();
			tts.shutdown();
		}
		for(TextToSpeech engine: olderEngines)
			engine.shutdown();
		
		// Cancels notifications for messages not yet popped. Every message carries NOTIF_ID, so
		// they all share one notification.
		if(smsStack!=null && !smsStack.isEmpty()) {
			for(Message msg: smsStack){
				NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(msg.notif_id);
			}
		}
		if(isSMSAlert)
			Utils.restoreVolumeLevels(getApplicationContext());
		smsStack = null;
	}
}
