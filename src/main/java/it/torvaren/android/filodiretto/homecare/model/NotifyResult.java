/*
 * Serializable bean of eight fields, seven strings and one list of App_abi, filled through setters
 * and read through getters. Nothing is derived or checked between the fields.
 */
package it.torvaren.android.filodiretto.homecare.model;

import it.torvaren.android.hkhealth.model.HC.App_abi;

import java.io.Serializable;
import java.util.List;

public class NotifyResult implements Serializable {
	
	
	private static final long serialVersionUID = 4756095528301850905L;
	
	private String idnotify;
	private String datanotify;
	private String oranotify;
	private String stato;
	private String valnotify;
	/**
	 * The list passed to setApp_abi is stored as that same reference, and getApp_abi returns it
	 * again. Later changes to the list therefore show up here. Java serialization of this object
	 * works only if the list and its elements are serializable at that moment.
	 */
	private List<App_abi> app_abi;
	private String descrabi;
	private String userid;
	
	public void setIdnotify(String idnotify) {
		this.idnotify = idnotify;
	}
	public void setDatanotify(String datanotify) {
		this.datanotify = datanotify;
	}
	public void setOraNotify(String oranotify) {
		this.oranotify = oranotify;
	}
	public void setStato(String stato) {
		this.stato = stato;
	}
	public void setValnotify(String valnotify) {
		this.valnotify = valnotify;
	}
	public void setApp_abi(List<App_abi> app_abi) {
		this.app_abi = app_abi;
	}
	public void setDescrabi(String descrabi) {
		this.descrabi = descrabi;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getIdnotify() {
		return idnotify;
	}
	public String getDatanotify() {
		return datanotify;
	}
	public String getOranotify() {
		return oranotify;
	}
	public String getStato() {
		return stato;
	}
	public String getValnotify() {
		return valnotify;
	}
	public List<App_abi> getApp_abi() {
		return app_abi;
	}
	public String getDescrabi() {
		return descrabi;
	}
	public String getUserid() {
		return userid;
	}

	 
}
