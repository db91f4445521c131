package com.brivaza.android.sdk.bg.bluetooth;

import java.util.TimerTask;

/**
 * Keeps the link alive every 5 s until setParams stops the timer.
 */
final class PollTask extends TimerTask {
	final BG5Control control;

	PollTask(BG5Control control) {
		this.control = control;
	}

	@Override
	public void run() {
		this.control.linkHold();
	}
}
