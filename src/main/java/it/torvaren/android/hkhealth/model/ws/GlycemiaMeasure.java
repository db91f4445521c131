/*
 * Builds the JSON body for a Glycemia record: the constructor lets _BaseMeasure copy the shared
 * record fields, then copies the value, medicine and meal strings, which Jackson writes under the
 * names glicemia, medicina and pasto.
 */
package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.torvaren.android.hkhealth.db.Glycemia;

public class GlycemiaMeasure extends _BaseMeasure {

    private String glicemia;
    private String medicina;
    private String pasto;

    /**
     * A null rec fails with NullPointerException inside super(rec), before any field of this class
     * is set.
     */
    public GlycemiaMeasure(Glycemia rec){
        super(rec);
        this.glicemia=rec.getValue();
        this.medicina=rec.getMed();
        this.pasto=rec.getMeal();
    }

    @JsonProperty("glicemia")
    public String getGlicemia() {
        return glicemia;
    }

    @JsonProperty("glicemia")
    public void setGlicemia(String glicemia) {
        this.glicemia = glicemia;
    }

    @JsonProperty("medicina")
    public String getMedicina() {
        return medicina;
    }

    @JsonProperty("medicina")
    public void setMedicina(String medicina) {
        this.medicina = medicina;
    }

    @JsonProperty("pasto")
    public String getPasto() {
        return pasto;
    }

    @JsonProperty("pasto")
    public void setPasto(String pasto) {
        this.pasto = pasto;
    }

}
