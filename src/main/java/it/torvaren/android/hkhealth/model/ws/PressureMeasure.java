/*
 * Builds the JSON body for a Pressure record on top of _BaseMeasure, adding three strings from the
 * record that Jackson exposes as sistolica, diastolica and frequenza.
 */
package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.torvaren.android.hkhealth.db.Pressure;

public class PressureMeasure extends _BaseMeasure{

    private String sistolica;
    private String diastolica;
    private String frequenza;

    /**
     * super(rec) fills the shared fields first. The three values are then copied exactly as the
     * record returns them, with no parsing, so null or empty strings reach the JSON unchanged.
     */
    public PressureMeasure(Pressure rec){
        super(rec);
        this.sistolica=rec.getValueSist();
        this.diastolica=rec.getValueDiast();
        this.frequenza=rec.getValueFreq();
    }

    @JsonProperty("sistolica")
    public String getSistolica() {
        return sistolica;
    }

    @JsonProperty("sistolica")
    public void setSistolica(String sistolica) {
        this.sistolica = sistolica;
    }

    @JsonProperty("diastolica")
    public String getDiastolica() {
        return diastolica;
    }

    @JsonProperty("diastolica")
    public void setDiastolica(String diastolica) {
        this.diastolica = diastolica;
    }

    @JsonProperty("frequenza")
    public String getFrequenza() {
        return frequenza;
    }

    @JsonProperty("frequenza")
    public void setFrequenza(String frequenza) {
        this.frequenza = frequenza;
    }
}
