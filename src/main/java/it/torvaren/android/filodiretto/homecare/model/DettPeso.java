/*
 * Serializable wrapper holding one Peso record; RegMisurazionePeso keeps it as its dett field.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class DettPeso implements Serializable {
	
	private static final long serialVersionUID = 4770168415314490671L;	
	private Peso peso;

	public void setPeso(Peso peso) {
		this.peso = peso;
	}

	public Peso getPeso() {
		return peso;
	}
}
