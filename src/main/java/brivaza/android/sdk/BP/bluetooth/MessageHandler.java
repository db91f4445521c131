/*
 * Turns numeric status codes posted for a BPControl into observer notifications and follow-up
 * device actions. handleMessage reads control.isabiDevice on every message to pick the ABI branch
 * or the plain branch. Both branches handle the same codes with the same device command. They
 * differ only in which subject they notify and in a saved preference that ABI codes 1 and 3 write.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 通信处理
 * 
 * Description:
 */
final class MessageHandler extends Handler
{
	
	private BPControl control;
	
	/**
	 * MessageHandler
	 * @param control control
	 */
	MessageHandler(BPControl control)
	{
		// The no-argument Handler constructor binds to the Looper of the thread that builds it, so
		// that thread must have a Looper, and handleMessage runs on it.
		super();
		this.control = control;
	}
	
	/**
	 * Codes go to controlSubjectAbi for ABI devices and to controlSubject otherwise. Codes 1 to 4
	 * also send the same device command after notifying, codes 5 to 8 only notify, and 33
	 * starts the authorization dialog thread.
	 */
	@Override
	public final void handleMessage(Message msg)
	{
		if (control.isabiDevice)
		{
			switch (msg.what)
			{
			case 1:
			{
				// On ABI devices, codes 1 and 3 store IsIdentifed = true in the noNetWorkTime
				// preferences with a synchronous commit before observers are told; the plain
				// branch writes nothing.
				SharedPreferences sharedAndroidAddress = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorNetWorkTime = sharedAndroidAddress.edit();
				editorNetWorkTime.putBoolean("IsIdentifed", true);
				editorNetWorkTime.commit();
				control.controlSubjectAbi.notifyObserverUserStatus(1);
				// Each branch repeats these startMeasure arguments in its own copy, so changing
				// them here affects only ABI devices.
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			}
			case 2:
				control.controlSubjectAbi.notifyObserverUserStatus(2);
				// Code 2 also starts the session refresh before the device command is sent.
				BPControl.startNotifyThread(control, control.clientId);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			case 3:
			{
				SharedPreferences sharedAndroidAddress = control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorNetWorkTime = sharedAndroidAddress.edit();
				editorNetWorkTime.putBoolean("IsIdentifed", true);
				editorNetWorkTime.commit();
				control.controlSubjectAbi.notifyObserverUserStatus(3);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			}
			case 4:
				control.controlSubjectAbi.notifyObserverUserStatus(4);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			case 5:
				control.controlSubjectAbi.notifyObserverUserStatus(5);
				break;
			case 6:
				control.controlSubjectAbi.notifyObserverUserStatus(6);
				break;
			case 7:
				control.controlSubjectAbi.notifyObserverUserStatus(7);
				break;
			case 8:
				control.controlSubjectAbi.notifyObserverUserStatus(8);
				break;
			case 33:
			{
				// Code 33 expects clientID and clientSecret in the message bundle and a Context in
				// msg.obj; any other obj type throws ClassCastException.
				Bundle bu = msg.getData();
				String clientId = bu.getString("clientID");
				String clientSerect = bu.getString("clientSecret");
				BPControl.startClientThread(control, (Context) msg.obj, clientId, clientSerect);
				break;
			}
			default:
				break;
			}
		}
		else
		{
			switch (msg.what)
			{
			case 1:
			{
				control.controlSubject.notifyObserverUserStatus(1);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			}
			case 2:
				control.controlSubject.notifyObserverUserStatus(2);
				BPControl.startNotifyThread(control, control.clientId);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			case 3:
				control.controlSubject.notifyObserverUserStatus(3);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			case 4:
				control.controlSubject.notifyObserverUserStatus(4);
				BPControl.startMeasure(control, (byte) 0x00, false, (byte) 0x4b, (byte) 0x02, (byte) 0x09, (byte) 0x01, (byte) 0x0b, (byte) 0x4f);
				break;
			case 5:
				control.controlSubject.notifyObserverUserStatus(5);
				break;
			case 6:
				control.controlSubject.notifyObserverUserStatus(6);
				break;
			case 7:
				control.controlSubject.notifyObserverUserStatus(7);
				break;
			case 8:
				control.controlSubject.notifyObserverUserStatus(8);
				break;
			case 33:
			{
				Bundle bu = msg.getData();
				String clientId = bu.getString("clientID");
				String clientSerect = bu.getString("clientSecret");
				BPControl.startClientThread(control, (Context) msg.obj, clientId, clientSerect);
				break;
			}
			default:
				break;
			}
		}
		// This runs after every code, handled or not; the base Handler's handleMessage does
		// nothing.
		super.handleMessage(msg);
	}
}
