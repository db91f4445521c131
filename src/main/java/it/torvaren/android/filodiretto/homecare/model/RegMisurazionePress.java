/*
 * Request object combining action, type_parametro, a MisuraGen, a UserColl and a DettPress that
 * carries one Press record. Fields start as null and are filled only through setters, with no
 * validation between them.
 */
package it.torvaren.android.filodiretto.homecare.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RegMisurazionePress implements Serializable {
	 
	private static final long serialVersionUID = -8287937398671465038L;

	private String action;	
	private String type_parametro;
	private MisuraGen MisuraGen;
	private UserColl UserColl;
	private DettPress dett; 

	public void setAction(String action) {
		this.action = action;
	}

	public void setType_parametro(String type_parametro) {
		this.type_parametro = type_parametro;
	}
		
	/**
	 * Without this annotation, Jackson would derive userColl from the setter name; here the key
	 * stays UserColl, and misuraGen likewise becomes MisuraGen.
	 */
	@JsonProperty(value="UserColl")
	public void setUserColl(UserColl UserColl_p) {
		this.UserColl = UserColl_p;
	}
	
	@JsonProperty(value="MisuraGen")
	public void setMisuraGen(MisuraGen MisuraGen_p) {
		this.MisuraGen = MisuraGen_p;
	} 

	public void setDett(DettPress dett) {
		this.dett = dett;
	}

	public String getAction() {
		return action;
	}

	public String getType_parametro() {
		return type_parametro;
	}

	public UserColl getUserColl() {
		return UserColl;
	}

	public MisuraGen getMisuraGen() {
		return MisuraGen;
	}

	public DettPress getDett() {
		return dett;
	}

}
