/*
 * Plain serializable record of three strings, glicemia, medicina and pasto, stored as given with
 * no check. It has the same fields as the inner Gli classes in DettGli and RegMisurazioneGli, but
 * it is a separate type.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class Gli implements Serializable {
			
   	private static final long serialVersionUID = -2773404275880633410L;
	private String glicemia;
	private String medicina;
	private String pasto;
	
	public void setGlicemia(String glicemia) {
		this.glicemia = glicemia;
	}
	public void setMedicina(String medicina) {
		this.medicina = medicina;
	}
	public void setPasto(String pasto) {
		this.pasto = pasto;
	}
	public String getGlicemia() {
		return glicemia;
	}
	public String getMedicina() {
		return medicina;
	}
	public String getPasto() {
		return pasto;
	}
}
