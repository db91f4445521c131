/*
 * Immutable-by-default holder for one web-service outcome: an error code, a message, and an
 * optional JSONObject and JSONArray payload, all set in the constructor. Only the array can be
 * replaced afterwards. Unlike the model beans, it is not Serializable.
 */
package it.torvaren.android.hkhealth.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Risultati da Webservices
 *
 */
public class WSResult{

    /**
     * A boxed Integer, so it may be null; unboxing it without a check throws NullPointerException.
     */
    private Integer cErr;
    private String ErrMsg;
    private JSONObject jsonResult;
    private JSONArray jsonResultArray;

    public WSResult(Integer cErr, String errMsg, JSONObject jsonResult, JSONArray jsonResultArray) {
        this.cErr = cErr;
        // The capitalised field differs from the parameter errMsg, so no this. qualifier is
        // needed.
        ErrMsg = errMsg;
        this.jsonResult = jsonResult;
        this.jsonResultArray = jsonResultArray;
    }

    public Integer getcErr() {
        return cErr;
    }

    public String getErrMsg() {
        return ErrMsg;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public JSONArray getJsonResultArray() {
        return jsonResultArray;
    }

    /**
     * This is the only mutator; the code, message and object payload stay fixed after
     * construction.
     */
    public void setJsonResultArray(JSONArray jsonResultArray) {
        this.jsonResultArray = jsonResultArray;
    }
}
