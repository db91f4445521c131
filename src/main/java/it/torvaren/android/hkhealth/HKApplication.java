/*
 * Serves as the process-wide Application that other code reaches through getInstance, holding one
 * Volley request queue and one Jackson ObjectMapper, each created on first use. onCreate stores
 * the instance and registers the measure data sources. Web-service calls append a service path to
 * a test or production base chosen by wsTestMode and post a JSON body through makeHttpRequest. The
 * listener then gets either the WSResult from parseWSResponse or an error code with the Volley
 * message. readJsonValue and writeValueAsString convert between JSON text and objects, returning
 * null after logging a failure.
 */
package it.torvaren.android.hkhealth;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.util.Utility;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HKApplication extends Application {

	public static final String TAG = HKApplication.class.getSimpleName();
	
	public static final boolean DEBUG = true;
	public static final String PREF_USER = "USER";
	public static final String TAG_MAN = "MAN";

	public static final int DAY_LIMIT = 10;
	public static final int POLLING_INTERVAL = 1;
	public static final int NOTIFY_INTERVAL = 1;
	/**
	 * Day-first date and 24-hour time patterns; dateTimeFormat is the two joined by a space.
	 */
	public static final String dateFormat = "dd/MM/yyyy";
	public static final String timeFormat = "HH:mm";
	public static final String dateTimeFormat = "dd/MM/yyyy HH:mm";

	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static HKApplication hkApplicationInstance;	
	
	private RequestQueue mRequestQueue;
	private ObjectMapper mapper;
	/**
	 * False selects the production base address in getWsBase.
	 */
	private boolean wsTestMode = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first, so getInstance already works for anything that the data source
		// registration triggers.
		hkApplicationInstance = this;

		// The measures' data sources that the background sender walks, whatever starts the
		// process: the sending alarm may start it with no page opened.
		_BaseDataSource.add(PressureDataSource.class);
		_BaseDataSource.add(PulsoxDataSource.class);
		_BaseDataSource.add(WeightDataSource.class);
		_BaseDataSource.add(GlycemiaDataSource.class);
	}

	/**
	 * Permette di ottenere una istanza di questo oggetto Application.
	 */
	public static synchronized HKApplication getInstance() {
	    return hkApplicationInstance;
	}

	/**
	 * Indica se i web service sono invocati in modalità TEST.
	 */
	public boolean isWsTestMode() {
		return wsTestMode;
	}

	/**
	 * Imposta il modo di invocazione dei web service (TEST o PROD).
	 * @param wsTestMode
	 */
	public void setWsTestMode(boolean wsTestMode) {
		this.wsTestMode = wsTestMode;
	}

	/**
     * Restituisce l'oggetto di gestione delle comunicazioni con i server 
     * remoti, inizializzandolo se in precedenza non fosse già stato 
     * instanziato.     
     */
    public RequestQueue getRequestQueue() {
        // Built lazily from the application context, so the queue is not tied to any activity's
        // lifetime.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }
    
    /**
     * Aggiunge una richiesta di connessione alla coda specificandone il relativo tag 
     * identificativo.
     * @param req
     * @param tag
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Aggiunge una richiesta di connessione alla coda.
     * @param req
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // Always uses the class tag, so cancelPendingRequests(TAG) also reaches requests queued
        // with an empty tag.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Annulla tutte le richieste di connessioni in coda identificate dal pattern tag 
     * specificato.
     * @param tag
     */
    public void cancelPendingRequests(Object tag) {
        // Does not create the queue just to cancel; with no queue there is nothing pending.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
	    
	/**
	 * Posts inputJson to url as a POST body. On success the raw response is logged, and
	 * parseWSResponse's result, possibly null, goes to listener.onResponse with requestTag. On
	 * failure the listener gets requestTag, an error code and the Volley message. Volley delivers
	 * both callbacks on the main thread.
	 */
	public void makeHttpRequest(String url, JSONObject inputJson, final String requestTag, final String service, final IHttpRequestResponseListener listener) {

		// il corpo della richiesta contiene le credenziali dell'utente: si registra solo l'indirizzo
		Utility.writeLog(Log.INFO, "makeHttpRequest", url);

		JsonObjectRequest jsonObjRequest = new JsonObjectRequest(
				Request.Method.POST,
				url,
				inputJson,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Utility.writeLog(Log.INFO, TAG, response.toString());
						listener.onResponse(requestTag, parseWSResponse(response, service));
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The code passed to the listener is the same for every error type; the
						// branches below differ only in what they log.
						int errCode = 12;
						// NoConnectionError is a subclass of NetworkError in Volley, so it is
						// excluded here to reach its own branch.
						if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
							Utility.writeLog(Log.ERROR, TAG, ": NetworkError", error);
							Mint.logEvent(TAG + " - NetworkError [" + error.getMessage() + "]", MintLogLevel.Debug);
						} else if (error instanceof ServerError) {
							Utility.writeLog(Log.ERROR, TAG, ": ServerError", error);
							Mint.logEvent(TAG + " - ServerError [" + error.getMessage() + "]", MintLogLevel.Debug);
						} else if (error instanceof AuthFailureError) {
							Utility.writeLog(Log.ERROR, TAG, ": AuthFailureError", error);
							Mint.logEvent(TAG + " - AuthFailureError [" + error.getMessage() + "]", MintLogLevel.Debug);
						} else if (error instanceof ParseError) {
							Utility.writeLog(Log.ERROR, TAG, ": ParseError", error);
							Mint.logEvent(TAG + " - ParseError [" + error.getMessage() + "]", MintLogLevel.Debug);
						} else if (error instanceof NoConnectionError) {
							Utility.writeLog(Log.ERROR, TAG, ": NoConnectionError", error);
							Mint.logEvent(TAG + " - NoConnectionError [" + error.getMessage() + "]", MintLogLevel.Debug);
						} else if (error instanceof TimeoutError) {
							Utility.writeLog(Log.ERROR, TAG, ": TimeoutError, error", error);
							Mint.logEvent(TAG + " - TimeoutError [" + error.getMessage() + "]", MintLogLevel.Debug);								
						}
						listener.onErrorResponse(requestTag, errCode, error.getMessage());
					}
				}
		);
		// 50-second timeout and zero retries, so each request is sent at most once; the backoff
		// multiplier stays at Volley's default.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Responses are neither served from nor stored in Volley's cache.
		jsonObjRequest.setShouldCache(false);					
		addToRequestQueue(jsonObjRequest, requestTag);
	}

	private String getWsBase() {
		// The base address comes from a string resource chosen by mode, and callers append the
		// service path directly, e.g. "/getUserInfo".
		return wsTestMode ? Utility.getResourceString(getBaseContext(), "ws_base_test") : Utility.getResourceString(getBaseContext(), "ws_base_prod");
	}
	
	public void getUserInfoHttpRequest (final IHttpRequestResponseListener listener, final String requestTag, String userID, String userPW) {

		String service = "/getUserInfo";
		
		String wsAddress = getWsBase() + service;
		
		// The builder adds nothing, so the final URL is the parsed address itself.
		Uri.Builder builder =  Uri.parse(wsAddress).buildUpon();		
		
		// This service sends an empty unit code; getPatients passes a real one in the same body
		// format.
		JSONObject inputJson = Utility.makeUserDataJson(userID, userPW, "");

		makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);
	}
	
	public void getPatientsHttpRequest(final IHttpRequestResponseListener listener, final String requestTag, String userID, String userPW, String unitCode) {

		String service = "/getPatients";
		
		String wsAddress = getWsBase() + service;
		
		Uri.Builder builder =  Uri.parse(wsAddress).buildUpon();		
				
		JSONObject inputJson = Utility.makeUserDataJson(userID, userPW, unitCode);

		makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);
	}

	public void regMeasureHttpRequest(final String service, final IHttpRequestResponseListener listener, final String requestTag, String sInputJson) throws JSONException {		
		
		String wsAddress = getWsBase() + service;
		
		Uri.Builder builder =  Uri.parse(wsAddress).buildUpon();	
		
		// The caller supplies the body as text; malformed text throws JSONException before any
		// request is queued.
		JSONObject inputJson = new JSONObject(sInputJson);		

		makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);
	}

	public WSResult parseWSResponse(JSONObject response, String service) {
		
		WSResult result = null;
		// il risultato del servizio è racchiuso nell'oggetto "d"
		JSONObject cleanResponse = response.optJSONObject("d");
		// A response without a "d" object yields null, so listeners receive a null WSResult in
		// that case.
		if (cleanResponse != null) {
			Integer cErr = cleanResponse.optInt("cErr");
			String errMsg = cleanResponse.optString("ErrMsg");
			if (cErr == null) {
				Mint.logEvent(TAG + ": server cErr is null", MintLogLevel.Error);
			} else {
				// JSONResult may be an object or an array; each opt call returns null for the form
				// that is absent, and both go to WSResult.
				JSONObject jsonResult = cleanResponse.optJSONObject("JSONResult");
				JSONArray jsonResultArray = cleanResponse.optJSONArray("JSONResult");
				if (jsonResult == null && jsonResultArray == null) {
					Mint.logEvent(TAG + ": jsonResult and jsonResultArray are null! Service: [" + service + "]", MintLogLevel.Error);
				}
				result = new WSResult(cErr, errMsg, jsonResult, jsonResultArray);
			}
		}
		return result;
	}
	
	private ObjectMapper getMapper() {
		if (mapper == null) {
			mapper = new ObjectMapper();
			// Accepts raw control characters inside JSON strings and ignores fields with no
			// matching property, so extra server fields do not fail parsing.
			mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		}
		return mapper;
	}

	public Object readJsonValue(String json, Class<?> valueType) {
		Object result = null;
		try {
			// Any IOException, including parse and mapping errors, is logged and sent to Mint, and
			// the method returns null.
			result = getMapper().readValue(json, valueType);
		} catch (IOException e) {
			e.printStackTrace();
			Utility.writeLog(Log.ERROR, "JSON", e.getMessage());
			Mint.logException(e);
		}				
		return result;
	}
	
	public Object readJsonValue(String json, CollectionType collectionType) {
		Object result = null;
		try {
			// Same conversion for typed collections; failures are reported only as a Mint event
			// and give null.
			result = getMapper().readValue(json, collectionType);
		} catch (IOException e) {
			e.printStackTrace();
			Mint.logEvent(TAG + " readJsonValue " + e.getMessage(), MintLogLevel.Error);
		}
		return result;
	}
	
	public String writeValueAsString(Object object) {
		String result = null;
		try {
			// Serialization failures are logged to Mint and return null instead of throwing.
			result = getMapper().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
			Mint.logEvent(TAG + " writeValueAsString " + e.getMessage(), MintLogLevel.Error);
		}
		return result;
	}
	
}
