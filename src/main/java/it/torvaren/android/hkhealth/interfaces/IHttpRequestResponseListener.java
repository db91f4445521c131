/*
 * Callback pair for a request: success delivers a WSResult, failure delivers an error code and
 * message, both keyed by requestId.
 */
package it.torvaren.android.hkhealth.interfaces;

import it.torvaren.android.hkhealth.model.WSResult;

public interface IHttpRequestResponseListener {
	public void onResponse(String requestId, WSResult wsResult);

	public void onErrorResponse(String requestId, int errCode, String errMsg);
}
