/*
 * Serializable bean of five String fields with plain accessors. It has no @JsonProperty, so
 * Jackson derives each key from the accessor name; for example, getSpIcode maps to "spIcode". No
 * field is validated.
 */
package it.torvaren.android.hkhealth.model;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

/**
 * Jackson uses "LUO" as this class's type id only where polymorphic type information is written or
 * read by name.
 */
@JsonTypeName("LUO")
public class UO implements Serializable {
    private String spIcode;
    private String spUcode;
    private String spShnam;
    private String spExdes;
    private String spNotes;
    /**
     * Keep this value fixed so stored UO instances still deserialize.
     */
    private final static long serialVersionUID = -9079625509438880637L;

    public String getSpIcode() {
        return spIcode;
    }

    public void setSpIcode(String spIcode) {
        this.spIcode = spIcode;
    }

    public String getSpUcode() {
        return spUcode;
    }

    public void setSpUcode(String spUcode) {
        this.spUcode = spUcode;
    }

    public String getSpShnam() {
        return spShnam;
    }

    public void setSpShnam(String spShnam) {
        this.spShnam = spShnam;
    }

    public String getSpExdes() {
        return spExdes;
    }

    public void setSpExdes(String spExdes) {
        this.spExdes = spExdes;
    }

    public String getSpNotes() {
        return spNotes;
    }

    public void setSpNotes(String spNotes) {
        this.spNotes = spNotes;
    }
}
