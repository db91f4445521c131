/*
 * Receives a JSON object with data, ora, panic and panicmessage. The field and the accessors carry
 * the same name, so Jackson sees one property for each name. It builds instances through the
 * implicit no-argument constructor and then fills the values.
 */
package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

public class _MeasureResult {

    @JsonProperty("data")
    private String data;
    @JsonProperty("ora")
    private String ora;
    /**
     * This is a boxed Boolean, so it stays null when the JSON has no panic value. Unboxing
     * getPanic() in a condition would then throw NullPointerException.
     */
    @JsonProperty("panic")
    private Boolean panic;
    @JsonProperty("panicmessage")
    private String panicmessage;

    @JsonProperty("data")
    public String getData() {
        return this.data;
    }

    @JsonProperty("data")
    public void setData(String data) {
        this.data = data;
    }

    @JsonProperty("ora")
    public String getOra() {
        return this.ora;
    }

    @JsonProperty("ora")
    public void setOra(String ora) {
        this.ora = ora;
    }

    @JsonProperty("panic")
    public Boolean getPanic() {
        return this.panic;
    }

    @JsonProperty("panic")
    public void setPanic(Boolean panic) {
        this.panic = panic;
    }

    @JsonProperty("panicmessage")
    public String getPanicmessage() {
        return this.panicmessage;
    }

    @JsonProperty("panicmessage")
    public void setPanicmessage(String panicmessage) {
        this.panicmessage = panicmessage;
    }
}
