package com.brivaza.android.sdk.bg.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A plugged headset may be a BG1: the music stream goes to full volume for its tones, and back to
 * the saved volume when it is unplugged.
 */
final class BgCommReceiver extends BroadcastReceiver {
	final BG_CommManager manager;

	BgCommReceiver(BG_CommManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
			if (intent.getIntExtra("state", 0) == 1) {
				this.manager.audioManager.setStreamVolume(3, this.manager.audioManager.getStreamMaxVolume(3), 0);
				BG_CommManager.isStarted = true;
			} else if (BG_CommManager.isStarted) {
				this.manager.audioManager.setStreamVolume(3, BG_CommManager.originalVolume, 0);
				BG_CommManager.isStarted = false;
			}
		}
	}
}
