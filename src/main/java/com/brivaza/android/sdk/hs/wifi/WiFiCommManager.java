/*
 * Watches network-state broadcasts once init has registered the receiver: a connected WiFi opens a
 * fresh UDP socket, and any other state stops the timer and closes the socket. A timer polls the
 * socket about once a second. Each sender address not yet in scales is added and announced, and
 * closing the socket announces every recorded address as gone and empties the set. init must come
 * first, since context and msgSubject stay null until it runs.
 */
package com.brivaza.android.sdk.hs.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.brivaza.android.sdk.hs.observer_comm.HsMsgSubject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton for the scales on the phone's WiFi. While WiFi is up it keeps a UDP socket open and a
 * timer listening on it; each new sender is reported through msgSubject as a connected "HS5",
 * and reported disconnected when the socket is closed.
 */
public class WiFiCommManager {
	private static WiFiCommManager instance = null;
	private Context context;
	public HsMsgSubject msgSubject;
	private DatagramSocket udpSocket;
	private Timer wifi_timer;
	private Set<String> scales = new HashSet<String>();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null && info.isConnected()) {
				restartUdp();
			} else {
				cancelWifi_timer();
				closeUdpSoket();
			}
		}
	};

	private WiFiCommManager() {
	}

	public static WiFiCommManager getInstance() {
		if (null == instance) {
			instance = new WiFiCommManager();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		msgSubject = new HsMsgSubject();
		this.context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	public void unReceiver() {
		context.unregisterReceiver(receiver);
		cancelWifi_timer();
		closeUdpSoket();
	}

	public synchronized void restartUdp() {
		cancelWifi_timer();
		closeUdpSoket();
		try {
			udpSocket = new DatagramSocket();
			udpSocket.setBroadcast(true);
			// With a 100 ms timeout, a tick that gets no datagram ends quickly on
			// SocketTimeoutException instead of blocking the timer thread.
			udpSocket.setSoTimeout(100);
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		// The task keeps this socket rather than reading the field, so once a restart or close
		// replaces udpSocket, an old tick fails on the closed socket and returns.
		final DatagramSocket socket = udpSocket;
		wifi_timer = new Timer();
		wifi_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DatagramPacket packet = new DatagramPacket(new byte[256], 256);
				try {
					socket.receive(packet);
				} catch (IOException e) {
					return;
				}
				String address = packet.getAddress().getHostAddress();
				synchronized (WiFiCommManager.this) {
					// add is false for an address already seen, so each sender is announced once
					// per socket.
					if (scales.add(address)) {
						msgSubject.notifyConnected(address, "HS5");
					}
				}
			}
		}, 0, 1000);
	}

	public synchronized void cancelWifi_timer() {
		if (wifi_timer != null) {
			wifi_timer.cancel();
			wifi_timer = null;
		}
	}

	public synchronized void closeUdpSoket() {
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
		for (String address : scales) {
			msgSubject.notifyDisconnected(address, "HS5");
		}
		scales.clear();
	}
}
