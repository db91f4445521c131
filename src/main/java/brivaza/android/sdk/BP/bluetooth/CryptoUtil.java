/*
 * Holds the same XXTEA transform as BluetoothComm, plus clock helpers that give the local zone
 * offset in hours and the current time in seconds. It also keeps a BPControl reference and an
 * enabled flag, which callers set and read through plain accessors.
 */
package brivaza.android.sdk.BP.bluetooth;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Date;
import java.util.TimeZone;

/**
 * 加密工具类.
 */
public class CryptoUtil
{

	private BPControl control = null;

	private boolean enabled = false;


	/**
	 * XXTEA加密方式.
	 * 
	 * @param data
	 *            加密数据
	 * @param k
	 *            秘钥
	 * @return byte[]
	 */
	public static byte[] xxteaTransform(byte[] data, byte k[])
	{

		ByteBuffer datawrap = ByteBuffer.wrap(data);
		ByteBuffer keywrap = ByteBuffer.wrap(k);
		byte b[] = new byte[datawrap.limit() - datawrap.position()];
		datawrap.get(b);
		ByteBuffer wrapB = ByteBuffer.wrap(b);
		IntBuffer v = wrapB.asIntBuffer();
		IntBuffer key = keywrap.asIntBuffer();

		int n, rounds, sum, z, y, x, e, p;
		final int DELTA = 0x9e3779b9;

		// key.limit() counts whole ints, so the key must supply exactly four of them; data shorter
		// than 8 bytes comes back as an unchanged copy.
		if (key.limit() != 4)
			throw new IllegalArgumentException("XXTEA needs a 128-bits key");

		// 不足两个整数时原样返回
		if (v.limit() < 2)
			return wrapB.array();

		// XXTEA 加密轮
		n = v.limit();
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

	/*
	 * 取得时区时间，换成小时数
	 */
	public static float getZoneOffsetHours()
	{
		// DST savings are added only while the default zone is in daylight time right now. For
		// example, a raw offset of -5 h plus 1 h of DST gives -4.0, and a +5:30 zone gives 5.5.
		float summerOffset = (float) (TimeZone.getDefault().getDSTSavings() / 3600000.0F);
		float timeZoneOffset = (float) 0;
		timeZoneOffset = TimeZone.getDefault().inDaylightTime(new Date()) ? summerOffset : timeZoneOffset;
		timeZoneOffset += (float) (TimeZone.getDefault().getRawOffset() / 3600000.0F);
		return timeZoneOffset;
	}

	/*
	 * 取得当前时间，换成秒数.
	 * 
	 * @return long
	 */
	public static long currentTimeSeconds()
	{
		// Integer division truncates, so 1,999 ms gives 1 s.
		return System.currentTimeMillis() / 1000; // Android original time is
													// milliseconds
	}

	/**
	 * 获取BPControl.
	 * 
	 * @return control
	 */
	public final BPControl getControl()
	{
		return control;
	}

	/**
	 * 设置BPControl.
	 * 
	 * @param his
	 *            BPControl
	 */
	public final void setControl(final BPControl his)
	{
		this.control = his;
	}

	/**
	 * 设置是否可用.
	 * 
	 * @param hisenabled
	 *            是否可用
	 */
	public final void setEnabled(final boolean hisenabled)
	{
		this.enabled = hisenabled;
	}

	/**
	 * 是否可用.
	 * 
	 * @return 是否可用
	 */
	public final boolean isEnabled()
	{
		return enabled;
	}
}
