/*
 * Serializable holder of three strings, datada, dataa and stato. Each one is set and read through
 * its own accessor, and nothing checks how datada relates to dataa.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class datinotify implements Serializable {

	private static final long serialVersionUID = 5634641441725264073L;	
	private String datada ;
	private String dataa;
	private String stato;
	
	public void setDatada(String datada) {
		this.datada = datada;
	}
	public void setDataa(String dataa) {
		this.dataa = dataa;
	}
	public void setStato(String stato) {
		this.stato = stato;
	}
	public String getDatada() {
		return datada;
	}
	public String getDataa() {
		return dataa;
	}
	public String getStato() {
		return stato;
	}
	
}
