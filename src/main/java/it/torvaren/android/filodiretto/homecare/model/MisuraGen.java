/*
 * Serializable record of seven strings that each of the four RegMisurazione classes holds as its
 * MisuraGen part. Every field starts as null and changes only through its setter. Values are
 * stored exactly as given, with no parsing or format check, so any format rule must be enforced by
 * the code that fills them.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class MisuraGen implements Serializable {
	
	private static final long serialVersionUID = 7029106596084257070L;
		
	private String data;
	private String ora;
	private String datarichinvio;
	private String orarichinvio;
	private String strumento;
	private String code;
	private String note;
	
	public void setData(String data) {
		this.data = data;
	}
	public void setOra(String ora) {
		this.ora = ora;
	}
	public void setDatarichinvio(String datarichinvio) {
		this.datarichinvio = datarichinvio;
	}
	public void setOrarichinvio(String orarichinvio) {
		this.orarichinvio = orarichinvio;
	}
	public void setStrumento(String strumento) {
		this.strumento = strumento;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getData() {
		return data;
	}
	public String getOra() {
		return ora;
	}
	public String getDatarichinvio() {
		return datarichinvio;
	}
	public String getOrarichinvio() {
		return orarichinvio;
	}
	public String getStrumento() {
		return strumento;
	}
	public String getCode() {
		return code;
	}
	public String getNote() {
		return note;
	}
	

}
