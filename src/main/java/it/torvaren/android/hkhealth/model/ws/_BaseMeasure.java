/*
 * Holds the fields that every measure payload shares and maps each one to a fixed JSON name
 * through @JsonProperty on its getter and setter. Subclasses pass their database record to this
 * constructor, which copies patient, date, time, instrument and send-request date and time from
 * it; the subclass then adds its own values. paicode and unitCode do not come from the record and
 * start as empty strings, so they stay empty unless a caller sets them before serialization.
 */
package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.torvaren.android.hkhealth.db._BaseRecord;

public abstract class _BaseMeasure {

    private String paicode = "";
    private String pamail;
    private String unitCode;
    private String data;
    private String ora;
    private String strumento;
    private String datarichinvio;
    private String orarichinvio;

    /**
     * Every value is copied as the record returns it. A null rec throws NullPointerException on
     * the first getter call.
     */
    public _BaseMeasure(_BaseRecord rec) {
        this.pamail=rec.getPatient();
        this.unitCode="";
        this.data=rec.getMisDate();
        this.ora=rec.getMisTime();
        this.strumento=rec.getInstr();
        this.datarichinvio = rec.getSendReqDate();
        this.orarichinvio = rec.getSendReqTime();
    }

    @JsonProperty("paicode")
    public String getPaicode() {
        return paicode;
    }

    @JsonProperty("paicode")
    public void setPaicode(String paicode) {
        this.paicode = paicode;
    }

    @JsonProperty("pamail")
    public String getPamail() {
        return pamail;
    }

    @JsonProperty("pamail")
    public void setPamail(String pamail) {
        this.pamail = pamail;
    }

    /**
     * The JSON name is unitCode, in camel case unlike the other all-lowercase names, so the
     * receiving side must use that exact spelling.
     */
    @JsonProperty("unitCode")
    public String getUnitCode() {
        return unitCode;
    }

    @JsonProperty("unitCode")
    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    @JsonProperty("data")
    public String getData() {
        return data;
    }

    @JsonProperty("data")
    public void setData(String data) {
        this.data = data;
    }

    @JsonProperty("ora")
    public String getOra() {
        return ora;
    }

    @JsonProperty("ora")
    public void setOra(String ora) {
        this.ora = ora;
    }

    @JsonProperty("strumento")
    public String getStrumento() {
        return strumento;
    }

    @JsonProperty("strumento")
    public void setStrumento(String strumento) {
        this.strumento = strumento;
    }

    @JsonProperty("datarichinvio")
    public String getDatarichinvio() {
        return datarichinvio;
    }

    @JsonProperty("datarichinvio")
    public void setDatarichinvio(String datarichinvio) {
        this.datarichinvio = datarichinvio;
    }

    @JsonProperty("orarichinvio")
    public String getOrarichinvio() {
        return orarichinvio;
    }

    @JsonProperty("orarichinvio")
    public void setOrarichinvio(String orarichinvio) {
        this.orarichinvio = orarichinvio;
    }

}
