/*
 * Serializable holder of two strings, spo2 and pr, stored as given; DettPulsox carries one
 * instance for RegMisurazionePulsox.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class Oss implements Serializable {
	 
	private static final long serialVersionUID = 1934812159138214942L;	 	
	
	private String spo2 ;
	private String pr ;
	
	public void setSpo2(String spo2) {
		this.spo2 = spo2;
	}
	public void setPr(String pr) {
		this.pr = pr;
	}
	public String getSpo2() {
		return spo2;
	}
	public String getPr() {
		return pr;
	}
}
