/*
 * Frames commands for a blood-pressure device and writes them through a BluetoothHolder, then
 * waits for the reply. The reply arrives on the holder's reader thread through onDataReceived.
 * sendCommand and sendStatusRequest share a static sequence counter, which each constructor resets
 * to 1. The static XXTEA and block helpers work on byte arrays only and never touch the
 * connection.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import brivaza.android.sdk.BP.observer.bluetooth.BluetoothDataListener;

/**
 * <p>
 * Description: 设备通信基础类
 * </p>
 */
public class BluetoothComm implements BluetoothDataListener
{
	
	private BluetoothHolder connection; // 连接
	
	private static int sequenceNumber; // 序号
	public boolean responseReady = false; // BP回复标志
	/**
	 * The reader thread writes this and sendCommand polls it; it is volatile so the polling thread
	 * sees each new frame.
	 */
	private volatile byte[] response; // BP回复数据
	
	/**
	 * <p>
	 * Description: BluetoothComm构造方法
	 * </p>
	 * @param connection 单个链接封装类
	 */
	public BluetoothComm(BluetoothHolder connection)
	{
		this.connection = connection;
		BluetoothComm.sequenceNumber = 1;
		// Registering as a data observer is what feeds onDataReceived; without it, sendCommand
		// could never see a reply.
		this.connection.dataSubject.observers.add(this);
	}
	
	/* ======================电子血压计SDK相关======================== */
	
	/**
	 * <p>
	 * Description: XXTEA模块
	 * </p>
	 * @param data 数据
	 * @param k 秘钥
	 * @return byte[] 加密字节
	 */
	public static byte[] xxteaTransform(byte[] data, byte k[])
	{
		// The input is copied into b and read as big-endian ints, so data itself stays unchanged.
		// Trailing bytes beyond a multiple of 4 are copied but never transformed.
		ByteBuffer datawrap = ByteBuffer.wrap(data);
		ByteBuffer keywrap = ByteBuffer.wrap(k);
		
		byte b[] = new byte[datawrap.limit() - datawrap.position()];
		datawrap.get(b);
		ByteBuffer wrapB = ByteBuffer.wrap(b);
		IntBuffer v = wrapB.asIntBuffer();
		IntBuffer key = keywrap.asIntBuffer();
		
		int n, rounds, sum, z, y, x, e, p;
		final int DELTA = 0x9e3779b9;
		
		if (key.limit() != 4)
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");
		
		// 不足两个整数时原样返回
		if (v.limit() < 2)
			return wrapB.array();
		
		// XXTEA 加密轮
		n = v.limit();
		// The round count shrinks as blocks grow: 4 ints (16 bytes) give 6 + 13 = 19 rounds, and 2
		// ints give 32.
		rounds = 6 + 52 / v.limit();
		sum = 0;
		z = v.get(n - 1);
		do
		{
			sum += DELTA;
			e = (sum >>> 2) & 3;
			for (p = 0; p < n - 1; p++)
			{
				y = v.get(p + 1);
				x = v.get(p);
				z = ((z ^ key.get(p & 3 ^ e)) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) + x;
				v.put(p, z);
			}
			y = v.get(0);
			x = v.get(n - 1);
			z = ((z ^ key.get(e ^ p & 3)) + (y ^ sum) ^ (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4)) + x;
			v.put(p, z);
		}
		while (--rounds > 0);
		
		return wrapB.array();
	}
	
	/**
	 * <p>
	 * Description: 每4字节倒序
	 * </p>
	 * @param a 以尾变头
	 * @return byte[]
	 */
	public static byte[] transposeBlock(byte[] a)
	{
		// Reverses the byte order inside each of the four 4-byte words of a 16-byte block, so
		// input 0..15 becomes 3,2,1,0,7,6,5,4 and so on; a needs at least 16 bytes.
		int i;
		
		byte b[] = new byte[16];
		
		for (i = 0; i < 4; i++)
		{
			b[i] = a[3 - i];
			b[i + 4] = a[7 - i];
			b[i + 8] = a[11 - i];
			b[i + 12] = a[15 - i];
		}
		
		return b;
	}
	
	/**
	 * <p>
	 * Description: 校验两个数组是否相同
	 * </p>
	 * @param r1 原数组
	 * @param r2 新数组
	 * @param offset 偏移量
	 * @return boolean
	 */
	public static boolean isSameBlock(byte[] r1, byte r2[], int offset)
	{
		int i;
		
		for (i = 0; i < 16; i++)
		{
			if (r1[i] != r2[i])
				return false;
		}
		return true;
	}
	/* ==============================end=============================== */
	
