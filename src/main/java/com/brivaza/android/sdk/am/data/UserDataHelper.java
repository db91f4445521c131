package com.brivaza.android.sdk.am.data;

import android.content.ContentValues;
import android.content.Context;

import com.brivaza.android.sdk.am.sync.DbHelper;
import com.brivaza.android.sdk.am.sync.UploadClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the activity and sleep blocks an AM device sends for the account, and reports each one as
 * JSON. The record layout inside a block is not known here, so a block is kept and reported as
 * the hex of its bytes.
 */
public class UserDataHelper {

	/**
	 * An activity block: stored in TB_AM_Activity.
	 */
	public static String parseUserActivityData(Context context, String token, int userId, String mac, byte[] data) {
		return store(context, "TB_AM_Activity", "activityData", token, userId, mac, data);
	}

	/**
	 * A sleep block (its callers pass the sleep transfer's blocks): stored in TB_AM_Sleep.
	 */
	public static String parseActivityData(Context context, String token, String mac, byte[] data) {
		return store(context, "TB_AM_Sleep", "sleepData", token, 0, mac, data);
	}

	/**
	 * Asks the maker's cloud whether the watch belongs to the account.
	 */
	public static boolean checkUser(Context context, String token, String mac) {
		return new UploadClient(context).checkUser(token, mac);
	}

	private static String store(Context context, String table, String jsonKey, String token, int userId, String mac, byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		ContentValues row = new ContentValues();
		row.put("iHealthID", token);
		row.put("UserID", userId);
		row.put("MechineDeviceID", mac);
		row.put("LastChangeTime", System.currentTimeMillis() / 1000);
		row.put("Data", hex.toString());
		DbHelper db = new DbHelper(context);
		db.insert(table, row);
		db.close();

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonStr = new JSONObject();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("userId", userId + "");
			jsonData.put("mac", mac);
			jsonData.put("data", hex.toString());
			jsonArray.put(jsonData);
			jsonStr.putOpt(jsonKey, jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonStr.toString();
	}
}
