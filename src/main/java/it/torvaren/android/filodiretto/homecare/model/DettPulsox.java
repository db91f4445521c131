/*
 * Serializable wrapper holding one Oss record; RegMisurazionePulsox keeps it as its dett field.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class DettPulsox implements Serializable {
	
	private static final long serialVersionUID = 8531663395977401057L;	
	private Oss oss; 

	public void setOss(Oss oss) {
		this.oss = oss;
	}

	public Oss getOss() {
		return oss;
	}
		
}
