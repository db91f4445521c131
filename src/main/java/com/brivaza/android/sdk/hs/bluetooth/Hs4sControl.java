/*
 * Drives an HS4S scale: the constructor wraps the connection in an Hs4sHandler, connect hands it
 * the user number and token and starts account verification on a new thread, and measurement
 * requests are forwarded only once identified is true. Results reach the app as MSG_HS4S_USER_DATA
 * broadcasts whose integer extra is the result code; this class, VerifyThread and
 * CancelDialogListener share the userDataIntent field and the verifying flag. disconnect closes
 * the connection.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brivaza.android.sdk.auth.AuthService;

/** 
 * 蓝牙控制器主类
 * 
 */
public class Hs4sControl {
	public static String MSG_HS4S_MAC = "com.hs4s.mac";
	public static String MSG_HS4S_CONNECTED = "com.hs4s.connected";
	
	public static String MSG_HS4S_DISCONNECT = "com.hs4s.disconnect";
	
	/**
	 *  用户数据过来
	 */
	public static String MSG_HS4S_USER_DATA = "com.hs4s.user.data";
	/**
	 *  用户数据过来
	 */
	public static String MSG_HS4S_USER_DATA_EXTRA = "com.hs4s.user.data.extra";
	/**
	 *  实时数据过来
	 */
	public static String MSG_HS4S_REALTIME_DATA = "com.hs4s.realtime.data";
	/**
	 *  实时数据过来
	 */
	public static String MSG_HS4S_REALTIME_DATA_EXTRA = "com.hs4s.realtime.data.extra";
	/**
	 *  结果数据过来
	 */
	public static String MSG_HS4S_RESULT_DATA = "com.hs4s.result.data";
	/**
	 *  结果数据过来
	 */
	public static String MSG_HS4S_RESULT_DATA_EXTRA = "com.hs4s.result.data.extra";
	/**
	 *  离线数据包数据过来
	 */
	public static String MSG_HS4S_OFFLINE_DATA = "com.hs4s.offline.data";
	/**
	 *  离线数据包数据过来
	 */
	public static String MSG_HS4S_OFFLINE_DATA_EXTRA = "com.hs4s.offline.data.extra";
	protected Context appContext;
	protected Hs4sHandler controller;
	private Connection link;
	
	public Hs4sControl(Connection link,Context c,BluetoothDevice device) {
		appContext = c;
		this.link = link;
		// 创建基础信息类
		controller = new Hs4sHandler(link,c,device,this);
	}

	// 校验账号，按结果码广播认证结果
	void authorize(String account, String key) {
		// Needs the context and token stored by connect. Codes 1 to 3 save IsIdentifed plus the
		// API name as true in the noNetWorkTime preferences, set identified and broadcast the
		// code, with 2 also starting a TokenThread; 4 sets identified without saving; 5 to 8 only
		// broadcast; 33 opens a dialog thread instead; any other code does nothing.
		verifying = true;
		String[] apiNames = {"OpenApiWeight"};
		String token = this.token;
		switch (new AuthService().authorize(context, apiNames, account, key, token)) {
		case 1: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			identified = true;
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 1);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 2: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			identified = true;
			new TokenThread(this, context, token).start();
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 2);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 3: {
			SharedPreferences.Editor editor = context.getSharedPreferences("noNetWorkTime", 0).edit();
			editor.putBoolean("IsIdentifed" + apiNames[0], true);
			editor.commit();
			identified = true;
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 3);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 4: {
			identified = true;
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 4);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 5: {
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 5);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 6: {
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 6);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 7: {
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 7);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 8: {
			userDataIntent = new Intent(MSG_HS4S_USER_DATA);
			userDataIntent.putExtra(MSG_HS4S_USER_DATA_EXTRA, 8);
			appContext.sendBroadcast(userDataIntent);
			break;
		}
		case 33: {
			// Code 33 defers to a dialog thread with the same credentials; cancelling that dialog
			// later broadcasts 7.
			new VerifyDialogThread(this, context, account, key).start();
			break;
		}
		default:
			break;
		}
	}


	/**
	 * verifying is set by authorize and cleared by dialog cancel or VerifyThread; identified gates
	 * startMeasure and getOfflineData.
	 */
	boolean verifying = false;
	boolean identified = false;

	Context context;
	String token;

	/**
	 * Passes pno and the fixed 10000 to setUserNo and the token as user id, then returns while
	 * verification runs, so measure calls made before it finishes are ignored.
	 */
	public void connect(Context context, String token, String account, String key, int pno) {
		this.context = context;
		this.token = token;

		controller.setUserNo(pno, 10000);
		controller.setUserId(this.token);
		
		verify(account, key);
	}

	// 断开连接时
	public void disconnect() {
		link.close();
	}

	// 实时，历史模式监听
	Intent userDataIntent;
	
	/**
	 * Mode 2 here and 1 in startMeasure; both do nothing until identified is true.
	 */
	public void getOfflineData() {
		if(identified)
			controller.setMeasureMode(2);
	}
	
	public void startMeasure() {
		if(identified)
			controller.setMeasureMode(1);
	}
	
	// 认证异步任务
	public void verify(final String account, final String key) {
		
		// Each call starts a separate thread, so verify returns without waiting for the result.
		Thread t = new Thread(new VerifyRunnable(this,account,key));
		t.start();
		
	
	}
}
