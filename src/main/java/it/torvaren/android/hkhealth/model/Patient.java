/*
 * Jackson-mapped bean for one patient record. Each field, getter and setter carries @JsonProperty
 * with the same key, which pins the JSON name regardless of how Jackson would derive it from the
 * accessor. Ten fields are Strings. Eight are typed Object, so they hold whatever untyped value
 * Jackson builds from the JSON. isMonitored is a boxed Boolean, so a missing key leaves it null.
 * Nothing is validated or converted beyond what Jackson does during binding.
 */
package it.torvaren.android.hkhealth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Patient implements Serializable {

    /**
     * When changing a JSON key, update the field annotation and both accessor annotations together
     * so they still name one property.
     */
    @JsonProperty("paIcode")
    private String paIcode;
    @JsonProperty("paIperm")
    private String paIperm;
    @JsonProperty("paLname")
    private String paLname;
    @JsonProperty("paFname")
    private String paFname;
    @JsonProperty("paBirth")
    private String paBirth;
    /**
     * Declared String, so a numeric JSON value arrives here as text through Jackson's scalar
     * coercion.
     */
    @JsonProperty("paEta")
    private String paEta;
    @JsonProperty("paCell")
    private String paCell;
    @JsonProperty("paEmail")
    private String paEmail;
    @JsonProperty("paSesso")
    private String paSesso;
    @JsonProperty("paFiscale")
    private String paFiscale;
    /**
     * Jackson's untyped binding stores a String, a number, a Boolean, a LinkedHashMap, an
     * ArrayList or null here, so test with instanceof before casting.
     */
    @JsonProperty("paAddr1")
    private Object paAddr1;
    @JsonProperty("paSiteid")
    private Object paSiteid;
    @JsonProperty("paSitepwd")
    private Object paSitepwd;
    @JsonProperty("icnt1Icode")
    private Object icnt1Icode;
    @JsonProperty("icnt1Cname")
    private Object icnt1Cname;
    /**
     * Boxed Boolean: an absent or null key leaves null, and unboxing that in a condition throws
     * NullPointerException.
     */
    @JsonProperty("isMonitored")
    private Boolean isMonitored;
    @JsonProperty("pdIcode")
    private Object pdIcode;
    @JsonProperty("pdTreason")
    private String pdTreason;
    @JsonProperty("pdPttdiag")
    private String pdPttdiag;
    @JsonProperty("lMedRif")
    private Object lMedRif;
    /**
     * Java serialization of the Object fields succeeds only if they hold serializable values, as
     * Jackson's untyped values are.
     */
    private final static long serialVersionUID = -8650869866482878471L;

    @JsonProperty("paIcode")
    public String getPaIcode() {
        return paIcode;
    }

    @JsonProperty("paIcode")
    public void setPaIcode(String paIcode) {
        this.paIcode = paIcode;
    }

    @JsonProperty("paIperm")
    public String getPaIperm() {
        return paIperm;
    }

    @JsonProperty("paIperm")
    public void setPaIperm(String paIperm) {
        this.paIperm = paIperm;
    }

    @JsonProperty("paLname")
    public String getPaLname() {
        return paLname;
    }

    @JsonProperty("paLname")
    public void setPaLname(String paLname) {
        this.paLname = paLname;
    }

    @JsonProperty("paFname")
    public String getPaFname() {
        return paFname;
    }

    @JsonProperty("paFname")
    public void setPaFname(String paFname) {
        this.paFname = paFname;
    }

    @JsonProperty("paBirth")
    public String getPaBirth() {
        return paBirth;
    }

    @JsonProperty("paBirth")
    public void setPaBirth(String paBirth) {
        this.paBirth = paBirth;
    }

    @JsonProperty("paEta")
    public String getPaEta() {
        return paEta;
    }

    @JsonProperty("paEta")
    public void setPaEta(String paEta) {
        this.paEta = paEta;
    }

    @JsonProperty("paCell")
    public String getPaCell() {
        return paCell;
    }

    @JsonProperty("paCell")
    public void setPaCell(String paCell) {
        this.paCell = paCell;
    }

    @JsonProperty("paEmail")
    public String getPaEmail() {
        return paEmail;
    }

    @JsonProperty("paEmail")
    public void setPaEmail(String paEmail) {
        this.paEmail = paEmail;
    }

    @JsonProperty("paSesso")
    public String getPaSesso() {
        return paSesso;
    }

    @JsonProperty("paSesso")
    public void setPaSesso(String paSesso) {
        this.paSesso = paSesso;
    }

    @JsonProperty("paFiscale")
    public String getPaFiscale() {
        return paFiscale;
    }

    @JsonProperty("paFiscale")
    public void setPaFiscale(String paFiscale) {
        this.paFiscale = paFiscale;
    }

    @JsonProperty("paAddr1")
    public Object getPaAddr1() {
        return paAddr1;
    }

    @JsonProperty("paAddr1")
    public void setPaAddr1(Object paAddr1) {
        this.paAddr1 = paAddr1;
    }

    @JsonProperty("paSiteid")
    public Object getPaSiteid() {
        return paSiteid;
    }

    @JsonProperty("paSiteid")
    public void setPaSiteid(Object paSiteid) {
        this.paSiteid = paSiteid;
    }

    @JsonProperty("paSitepwd")
    public Object getPaSitepwd() {
        return paSitepwd;
    }

    @JsonProperty("paSitepwd")
    public void setPaSitepwd(Object paSitepwd) {
        this.paSitepwd = paSitepwd;
    }

    @JsonProperty("icnt1Icode")
    public Object getIcnt1Icode() {
        return icnt1Icode;
    }

    @JsonProperty("icnt1Icode")
    public void setIcnt1Icode(Object icnt1Icode) {
        this.icnt1Icode = icnt1Icode;
    }

    @JsonProperty("icnt1Cname")
    public Object getIcnt1Cname() {
        return icnt1Cname;
    }

    @JsonProperty("icnt1Cname")
    public void setIcnt1Cname(Object icnt1Cname) {
        this.icnt1Cname = icnt1Cname;
    }

    @JsonProperty("isMonitored")
    public Boolean getIsMonitored() {
        return isMonitored;
    }

    @JsonProperty("isMonitored")
    public void setIsMonitored(Boolean isMonitored) {
        this.isMonitored = isMonitored;
    }

    @JsonProperty("pdIcode")
    public Object getPdIcode() {
        return pdIcode;
    }

    @JsonProperty("pdIcode")
    public void setPdIcode(Object pdIcode) {
        this.pdIcode = pdIcode;
    }

    @JsonProperty("pdTreason")
    public String getPdTreason() {
        return pdTreason;
    }

    @JsonProperty("pdTreason")
    public void setPdTreason(String pdTreason) {
        this.pdTreason = pdTreason;
    }

    @JsonProperty("pdPttdiag")
    public String getPdPttdiag() {
        return pdPttdiag;
    }

    @JsonProperty("pdPttdiag")
    public void setPdPttdiag(String pdPttdiag) {
        this.pdPttdiag = pdPttdiag;
    }

    /**
     * Without the annotation, Jackson would derive the name "lmedRif" from getLMedRif, lowercasing
     * the leading capitals. The annotation keeps it "lMedRif".
     */
    @JsonProperty("lMedRif")
    public Object getLMedRif() {
        return lMedRif;
    }

    @JsonProperty("lMedRif")
    public void setLMedRif(Object lMedRif) {
        this.lMedRif = lMedRif;
    }

}
