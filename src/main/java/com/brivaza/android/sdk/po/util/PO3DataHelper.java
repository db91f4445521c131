package com.brivaza.android.sdk.po.util;

import android.content.Context;

import com.brivaza.android.sdk.po.storage.PoDatabase;
import com.brivaza.android.sdk.po.storage.PoRecord;
import com.brivaza.android.sdk.po.storage.UploadClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Turns the PO3's data into JSON for the observer. A sample is SpO2, pulse rate and pulse
 * strength, one unsigned byte each; a history record is year - 2000, month, day, hour, minute,
 * second, SpO2 and pulse rate.
 */
public class PO3DataHelper {
	private static final int HISTORY_RECORD_SIZE = 8;

	public static String toStringData(byte[] sample) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("bloodoxygen", (sample[0] & 0xFF) + "");
			jsonData.put("pulserate", (sample[1] & 0xFF) + "");
			jsonData.put("pulsestrength", (sample[2] & 0xFF) + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData.toString();
	}

	/**
	 * Stores each whole record of the chunk in TB_PO under the device's address and returns them
	 * as {"mac":..,"serial":..,"historyData":[{"measureTime":"yyyy-MM-dd HH:mm:ss",
	 * "bloodoxygen":..,"pulserate":..}]}. The rows carry no account, as none is known here.
	 */
	public static String toHistoryData(Context context, String mac, String serial, byte[] data) {
		JSONObject jsonStr = new JSONObject();
		JSONArray jsonArry = new JSONArray();
		PoDatabase db = new PoDatabase(context);
		long now = System.currentTimeMillis() / 1000;
		try {
			for (int i = 0; i + HISTORY_RECORD_SIZE <= data.length; i += HISTORY_RECORD_SIZE) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(2000 + (data[i] & 0xFF), (data[i + 1] & 0xFF) - 1, data[i + 2] & 0xFF,
						data[i + 3] & 0xFF, data[i + 4] & 0xFF, data[i + 5] & 0xFF);
				long measureTime = c.getTimeInMillis() / 1000;
				int spo2 = data[i + 6] & 0xFF;
				int pulseRate = data[i + 7] & 0xFF;

				PoRecord record = new PoRecord();
				record.setChangeType(1);
				record.setLastChangeTime(now);
				record.setPhoneDataId(measureTime + "");
				record.setPhoneCreateTime(now);
				record.setTimeZone((c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 3600000f);
				record.setWave("");
				record.setPr(pulseRate);
				record.setResult(spo2);
				record.setWeather("");
				record.setNote("");
				record.setNoteTs(now);
				record.setMeasureTime(measureTime);
				record.setMechineType("PO3");
				record.setMechineDeviceId(mac);
				record.setIHealthId("");
				db.insertRow("TB_PO", record);

				JSONObject jsonData = new JSONObject();
				jsonData.put("measureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
				jsonData.put("bloodoxygen", spo2 + "");
				jsonData.put("pulserate", pulseRate + "");
				jsonArry.put(jsonData);
			}
			jsonStr.put("mac", mac);
			jsonStr.put("serial", serial);
			jsonStr.putOpt("historyData", jsonArry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		db.close();
		return jsonStr.toString();
	}

	/**
	 * Registers the device with the maker's cloud; only a registered device gets its LastSyncTime.
	 */
	public static boolean registerDevice(Context context, String mac) {
		return new UploadClient(context).registerDevice(mac);
	}
}
