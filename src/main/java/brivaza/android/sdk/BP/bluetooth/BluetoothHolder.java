/*
 * Owns one Bluetooth socket. write sends raw frames, while run, on its own thread, reads the
 * stream and routes each read to dataSubject, responseSubject or both, chosen by byte 5. The
 * constructor opens the streams and throws if it cannot, and start must be called before any reply
 * reaches observers. When the stream fails, the thread closes the socket, drops the device from
 * BPCommManager.mapBPDeviceConnected, and calls msgErr on each response observer.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import brivaza.android.sdk.BP.observer.bluetooth.BluetoothMsgListener;
import brivaza.android.sdk.BP.observer.bluetooth.DataSubject;
import brivaza.android.sdk.BP.observer.bluetooth.ResponseSubject;

/**
 * <p>
 * Description: 连接封装类通信指令
 * </p>
 */
public final class BluetoothHolder extends Thread
{
	/*-定义被观察者===========================================================================================*/
	public ResponseSubject responseSubject;
	public DataSubject dataSubject;

	/*=======================================================================================================*/

	private BluetoothDevice device = null;
	public BluetoothSocket socket = null;

	/**
	 * 接收数据输入流
	 */
	private InputStream inputStream = null;
	/**
	 * 发送数据输出流
	 */
	private OutputStream outputStream = null;
	/**
	 * 是否继续读取
	 */
	private boolean isRun = true;
	private int length;
	/**
	 * One read fills at most 256 bytes and is treated as a whole frame, so a frame split across
	 * two reads is handled as two separate pieces.
	 */
	private byte[] buffer = new byte[256];
	/**
	 * 命令
	 */
	private byte command;

	/**
	 * BluetoothHolder构造方法
	 * @param device 蓝牙设备
	 * @param socket 蓝牙连接
	 */
	public BluetoothHolder(BluetoothDevice device, BluetoothSocket socket) throws IOException
	{
		this.device = device;
		this.socket = socket;
		inputStream = socket.getInputStream();
		outputStream = socket.getOutputStream();
		
		responseSubject=new ResponseSubject();
		dataSubject=new DataSubject();
	}

	// 取响应数据, 长度不符时返回null
	private static byte[] extractFrame(byte buffer[], int length)
	{
		// Returns null unless the read has at least 6 bytes and byte 1 equals its length minus 3.
		// Byte 1 is signed, so a declared length of 0x80 or more never matches.
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
		{
			data[i] = buffer[i];
		}

		if (data != null)
		{
			if (data.length < 6)
			{
				data = null;
			}
			// frame length
			if (data != null && (data.length != data[1] + 3))
			{
				data = null;
			}
		}
		return data;
	}

	// 关闭连接
	public final void closeSocket()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			//do nothing
		}
	}

	// 写
	public final void write(byte[] buffer)
	{
		try
		{
			// IOExceptions are printed and swallowed, so a failed write shows up only as a missing
			// reply.
			outputStream.write(buffer, 0, buffer.length);
			outputStream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void run()
	{
		while (this.isRun)
		{
			try
			{
				length = inputStream.read(buffer);
				if (length < 0)
				{
					throw new IOException("stream closed");
				}
				// Reads shorter than 6 bytes lack the command byte at index 5 and are dropped.
				if (length < 6)
				{
					continue;
				}
				command = buffer[5];
				// 按命令分发给观察者
				if (command == (byte) 0xfb || command == (byte) 0xfd || command == (byte) 0x21 || command == (byte) 0x20
						|| command == (byte) 0x24 || command == (byte) 0x40 || command == (byte) 0x41)
				{
					dataSubject.notifyObservers(extractFrame(buffer, length));
				}
				else if (command == (byte) 0x30 || command == (byte) 0x3a)
				{
					// Commands 0x30 and 0x3a reach both subjects, with a separate copy of the
					// frame for each.
					responseSubject.notifyObservers(extractFrame(buffer, length));
					dataSubject.notifyObservers(extractFrame(buffer, length));
				}
				else if (command == (byte) 0x32 || command == (byte) 0x3e || command == (byte) 0x3c || command == (byte) 0x3d
						|| command == (byte) 0x36 || command == (byte) 0x38)
				{
					responseSubject.notifyObservers(extractFrame(buffer, length));
				}
				else
				{
					dataSubject.notifyObservers(extractFrame(buffer, length));
				}
			}
			catch (IOException e)
			{
				// Clearing isRun ends the loop after this pass; msgErr goes only to
				// responseSubject observers.
				this.isRun = false;
				closeSocket();
				BPCommManager.mapBPDeviceConnected.remove(device);
				Enumeration listMsgService = this.responseSubject.getObservers();
				while (listMsgService.hasMoreElements())
				{
					BluetoothMsgListener objListener = (BluetoothMsgListener) listMsgService.nextElement();
					objListener.msgErr();
				}
			}
		}
	}
}
