/*
 * Turns string arrays into JSON text wrapped under a single key, and returns null if the org.json
 * builder throws JSONException.
 */
package com.brivaza.android.sdk.bg.comm;

import com.brivaza.android.sdk.bg.bluetooth.DataPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper
{
  /**
   * Reads the array as date, value pairs: {"d1","5","d2","7"} with key "k" gives
   * {"k":[{"date":"d1","value":"5"},{"date":"d2","value":"7"}]}. An odd last entry is ignored, and
   * a non-integer value throws NumberFormatException, which is not caught.
   */
  public static String buildDateValueJson(String key, String[] dateValuePairs)
  {
    ArrayList points = new ArrayList();
    for (int i = 0; i < dateValuePairs.length / 2; i++)
    {
      DataPoint point = new DataPoint();
      point.setDate(dateValuePairs[(i * 2)]);
      point.setValue(Integer.parseInt(dateValuePairs[(i * 2 + 1)]));
      points.add(point);
    }
    try
    {
      JSONArray array = new JSONArray();
      JSONObject root = new JSONObject();
      int i = 0;
      int size = points.size();
      while (i < size) {
        DataPoint point = (DataPoint)points.get(i);
        String date = point.getDate();
        String value = new StringBuilder(String.valueOf(point.getValue())).toString();
        JSONObject item = new JSONObject();
        item.put("date", date);
        item.put("value", value);
        array.put(item);
        i++;
      }
      root.put(key, array);

      return root.toString();
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    }
    return null;
  }

  /**
   * Puts each names[i] to values[i] into one object wrapped in a one-element array, for example
   * {"k":[{"a":"1"}]}. names must be at least as long as values, and a repeated name keeps its
   * last value.
   */
  public static String buildKeyValueJson(String key, String[] values, String[] names)
  {
    try {
      JSONObject root = new JSONObject();
      JSONArray array = new JSONArray();
      JSONObject item = new JSONObject();
      for (int i = 0; i < values.length; i++) {
        item.put(names[i], values[i]);
      }
      array.put(item);
      root.put(key, array);
      return root.toString();
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    }
    return null;
  }
}
