/*
 * Builds the JSON body for a Weight record: the shared fields come from _BaseMeasure, and the
 * value goes out as weight.
 */
package it.torvaren.android.hkhealth.model.ws;

import com.fasterxml.jackson.annotation.JsonProperty;

import it.torvaren.android.hkhealth.db.Weight;

public class WeightMeasure extends _BaseMeasure {

    private String weight;

    public WeightMeasure(Weight weight) {

        super(weight);

        this.weight=weight.getValue();
    }

    /**
     * There is no setter, so only the constructor sets this value.
     */
    @JsonProperty("weight")
    public String getWeight() {
        return weight;
    }
}
