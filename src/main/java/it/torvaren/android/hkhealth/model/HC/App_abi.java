package it.torvaren.android.hkhealth.model.HC;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An app the user is enabled for, as the login service sends it: its fields are kept as they
 * come, and written back the same way when the user is saved.
 */
public class App_abi implements Serializable {

    private LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();
    private final static long serialVersionUID = 1L;

    @JsonAnyGetter
    public Map<String, Object> getFields() {
        return fields;
    }

    @JsonAnySetter
    public void setField(String name, Object value) {
        fields.put(name, value);
    }
}
