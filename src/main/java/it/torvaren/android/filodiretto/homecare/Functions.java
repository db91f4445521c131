/*
 * Static helpers for a home-care measurement app, with no state of their own: everything they
 * share is reached through the HKApplication singleton, the default shared preferences and the
 * string resources. They work out the web-service base address from the preferences, build JSON
 * bodies for login, notifications, push-token registration and the four measurement kinds, and
 * pass them to the application's makeHttpRequest, which calls back the given listener.
 * loadUserTables turns a user's measurement list into a range table and a subscription table
 * stored on MainActivity, and isSubscriptionValid reads the second one back, so it needs
 * loadUserTables to have run first. The remaining helpers map measurement codes to icons, names
 * and range text, and format numbers, chart dates and notification badges for the UI.
 */
package it.torvaren.android.filodiretto.homecare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.filodiretto.homecare.model.DettPeso;
import it.torvaren.android.filodiretto.homecare.model.DettPress;
import it.torvaren.android.filodiretto.homecare.model.DettPulsox;
import it.torvaren.android.filodiretto.homecare.model.MisuraGen;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.filodiretto.homecare.model.Oss;
import it.torvaren.android.filodiretto.homecare.model.Peso;
import it.torvaren.android.filodiretto.homecare.model.Press;
import it.torvaren.android.filodiretto.homecare.model.RegMisurazioneGli;
import it.torvaren.android.filodiretto.homecare.model.RegMisurazionePeso;
import it.torvaren.android.filodiretto.homecare.model.RegMisurazionePress;
import it.torvaren.android.filodiretto.homecare.model.RegMisurazionePulsox;
import it.torvaren.android.filodiretto.homecare.model.UserColl;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.services.send.MeasureSend;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.IWsdl2CodeEvents;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.VideoconferenceService;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSCreditiVideoconferenzeUtenteInput;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.HC.Misurazione;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.parameters.Parameter;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Functions {

    /**
     * Returns the same fixed date-formatted string literal on every call; nothing is computed from
     * the clock or the preferences.
     */
    public static String getValidTime() {
        return "31/12/2016";
    }

    /**
     * Shows a notification count in a badge; a null view is ignored so callers can pass a badge
     * that is missing from the current layout.
     */
    public static void setNotify(TextView tv, int num, boolean on) {
        if (tv != null) {
            tv.setText(String.valueOf(num));
            // The neutral look is set on every call before the red check, so a badge that was red
            // last time goes back to neutral when the count drops to zero or the flag is off.
            tv.setBackgroundResource(R.drawable.message_bkg);
            tv.setTextColor(Color.BLACK);
            // Red needs both the flag and a positive count, e.g. num 0 with on true stays neutral,
            // and num 3 with on false stays neutral too.
            if (on && (num>0)) {
                tv.setBackgroundResource(R.drawable.message_red_bkg);
                tv.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Compares two notification lists by their getIdnotify values and returns a signed number:
     * positive is how many entries are counted as new, negative is minus the number of shared
     * entries when nothing new showed up. It walks the longer list, counts each entry found in the
     * shorter one as a match and each one not found as new, then picks the result from how the
     * match count relates to the two sizes. A null list counts as size 0.
     */
    public static int compareNotifyVector(Vector<NotifyResult> oldList, Vector<NotifyResult> newList) {
        int oldSize = 0;
        int newSize = 0;
        int match = 0;
        int newNotify = 0;

        int result = 0;
        Vector<NotifyResult> bigger, smaller;
        if (oldList != null) oldSize = oldList.size();
        if (newList != null) newSize = newList.size();
        // When the sizes are equal the old list is walked, so with old {a,b} and new {b,c} the
        // only new count comes from a, an entry of the old list.
        if (newSize > oldSize) {
            bigger = newList;
            smaller = oldList;
        }
        else {
            bigger = oldList;
            smaller = newList;
        }
        if (bigger != null) {
            for (int i=0; i<bigger.size(); i++) {
                NotifyResult notify = bigger.elementAt(i);
                // checks if the notify is present in the other list
                boolean isThere = Functions.listContainsNotify(smaller, notify);
                if (isThere) match++;
                else {
                    newNotify++;
                }
            }
        }
        // Worked cases: old {a,b}, new {a,b,c} gives match 2 = oldSize < newSize, so 1; old
        // {a,b,c}, new {a,b} gives match 2 = newSize, so -2; identical {a,b} lists give -2; no
        // shared id gives newSize, e.g. 3 for a fresh list of 3. If the longer list repeats an id,
        // match can exceed the shorter size, none of the branches apply and the result stays 0.
        if (match == 0) {
            result = newSize;
        } else if (match < oldSize && match < newSize) {
            result = newNotify;
        } else if (match == oldSize && match == newSize) {
            result = -match;
        } else if (match == newSize && match < oldSize) {
            result = -match;
        } else if (match == oldSize && match < newSize) {
            result = newNotify;
        }
        return result;
    }

    /**
     * Linear search by id with equals on the stored entry's id; a null list contains nothing and
     * gives false.
     */
    private static boolean listContainsNotify(Vector<NotifyResult> list, NotifyResult notify) {
        boolean contains = false;
        if (list != null) {
            for(Iterator i = list.iterator(); i.hasNext();) {
                NotifyResult listNotify = (NotifyResult)i.next();
                String id1 = listNotify.getIdnotify();
                String id2 = notify.getIdnotify();
                if (id1.equals(id2)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Puts a value in a list cell and colours it red when it lies outside the parameter's alert
     * limits, blue otherwise; a value exactly on a limit is inside.
     */
    public static void setListValue(TextView tV, String val, Parameter2 par) {
        tV.setText(val);
        tV.setTypeface(null, Typeface.NORMAL);
        try {
            // A non-numeric or null value, or a null parameter, throws here; the error is logged
            // and the text keeps whatever colour the view already had.
            float fval = Float.valueOf(val).floatValue();
            if (fval < par.getAlertLimitInf() || fval > par.getAlertLimitSup()) tV.setTextColor(Color.RED);
            else tV.setTextColor(Color.parseColor("#134680"));
        } catch (Exception e) {
            Utility.writeLog(6, Tag.ERR, e.getMessage());
            Mint.logEvent(e.getMessage(), MintLogLevel.Error);
        }
    }

    /**
     * Asks each of the four instrument pages for this user's last measure, keeps the non-empty
     * ones and returns the text of the one that sorts last under InstrumentLastMeasure's own
     * ordering. With no measure at all the result is the empty string.
     */
    public static String getLastMeasureText(Activity context, String user) {
        String res = "";
        Vector<InstrumentLastMeasure> lastMeasures = new Vector<>();
        InstrumentLastMeasure pLm = PressureInstrumentFragment.getLastMeasure(context, user);
        InstrumentLastMeasure gLm = GlycemiaInstrumentFragment.getLastMeasure(context, user);
        InstrumentLastMeasure wLm = WeightInstrumentFragment.getLastMeasure(context, user);
        InstrumentLastMeasure oLm = PulsoxInstrumentFragment.getLastMeasure(context, user);
        if (!pLm.empty()) lastMeasures.add(pLm);
        if (!gLm.empty()) lastMeasures.add(gLm);
        if (!wLm.empty()) lastMeasures.add(wLm);
        if (!oLm.empty()) lastMeasures.add(oLm);
        if (!lastMeasures.isEmpty()) {
            // The sort relies on InstrumentLastMeasure being Comparable; lastElement is only safe
            // because the empty case is excluded just above.
            Collections.sort(lastMeasures);
            res = lastMeasures.lastElement().getText();
        }
        return res;
    }

    /**
     * App identifier read from a string resource by name; it is sent as AppName in every user
     * payload built below.
     */
    public static String getAppID() {
        HKApplication hkapp = HKApplication.getInstance();
        return Utility.getResourceString(hkapp.getBaseContext(), "app_id");
    }
    /**
     * App code from a string resource, used as the application field of the videoconference credit
     * request.
     */
    public static String getAppCode() {
        HKApplication hkapp = HKApplication.getInstance();
        return Utility.getResourceString(hkapp.getBaseContext(), "app_code");
    }

    /**
     * Reads one string from the default shared preferences of the application context, returning
     * def when the key is absent.
     */
    private static String getPref(String key, String def) {
        HKApplication hkapp = HKApplication.getInstance();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(hkapp.getBaseContext());
        String value = preferences.getString(key, def);
        return value;
    }

    /**
     * Chooses the main web-service base from the SERVER preference (default PROD). Each
     * environment first uses its own URI preference and falls back to the matching string
     * resource, so a tester can redirect calls without rebuilding.
     */
    public static String getWsBase() {
        String base;
        HKApplication hkapp = HKApplication.getInstance();
        // Any SERVER value other than PROD, TEST or TESTGESI falls to the last branch, which reads
        // a preference keyed PROD and defaults to the production resource.
        String server = getPref("SERVER", "PROD");
        if (server.equals("PROD")) base = getPref("SERVERPROD_URI", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_base_prod"));
        else if (server.equals("TEST")) base = getPref("SERVERTEST_URI", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_base_test"));
        else if (server.equals("TESTGESI")) base = getPref("SERVERTESTGESI_URI", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_base_testgesi"));
        else base = getPref("PROD", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_base_prod"));
        return base;
    }

    /**
     * Same selection for the videoconference service base, with separate URI preferences per
     * environment.
     */
    public static String getVideoWsBase() {
        String base;
        HKApplication hkapp = HKApplication.getInstance();
        // TESTGESI has no videoconference resource of its own: its default is the test resource,
        // and an unknown SERVER value falls back to production as in getWsBase.
        String server = getPref("SERVER", "PROD");
        if (server.equals("PROD")) base = getPref("SERVERVIDEOPROD_URI", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_videoconference_prod"));
        else if (server.equals("TEST")) base = getPref("SERVERVIDEOTEST_URI", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_videoconference_test"));
        else if (server.equals("TESTGESI")) base = getPref("SERVERVIDEOTESTGESI_URI", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_videoconference_test"));
        else base = getPref("PROD", Utility.getResourceString(hkapp.getBaseContext(), "hc_ws_videoconference_prod"));
        return base;
    }

    /**
     * Posts a login request to /getUserAppInfo with body
     * {"Usercoll":{"Username","UserPWD","AppName"}}; the response reaches the listener under
     * requestTag through makeHttpRequest.
     */
    @SuppressLint("DefaultLocale")
    public static void httpRequestUserInfo(IHttpRequestResponseListener listener, String requestTag, String userID, String userPW, boolean cryptPW) {
        HKApplication hkapp = HKApplication.getInstance();
        String service = "/getUserAppInfo";
        String wsAddress = Functions.getWsBase() + service;
        Uri.Builder builder = Uri.parse(wsAddress).buildUpon();
        JSONObject userData = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // When the login_test resource is Y, the credentials passed in are replaced by the
            // test_user and test_pwd resources before logging and sending.
            if (Utility.getResourceString(hkapp.getBaseContext(), "login_test")
                    .equals("Y")) {
                userID = Utility.getResourceString(hkapp.getBaseContext(), "test_user");
                userPW = Utility.getResourceString(hkapp.getBaseContext(), "test_pwd");
            }
            Utility.writeLog(Log.INFO, Tag.LOG, "Logging to " + wsAddress + "["
                    + userID + "]");
            
            String s = userPW;
            // The password is run through Utility.crypt only when the caller asks for it and the
            // pwd_crypt resource is Y; in every other case it is sent as given.
            if (cryptPW) {
                if (Utility.getResourceString(hkapp.getBaseContext(), "pwd_crypt")
                        .equals("Y")) {
                    s = Utility.crypt(userPW);
                }
            }
            userData.put("Username", userID);
            userData.put("UserPWD", s);
            userData.put("AppName", Functions.getAppID());
            jsonObject.put("Usercoll", userData);
        } catch (JSONException e1) {
            e1.printStackTrace();
            Mint.logEvent("makeWSInputJson: JSONException", MintLogLevel.Debug);
        }

        if (builder != null) {
            if (builder.toString().toLowerCase().startsWith("http://")
                    || builder.toString().toLowerCase().startsWith("https://")) {
                hkapp.makeHttpRequest(builder.toString(), jsonObject, requestTag, service, listener);
            }
        }
    }

    /**
     * Fetches notifications from /getNotify for a date span and state; the body is
     * {"Usercoll":{...},"datinotify":{"datada","dataa","stato"}} and the password is sent as
     * given, so the caller passes the form the server expects.
     */
    public static void httpRequestNotify(IHttpRequestResponseListener listener,
                                            String requestTag, String userID, String cryptedUserPW,
                                            String datada, String dataa, String stato) {
        HKApplication hkapp = HKApplication.getInstance();
        String service = "/getNotify";
        String wsAddress = Functions.getWsBase() + service;
        Uri.Builder builder = Uri.parse(wsAddress).buildUpon();
        JSONObject userData = new JSONObject();
        JSONObject datinotify =  new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            userData.put("Username", userID);
            userData.put("UserPWD", cryptedUserPW);
            userData.put("AppName", Functions.getAppID());
            datinotify.put("datada", datada);
            datinotify.put("dataa", dataa);
            datinotify.put("stato", stato);
            jsonObject.put("Usercoll", userData);
            jsonObject.put("datinotify", datinotify);
        } catch (JSONException e) {
            e.printStackTrace();
            Mint.logEvent("makeWSInputJson: JSONException", MintLogLevel.Debug);
            Utility.writeLog(6, Tag.TAG_WEBSERVICE_NOTIFY, e.getMessage());
        }

        // Unlike the login request there is no scheme check here; the URL and the dumped body are
        // logged after the request has been handed over.
        hkapp.makeHttpRequest(builder.toString(), jsonObject, requestTag, service, listener);
        Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_NOTIFY, builder.toString());
        Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_NOTIFY, Utility.dump(jsonObject));

    }


    /**
     * Builds one MeasureMonitoring per measurement type of the user, keyed by its type code, with
     * the expiry date as given. A type that occurs twice keeps only the last monitor.
     */
    public static Hashtable<String, MeasureMonitoring> initRange(User u) {
        Hashtable<String, MeasureMonitoring> allRange = new Hashtable<>();
        List<Misurazione> mList = u.getMisurazioni();
        Iterator<Misurazione> iM = mList.iterator();
        while (iM.hasNext()) {
            Misurazione m = iM.next();
            String type = m.getTipomis();
            String endDate = m.getDatascadenza();
            List<String> rangeStringList = m.getRange();
            MeasureMonitoring mon = new MeasureMonitoring(type, type, endDate);
            // The monitor goes into the table before its parameters are added; the table holds the
            // same object, so later additions are still visible through it.
            allRange.put(type, mon);
            Iterator<String> iR = rangeStringList.iterator();
            while (iR.hasNext()) {
                String rangeString = iR.next();
                Parameter p = convertRangeStringToParameter(rangeString);
                mon.addParameter(p.getId(), p);
            }
        }
        return allRange;
    }
    private static Parameter convertRangeStringToParameter(String rangeString) {
        return null;
    }


    /**
     * Starts an asynchronous request for the user's videoconference credits against the
     * videoconference base; the result arrives through the handler's events, not as a return
     * value.
     */
    public static void getCreditsVideoConference(String dheKeyUtente, IWsdl2CodeEvents handler) {
        String wsBase = Functions.getVideoWsBase();
        VideoconferenceService service = new VideoconferenceService(handler, wsBase);
        WSCreditiVideoconferenzeUtenteInput input = new WSCreditiVideoconferenzeUtenteInput();
        input.dHEKeyUtente = dheKeyUtente;
        input.appUtilizzata = Functions.getAppCode();
        try {
            Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE,
                    "Credits VideoConference User: " + input.dHEKeyUtente);
            service.CreditiVideoconferenzeUtenteAsync(input);
        } catch (Exception e) {
            // Only errors thrown while starting the call are caught here; 6 is the value of
            // Log.ERROR.
            Utility.writeLog(6, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, e.getMessage());
        }
    }

    /**
     * True only for the five codes P, G, W, S and AT; a null code throws NullPointerException from
     * the string switch.
     */
    public static boolean isMisurazioneImplemented(String tipomis) {
        boolean implemented = false;
        switch (tipomis) {
            case "P":
            case "G":
            case "W":
            case "S":
            case "AT":
                implemented = true;
                break;
        }
        return implemented;
    }

    /**
     * Icon for a measurement code, or -1 for any code outside the five handled ones, so callers
     * check for -1 before using it as a resource id.
     */
    public static int getMisurazioneImageResource(String tipomis) {
        int r = -1;
        switch (tipomis) {
            case "P":
                r = R.drawable.ico_pressione;
                break;
            case "G":
                r = R.drawable.ico_glicemia;
                break;
            case "W":
                r = R.drawable.ico_peso;
                break;
            case "S":
                r = R.drawable.ico_ossimetria;
                break;
            case "AT":
                r = R.drawable.ico_traker;
                break;
        }
        return r;
    }

    /**
     * Localised display name of a measurement code from string resources; an unknown code gives
     * the empty string.
     */
    public static String getMisurazioneName(String tipomis) {
        Context c = HKApplication.getInstance().getBaseContext();
        String name = "";
        switch (tipomis) {
            case "P":
                name = c.getString(R.string.pressure_measure_name);
                break;
            case "G":
                name = c.getString(R.string.glycemia_measure_name);
                break;
            case "W":
                name = c.getString(R.string.weight_measure_name);
                break;
            case "S":
                name = c.getString(R.string.pulsox_measure_name);
                break;
            case "AT":
                name = c.getString(R.string.tracker_measure_name);
                break;
        }
        return name;
    }

    /**
     * Rebuilds the two per-user tables on MainActivity from the profile's measurements: RANGETABLE
     * maps type_param to a Parameter2 holding a lower and an upper limit, and TABLE_SUBSCRIPTION
     * maps each type to its expiry date.
     */
    @SuppressWarnings("unchecked")
	public static void loadUserTables(MainActivity main, List<Misurazione> misurazioni) {
        Hashtable<String, Parameter2> rangeTable = new Hashtable<String, Parameter2>();
        Hashtable<String, String> subscriptionsTable = new Hashtable<String, String>();
        for (Iterator i=misurazioni.iterator(); i.hasNext();) {
            Misurazione mis = (Misurazione) i.next();
            String type = mis.getTipomis();
            // The expiry is stored twice: raw under type-ISO, which isSubscriptionValid parses,
            // and converted by Utility.dateFromIso under the bare type code.
            subscriptionsTable.put(type+"-ISO", mis.getDatascadenza());
            String subscription = Utility.dateFromIso(mis.getDatascadenza());
            subscriptionsTable.put(type, subscription);
            List<String> range = mis.getRange();
            for (Iterator j=range.iterator(); j.hasNext();) {
                String param = (String) j.next();
                // Empty range entries are skipped; any other entry must have a name, a colon and
                // two comma-separated numbers, or split, substring or Float.valueOf throws and the
                // tables are not stored.
                if (!param.equals("")) {
                    String[] chunk = param.split(":");
                    String paramName = chunk[0];
                    String paramValue = chunk[1];
                    // Drops one character from each end of the value. Example: type P with entry
                    // PS:[90,140] gives value 90,140, limits 90 and 140, and the key P_PS.
                    paramValue = paramValue.substring(1, paramValue.length()-1);
                    String[] limits = paramValue.split((","));
                    String typeParamName = type+"_"+paramName;
                    Parameter2 p2 = new Parameter2(typeParamName, Float.valueOf(limits[0]).floatValue(), Float.valueOf(limits[1]).floatValue(), false);
                    rangeTable.put(typeParamName, p2);
                }
            }
        }
        // Both tables replace whatever was stored under these keys, so calling this again for
        // another user leaves no old entries behind.
        main.set("RANGETABLE", rangeTable);
        main.set("TABLE_SUBSCRIPTION", subscriptionsTable);
    }

    /**
     * Turns a measurement's range entries into display text, one line per entry; an unknown code
     * gives the empty string.
     */
    public static String getRangeString(String tipomis, List<String> range) {
        String rangeString = "";
        switch (tipomis) {
            case "P":
                rangeString = makeRangeStringForP(range);
                break;
            case "G":
                rangeString = makeRangeStringForG(range);
                break;
            case "W":
                rangeString = makeRangeStringForW(range);
                break;
            case "S":
                rangeString = makeRangeStringForS(range);
                break;
            case "AT":
                rangeString = makeRangeStringForAT(range);
                break;
        }
        return rangeString;
    }

    /**
     * Pressure ranges: PS, PD and P entries get their Italian labels. Each entry must contain a
     * colon; one without it throws ArrayIndexOutOfBoundsException from the split.
     */
    private static String makeRangeStringForP(List<String> range) {
        String rangeString = "";
        for (Iterator i=range.iterator();i.hasNext();) {
            String line = (String)i.next();
            String param = line.split(":")[0];
            String rangeVal = line.split(":")[1];
            // Example: PS:[90,140] becomes 90 - 140 and then the line Sistolica (max): 90 - 140.
            String rangeVal2 = rangeVal.substring(1, rangeVal.length()-1).replaceAll(",", " - ");
            switch (param) {
                case "PS":
                    rangeString += "Sistolica (max): " + rangeVal2;
                    break;
                case "PD":
                    rangeString += "Diastolica (min): " + rangeVal2;
                    break;
                case "P":
                    rangeString += "Freq. cardiaca (bpm): " + rangeVal2;
                    break;
            }
            // The separator depends only on whether another entry follows, so an entry with an
            // unknown name still leaves an empty line between its neighbours.
            if (i.hasNext())
                rangeString += "\n";
        }

        return rangeString;
    }

    /**
     * Glycemia ranges: only the G entry is labelled, with the same parsing and separator rule as
     * pressure.
     */
    private static String makeRangeStringForG(List<String> range) {
        String rangeString = "";
        for (Iterator i=range.iterator();i.hasNext();) {
            String line = (String)i.next();
            String param = line.split(":")[0];
            String rangeVal = line.split(":")[1];
            String rangeVal2 = rangeVal.substring(1, rangeVal.length()-1).replaceAll(",", " - ");
            switch (param) {
                case "G":
                    rangeString += "Glicemia (mg/dL): " + rangeVal2;
                    break;
            }
            if (i.hasNext())
                rangeString += "\n";
        }

        return rangeString;
    }

    /**
     * Weight ranges: only the W entry is labelled, with the same parsing and separator rule as
     * pressure.
     */
    private static String makeRangeStringForW(List<String> range) {
        String rangeString = "";
        for (Iterator i=range.iterator();i.hasNext();) {
            String line = (String)i.next();
            String param = line.split(":")[0];
            String rangeVal = line.split(":")[1];
            String rangeVal2 = rangeVal.substring(1, rangeVal.length()-1).replaceAll(",", " - ");
            switch (param) {
                case "W":
                    rangeString += "Peso (Kg): " + rangeVal2;
                    break;
            }
            if (i.hasNext())
                rangeString += "\n";
        }

        return rangeString;
    }

    /**
     * Pulse oximetry ranges: P is labelled as heart rate and O2 as saturation, with the same
     * parsing rule.
     */
    private static String makeRangeStringForS(List<String> range) {
        String rangeString = "";
        for (Iterator i=range.iterator();i.hasNext();) {
            String line = (String)i.next();
            String param = line.split(":")[0];
            String rangeVal = line.split(":")[1];
            String rangeVal2 = rangeVal.substring(1, rangeVal.length()-1).replaceAll(",", " - ");
            switch (param) {
                case "P":
                    rangeString += "Freq. cardiaca (bpm): " + rangeVal2;
                    break;
                case "O2":
                    rangeString += "Saturimetria (%): " + rangeVal2;
                    break;
            }
            if (i.hasNext())
                rangeString += "\n";
        }

        return rangeString;
    }

    private static String makeRangeStringForAT(List<String> range) {
        String rangeString = "";
        for (Iterator i=range.iterator();i.hasNext();) {
            String line = (String)i.next();
            String param = line.split(":")[0];
            switch (param) {
            }
            if (i.hasNext())
                rangeString += "\n";
        }

        return rangeString;
    }

    /**
     * Replaces the MAN instrument code with its manual-entry label and returns any other code
     * unchanged; a null code throws.
     */
    public static String parseIfManInstrCode(String instrCode) {
        return instrCode.equals("MAN") ? "INSERIMENTO MANUALE" : instrCode;
    }

    /**
     * Schedules a one-shot wake-up broadcast to MeasureSend intervalInMinutes from now, carrying
     * the credentials as USERNAME and PASSWORD extras. Example: 15 sets the alarm to the current
     * time plus 15 minutes.
     */
    public static void setAlarm(Context context, String username, String password, int intervalInMinutes) {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, intervalInMinutes);
        Intent intent = new Intent(context, MeasureSend.class);
        intent.putExtra("USERNAME", username);
        intent.putExtra("PASSWORD", password);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call with
        // new extras, and AlarmManager.set with an equal PendingIntent replaces the earlier alarm,
        // so only one is pending at a time.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time; a zero or negative interval gives a
        // time that is already due, so the alarm goes off right away.
        am.set(AlarmManager.RTC_WAKEUP,
                c.getTimeInMillis(),
                pi);
        // Only logs the scheduled time, formatted with Italian month names.
        SimpleDateFormat month_date = new SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.ITALIAN);
        final String msg = month_date.format(c.getTime());
        Utility.writeLog(Log.INFO, "setAlarm", msg);
    }

    /**
     * Builds the weight upload body: action A, type W, the user block, a general block with
     * measurement and send-request date and time, and a detail block. The model is serialised by
     * the application and parsed back into a JSONObject.
     */
    public static JSONObject makeWsJsonForWeight(String username, String password, Weight r) {
        JSONObject inputJson = new JSONObject();

        RegMisurazionePeso regMis = new RegMisurazionePeso();

        regMis.setAction("A");
        regMis.setType_parametro("W");

        UserColl userColl = new UserColl();
        userColl.setAppName(Functions.getAppID());
        userColl.setUsername(username);
        userColl.setUserPWD(password);
        regMis.setUserColl(userColl);

        MisuraGen misuraGen = new MisuraGen();
        // Weight records keep whole ISO timestamps, so date and time are split out of one value
        // here; the other three builders read separate date and time fields.
        misuraGen.setData(Utility.extractDateFromIso(r.getDateMis()));
        misuraGen.setOra(Utility.extractTimeFromIso(r.getDateMis()));
        misuraGen.setDatarichinvio(Utility.extractDateFromIso(r.getDateSendReq()));
        misuraGen.setOrarichinvio(Utility.extractTimeFromIso(r.getDateSendReq()));
        misuraGen.setStrumento(r.getInstr());
        misuraGen.setNote(r.getNote());
        regMis.setMisuraGen(misuraGen);

        DettPeso dett = new DettPeso();
        Peso dettPeso = new Peso();
        dettPeso.setPeso(r.getValue());
        // Only the weight value is measured; every body-composition field is sent as the literal
        // string NULL.
        dettPeso.setBmi("NULL");
        dettPeso.setDci("NULL");
        dettPeso.setGrassa("NULL");
        dettPeso.setMagra("NULL");
        dettPeso.setMuscolare("NULL");
        dettPeso.setOssea("NULL");
        dettPeso.setPerc_acqua("NULL");
        dettPeso.setVfr("NULL");
        dett.setPeso(dettPeso);
        regMis.setDett(dett);

        HKApplication hkApp = HKApplication.getInstance();

        String sInputJson = hkApp.writeValueAsString(regMis);
        try {
            inputJson = new JSONObject(sInputJson);
        } catch (Exception e) {
            Utility.writeLog(6, "Functions.makeWsJsonForWeight", e.getMessage());
        }
        return inputJson;
    }

    /**
     * Glycemia upload body with type G; dates pass through Utility.dateToIso with a null second
     * argument and times are copied as stored.
     */
    public static JSONObject makeWsJsonForGlycemia(String username, String password, Glycemia r) {
        JSONObject inputJson = new JSONObject();

        RegMisurazioneGli regMis = new RegMisurazioneGli();

        regMis.setAction("A");
        regMis.setType_parametro("G");

        UserColl userColl = new UserColl();
        userColl.setAppName(Functions.getAppID());
        userColl.setUsername(username);
        userColl.setUserPWD(password);
        regMis.setUserColl(userColl);

        MisuraGen misuraGen = new MisuraGen();
        misuraGen.setData(Utility.dateToIso(r.getMisDate(), null));
        misuraGen.setOra(r.getMisTime());
        misuraGen.setDatarichinvio(Utility.dateToIso(r.getSendReqDate(), null));
        misuraGen.setOrarichinvio(r.getSendReqTime());
        misuraGen.setStrumento(r.getInstr());
        misuraGen.setNote(r.getNote());
        regMis.setMisuraGen(misuraGen);

        // DettGli and Gli are inner classes, so each needs its enclosing instance, which is why
        // they are created through regMis and dett.
        RegMisurazioneGli.DettGli dett = regMis.new DettGli();
        RegMisurazioneGli.DettGli.Gli dettGli = dett.new Gli();
        dettGli.setGlicemia(r.getValue());
        dettGli.setMedicina(r.getMed());
        dettGli.setPasto(r.getMeal());
        dett.setGli(dettGli);
        regMis.setDett(dett);

        HKApplication hkApp = HKApplication.getInstance();

        String sInputJson = hkApp.writeValueAsString(regMis);
        try {
            inputJson = new JSONObject(sInputJson);
        } catch (Exception e) {
            Utility.writeLog(6, "Functions.makeWsJsonForGlycemia", e.getMessage());
        }
        return inputJson;
    }

    /**
     * Pressure upload body with type P: systolic, diastolic and heart rate go into the detail, and
     * dates and times are handled as for glycemia.
     */
    public static JSONObject makeWsJsonForPressure(String username, String password, Pressure r) {
        JSONObject inputJson = new JSONObject();

        RegMisurazionePress regMis = new RegMisurazionePress();

        regMis.setAction("A");
        regMis.setType_parametro("P");

        UserColl userColl = new UserColl();
        userColl.setAppName(Functions.getAppID());
        userColl.setUsername(username);
        userColl.setUserPWD(password);
        regMis.setUserColl(userColl);

        MisuraGen misuraGen = new MisuraGen();
        misuraGen.setData(Utility.dateToIso(r.getMisDate(), null));
        misuraGen.setOra(r.getMisTime());
        misuraGen.setDatarichinvio(Utility.dateToIso(r.getSendReqDate(), null));
        misuraGen.setOrarichinvio(r.getSendReqTime());
        misuraGen.setStrumento(r.getInstr());
        misuraGen.setNote(r.getNote());
        regMis.setMisuraGen(misuraGen);

        DettPress dett = new DettPress();
        Press dettPress = new Press();
        dettPress.setSistolica(r.getValueSist());
        dettPress.setDiastolica(r.getValueDiast());
        dettPress.setFrequenza(r.getValueFreq());
        dett.setPress(dettPress);
        regMis.setDett(dett);

        HKApplication hkApp = HKApplication.getInstance();

        String sInputJson = hkApp.writeValueAsString(regMis);
        try {
            inputJson = new JSONObject(sInputJson);
        } catch (Exception e) {
            Utility.writeLog(6, "Functions.makeWsJsonForPressure", e.getMessage());
        }
        return inputJson;
    }

    /**
     * Pulse oximetry upload body with type S: saturation goes into spo2 and heart rate into pr,
     * with the same date and time handling.
     */
    public static JSONObject makeWsJsonForPulsox(String username, String password, Pulsox r) {
        JSONObject inputJson = new JSONObject();

        RegMisurazionePulsox regMis = new RegMisurazionePulsox();

        regMis.setAction("A");
        regMis.setType_parametro("S");

        UserColl userColl = new UserColl();
        userColl.setAppName(Functions.getAppID());
        userColl.setUsername(username);
        userColl.setUserPWD(password);
        regMis.setUserColl(userColl);

        MisuraGen misuraGen = new MisuraGen();
        misuraGen.setData(Utility.dateToIso(r.getMisDate(), null));
        misuraGen.setOra(r.getMisTime());
        misuraGen.setDatarichinvio(Utility.dateToIso(r.getSendReqDate(), null));
        misuraGen.setOrarichinvio(r.getSendReqTime());
        misuraGen.setStrumento(r.getInstr());
        misuraGen.setNote(r.getNote());
        regMis.setMisuraGen(misuraGen);

        DettPulsox dett = new DettPulsox();
        Oss oss = new Oss();
        oss.setSpo2(r.getValueSat());
        oss.setPr(r.getValueFreq());
        dett.setOss(oss);
        regMis.setDett(dett);

        HKApplication hkApp = HKApplication.getInstance();

        String sInputJson = hkApp.writeValueAsString(regMis);
        try {
            inputJson = new JSONObject(sInputJson);
        } catch (Exception e) {
            Utility.writeLog(6, "Functions.makeWsJsonForPulsox", e.getMessage());
        }
        return inputJson;
    }

    /**
     * Rounds to decimal places with banker's rounding. new BigDecimal(float) keeps the exact
     * binary value, so only exactly representable ties round to even, e.g. 0.125f at 2 gives 0.12
     * and 0.375f gives 0.38.
     */
    public static String formatNumber(float number, int decimal) {
        BigDecimal value = new BigDecimal(number);
        return String.valueOf(value.setScale(decimal, RoundingMode.HALF_EVEN));
    }

    /**
     * Same rounding after parsing the text as a float; non-numeric text throws
     * NumberFormatException, and the parsed float may differ slightly from the decimal written.
     */
    public static String formatNumber(String numberS, int decimal) {
        float number = Float.valueOf(numberS).floatValue();
        BigDecimal value = new BigDecimal(number);
        return String.valueOf(value.setScale(decimal, RoundingMode.HALF_EVEN));
    }

    /**
     * False only when the SIM is absent, network-locked or in an unknown state; every other state,
     * including PIN required, gives true.
     */
    public static boolean canCall() {
        HKApplication hkapp = HKApplication.getInstance();
        boolean canCall = true;
        TelephonyManager telMgr = (TelephonyManager) hkapp.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                canCall = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                canCall = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                canCall = false;
                break;
        }
        return canCall;
    }

    public static boolean isAppInstalled(String packageName) {
        HKApplication hkapp = HKApplication.getInstance();
        PackageManager pm = hkapp.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found; that
            // exception is the only route to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Builds a three-line chart label: capitalised short weekday, day/month and 24-hour time, e.g.
     * a Monday at 14:30 gives Lun, its day/month and 14:30.
     */
    @SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
    public static String formatDateForChart(String s) {
        String y;
        // This sets the default locale for the whole process, not just this call. It comes before
        // the formatter is built, so the weekday names are Italian from the first call on.
        Locale.setDefault(Locale.ITALIAN);
        SimpleDateFormat sdf = new SimpleDateFormat();
        Date date = Utility.getDateTimeFromString(s);
        sdf.applyPattern("EE");
        String ee = sdf.format(date);
        // Italian short weekday names come out lower case, so the first letter is raised and the
        // rest lowered.
        ee = ee.substring(0,1).toUpperCase() + ee.substring(1).toLowerCase();
        sdf.applyPattern("dd/MM");
        String ddmm = sdf.format(date);
        sdf.applyPattern("HH:mm");
        String hhmm = sdf.format(date);
        y = ee + "\n" + ddmm + "\n" + hhmm;
        return y;
    }

    /**
     * Registers the device token and patient details at /setPaDeviceToken with body
     * {"tokenInfo":{...}}; as with notifications the request is sent without a scheme check.
     */
    public static void httpRequestSendPushNotifyId(IHttpRequestResponseListener listener, String requestTag,
                                                   String deviceToken, String sysOp,
                                                   String appName, String appVersion,
                                                   String paIcode, String paFname, String paLname,
                                                   String paEmail, String paPhone) {

        HKApplication hkapp = HKApplication.getInstance();
        String service = "/setPaDeviceToken";
        String wsAddress = Functions.getWsBase() + service;
        Uri.Builder builder = Uri.parse(wsAddress).buildUpon();
        JSONObject tokenInfo = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            tokenInfo.put("deviceToken", deviceToken);
            tokenInfo.put("sysOp", sysOp);
            tokenInfo.put("appName", appName);
            tokenInfo.put("appVersion", appVersion);
            tokenInfo.put("paIcode", paIcode);
            tokenInfo.put("paFname", paFname);
            tokenInfo.put("paLname", paLname);
            tokenInfo.put("paEmail", paEmail);
            tokenInfo.put("paPhone", paPhone);
            jsonObject.put("tokenInfo", tokenInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            Mint.logEvent("httpRequestSendPushNotifyId: " + e.getMessage(), MintLogLevel.Debug);
            Utility.writeLog(6, Tag.TAG_WEBSERVICE_PUSH, e.getMessage());
        }

        hkapp.makeHttpRequest(builder.toString(), jsonObject, requestTag, service, listener);
        Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_PUSH, builder.toString());
        Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_PUSH, Utility.dump(jsonObject));
    }

    /**
     * True as soon as a measurement of the given type has solo_man equal to T in any letter case;
     * no match gives false. A null solo_man on a measurement of that type throws.
     */
    public static boolean isMisurazioneSoloMan(User user, String tipoMis) {
        boolean z =false;
        List listMis = user.getMisurazioni();
        Iterator iterator = listMis.iterator();
        while (iterator.hasNext()) {
            Misurazione mis = (Misurazione) iterator.next();
            if (mis.getTipomis().equals(tipoMis) && mis.getSolo_man().toUpperCase().equals("T")) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * Reads the ISO expiry stored by loadUserTables under the type-ISO key; a type with no entry
     * is invalid. The table must already be on the activity, so loadUserTables has to run first.
     */
    public static boolean isSubscriptionValid(MainActivity mainActivity, String tipoMis) {
        boolean valid = false;
        Date dateNow = Utility.getNow();
        Hashtable<String, String> subscriptionTable = (Hashtable<String, String>) mainActivity.get("TABLE_SUBSCRIPTION");
        String subscriptionEndDateS = subscriptionTable.get(tipoMis+"-ISO");
        if (subscriptionEndDateS != null) {
            Date subscriptionEndDate = Utility.getDateFromString(subscriptionTable.get(tipoMis+"-ISO"));
            // Strictly before: at the exact expiry instant or later the subscription counts as
            // expired.
            if (dateNow.before(subscriptionEndDate))
                valid = true;
        }
        return valid;
    }
}
