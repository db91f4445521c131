package com.brivaza.android.sdk.bg.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Turns the licence result codes into the connected flag and observer notifications, as
 * Bg1StatusHandler does for the BG1. Codes 1 to 4 allow the data commands, 5 to 8 (refused, expired,
 * cancelled, error) do not, and 33 asks the user through a dialog. It runs on the main looper, since
 * a BG5Control is built on whatever thread connected it.
 */
final class ControlHandler extends Handler {
	final BG5Control control;

	ControlHandler(BG5Control control) {
		super(Looper.getMainLooper());
		this.control = control;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
		case 2:
		case 3:
		{
			SharedPreferences prefs = this.control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
			prefs.edit().putBoolean("IsIdentifed" + message.getData().getString("apiName"), true).commit();
			this.control.connected = true;
			this.control.bg5subject.notifyObserverUserStatus(message.what);
			break;
		}
		case 4:
			this.control.connected = true;
			this.control.bg5subject.notifyObserverUserStatus(4);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			this.control.connected = false;
			this.control.bg5subject.notifyObserverUserStatus(message.what);
			break;
		case 33:
		{
			Bundle bundle = message.getData();
			BG5Control.startRefreshThread(this.control, (Context) message.obj, bundle.getString("clientID"), bundle.getString("clientSecret"));
			break;
		}
		default:
			break;
		}
		super.handleMessage(message);
	}
}