	/**
	 * 
	 * <p>
	 * Description: bp状态数据请求--BPControl
	 * </p>
	 * @param index int(组)
	 */
	public final void sendStatusRequest(int index)
	{
		// The frame is 0xb0, 3, 0xa0, index+1, 0xa1, then the byte sum of positions 2 to 4. For
		// index 1 that sum is 0xa0 + 0x02 + 0xa1 = 0x143, truncated to 0x43. No reply is awaited.
		byte buffer[] = new byte[6];
		buffer[0] = (byte) (0xb0);
		buffer[1] = 3;
		buffer[2] = (byte) 0xa0;
		buffer[3] = (byte) (1 + (byte) index);
		buffer[4] = (byte) 0xa1;
		buffer[5] = (byte) (buffer[2] + buffer[3] + buffer[4]);
		connection.write(buffer); // 发送命令
		BluetoothComm.sequenceNumber += 2;
	}
	
	/**
	 * 
	 * <p>
	 * Description: bp发送命令请求--BPControl
	 * </p>
	 * @param cmd byte[](发送命令帧)
	 * @return byte[](响应数据帧)
	 */
	public final byte[] sendCommand(byte[] cmd)
	{
		// An empty command sends nothing and leaves the sequence unchanged.
		if (cmd.length == 0)
			return null;
		
		byte[] data = null; // 响应数据域
		int index = 3; // 重发次数
		byte[] buffer; // 命令数组
		while (index-- != 0)
		{
			int n;
			data = null; // 接收数据清零
			response = null;
			// The sequence byte stays the same across all three tries, because it advances only
			// after the loop.
			buffer = new byte[cmd.length + 5];
			// 填写命令buffer[]
			{
				buffer[0] = (byte) 0xb0;
				buffer[1] = (byte) (cmd.length + 2);
				buffer[2] = 0;
				buffer[3] = (byte) sequenceNumber;
				byte sum = (byte) (buffer[2] + buffer[3]);
				for (int i = 0; i < cmd.length; i++)
				{
					buffer[i + 4] = cmd[i];
					sum += buffer[i + 4];
				}
				buffer[cmd.length + 4] = sum;
			}
			// 写命令
			connection.write(buffer);
			
			// 等待响应
			n = 500;
			// Each try polls 500 times with 1 ms sleeps, so a silent device costs roughly 1.5 s or
			// more before null is returned.
			while (n-- > 0)
			{
				if (response != null)
				{
					boolean isCode = true; // 返回码
					byte[] temp = response;
					int length = temp.length;
					
					// A reply is accepted only if it is at least 6 bytes, starts with 0xa0, has
					// byte 1 equal to its length minus 3, and ends with the byte sum of bytes 2 to
					// length-2. For example, a 7-byte reply needs byte 1 = 4 and yields 2 data
					// bytes.
					if (length < 6 || temp[0] != (byte) 0xa0)
					{
						isCode = false;
					}
					if (isCode)
					{
						if (temp[1] + 3 != length)
						{
							isCode = false;
						}
					}
					if (isCode)
					{
						byte checkSum = (byte) (temp[2] + temp[3]);
						data = new byte[length - 5];
						for (int i = 0; i < length - 5; i++)
						{
							data[i] = temp[i + 4];
							checkSum = (byte) ((int) checkSum + (int) (data[i] & 0xff));
						}
						if (checkSum != temp[length - 1])
						{
							isCode = false;
						}
					}
					if (isCode)
					{
						responseReady = true;
						// Setting index to 0 makes the outer index-- != 0 test fail, which ends
						// the retries.
						index = 0;
						break;
					}
					else
					{
						data = null;
						SystemClock.sleep(1);
					}
				}
				else
				{
					SystemClock.sleep(1);
				}
			}
		}
		sequenceNumber += 2;
		return data;
	}
	
	/**
	 * Sends a one-byte command with the same framing and retries as sendCommand(byte[]).
	 */
	public final byte[] sendCommand(byte cmd)
	{
		return sendCommand(new byte[] {cmd});
	}
	
	/*-定义观察者==========================================================*/
	// 接收返回到观察者结果
	@Override
	public void onDataReceived(byte[] packet)
	{
		// BluetoothHolder sends null for frames with a mismatched length byte; ignoring null keeps
		// such frames from replacing a pending reply.
		if (packet != null)
		{
			response = packet;
		}
	}
	/*=====================================================================*/
}
