package com.pa.caller.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ads.TtsManager;

/**
 * Started from the speech queue's notification with "custom_action" = "stop_current_tts": stops
 * the reading in progress.
 */
public class TTSIntentService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "stop_current_tts".equals(intent.getStringExtra("custom_action"))) {
			TtsManager.getInstance(getApplicationContext(), null).interrupt();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
