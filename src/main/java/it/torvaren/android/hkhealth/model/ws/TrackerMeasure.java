/*
 * Builds the JSON body for a Tracker record: _BaseMeasure supplies the shared fields, and this
 * class adds the step, distance and kcal strings copied in the constructor.
 */
package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.torvaren.android.hkhealth.db.Tracker;

public class TrackerMeasure extends _BaseMeasure {

    private String step;
    private String dist;
    private String kcal;

    public TrackerMeasure(Tracker rec){
        super(rec);
        this.step=rec.getValueStep();
        this.dist=rec.getValueDist();
        this.kcal=rec.getValueKcal();
    }

    /**
     * The JSON names differ from the Java names: step is written as passi, and dist below is
     * written as km.
     */
    @JsonProperty("passi")
    public String getStep() {
        return step;
    }

    @JsonProperty("passi")
    public void setStep(String step) {
        this.step=step;
    }

    @JsonProperty("km")
    public String getDist() {
        return dist;
    }

    @JsonProperty("km")
    public void setDist(String dist) {
        this.dist=dist;
    }

    @JsonProperty("kcal")
    public String getKcal() {
        return kcal;
    }

    @JsonProperty("kcal")
    public void setKcal(String kcal) {
        this.kcal=kcal;
    }

}
