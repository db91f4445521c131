/*
 * Serializable record of nine strings, peso through vfr, each with one setter and one getter.
 * Nothing is parsed or computed: bmi, for example, stays whatever string was set and is not
 * derived from the other fields. DettPeso carries one instance inside RegMisurazionePeso.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class Peso implements Serializable {		

	
	private static final long serialVersionUID = 5542046050631465865L;
	
	private String peso;
	private String magra;
	private String grassa;
	private String muscolare;
	private String ossea;
	/**
	 * The underscore carries into setPerc_acqua and getPerc_acqua, so bean-based tools see this
	 * property as perc_acqua.
	 */
	private String perc_acqua;
	private String dci;
	private String bmi;
	private String vfr;
	public void setPeso(String peso) {
		this.peso = peso;
	}
	public void setMagra(String magra) {
		this.magra = magra;
	}
	public void setGrassa(String grassa) {
		this.grassa = grassa;
	}
	public void setMuscolare(String muscolare) {
		this.muscolare = muscolare;
	}
	public void setOssea(String ossea) {
		this.ossea = ossea;
	}
	public void setPerc_acqua(String perc_acqua) {
		this.perc_acqua = perc_acqua;
	}
	public void setDci(String dci) {
		this.dci = dci;
	}
	public void setBmi(String bmi) {
		this.bmi = bmi;
	}
	public void setVfr(String vfr) {
		this.vfr = vfr;
	}
	public String getPeso() {
		return peso;
	}
	public String getMagra() {
		return magra;
	}
	public String getGrassa() {
		return grassa;
	}
	public String getMuscolare() {
		return muscolare;
	}
	public String getOssea() {
		return ossea;
	}
	public String getPerc_acqua() {
		return perc_acqua;
	}
	public String getDci() {
		return dci;
	}
	public String getBmi() {
		return bmi;
	}
	public String getVfr() {
		return vfr;
	}
	
	 
}
