/*
 * Builds log, message, error, request, preference and device tag strings by appending underscore
 * suffixes to HC, so each name extends its parent: for example, LOG_SERVICE_SEND is
 * "HOMECARE_LOG_SERVICE_SEND".
 */
package it.torvaren.android.filodiretto.homecare;

public class Tag {
	
	/**
	 * The fields are static but not final, and each one is computed once when the class loads, so
	 * reassigning HC later does not change the names already derived from it.
	 */
	public static String HC = "HOMECARE";

	public static String LOG = HC + "_LOG";
	public static String LOG_INIT = LOG + "_INIT";
	public static String LOG_SERVICE = LOG + "_SERVICE";
	public static String LOG_SERVICE_SEND = LOG_SERVICE + "_SEND";

	public static String MSG = HC + "_MSG";
	public static String MSG_GENERIC = MSG + "_GENERIC";

	public static String ERR = HC + "_ERR";
	public static String ERR_GENERIC = ERR + "_GENERIC";
	public static String ERR_NETWORK = ERR + "_NETWORK";

	public static String TAG = HC + "_TAG";
	public static String TAG_CALLCENTRALE = TAG + "_CALLCENTRALE";
	public static String TAG_CALLCENTRALE_TABLET = TAG_CALLCENTRALE + "_TABLET";
	public static String TAG_WEBSERVICE = TAG + "_WEBSERVICE";
	/**
	 * SplashScreen uses this as the request tag for the login user-info call.
	 */
	public static String TAG_WEBSERVICE_LOGIN = TAG_WEBSERVICE + "_LOGIN";
	public static String TAG_WEBSERVICE_NOTIFY = TAG_WEBSERVICE + "_NOTIFY";
	public static String TAG_WEBSERVICE_VIDEOCONFERENCE = TAG_WEBSERVICE + "_VIDEOCONFERENCE";
	public static String TAG_WEBSERVICE_VIDEOCONFERENCE_STATUS = TAG_WEBSERVICE_VIDEOCONFERENCE + "_STATUS";
	public static String TAG_WEBSERVICE_PUSH = TAG_WEBSERVICE + "_PUSH";

	public static String PREF = HC + "_PREF";
	public static String PREF_NOTIFY = PREF + "_NOTIFY";

	public static String DEVICE = HC + "_DEVICE";
	public static String DEVICE_CONNECT = DEVICE + "_CONNECT";
	public static String DEVICE_DISCONNECT = DEVICE + "_DISCONNECT";

}
