/*
 * Serializable record of three strings, sistolica, diastolica and frequenza. They are kept as
 * given, with no numeric parsing and no range check. DettPress carries one instance for
 * RegMisurazionePress.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class Press implements Serializable {
	
	private static final long serialVersionUID = 3641474462057683643L;
	private String sistolica;
	private String diastolica;
	private String frequenza;
	
	public void setSistolica(String sistolica) {
		this.sistolica = sistolica;
	}
	public void setDiastolica(String diastolica) {
		this.diastolica = diastolica;
	}
	public void setFrequenza(String frequenza) {
		this.frequenza = frequenza;
	}
	public String getSistolica() {
		return sistolica;
	}
	public String getDiastolica() {
		return diastolica;
	}
	public String getFrequenza() {
		return frequenza;
	}

}
