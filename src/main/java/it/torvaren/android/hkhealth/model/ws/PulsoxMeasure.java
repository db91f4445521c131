package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.torvaren.android.hkhealth.db.Pulsox;

/**
 * Pulse oximetry reading. The keys spo2 and pr are those of the web service's oximetry detail;
 * pi follows the record.
 */
public class PulsoxMeasure extends _BaseMeasure {

    private String spo2;
    private String pr;
    private String pi;

    public PulsoxMeasure(Pulsox rec){
        super(rec);
        this.spo2=rec.getValueSat();
        this.pr=rec.getValueFreq();
        this.pi=rec.getValuePi();
    }

    @JsonProperty("spo2")
    public String getSpo2() {
        return spo2;
    }

    @JsonProperty("pr")
    public String getPr() {
        return pr;
    }

    @JsonProperty("pi")
    public String getPi() {
        return pi;
    }
}
