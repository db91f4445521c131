/*
 * Jackson wrapper binding the JSON key "Patient" to a list of Patient objects, exposed through one
 * getter and one setter.
 */
package it.torvaren.android.hkhealth.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientList implements Serializable {

	/**
	 * The key is capitalised, so it must be named explicitly; from getPatient Jackson would derive
	 * "patient".
	 */
	@JsonProperty("Patient")
	private List<Patient> Patient = new ArrayList<Patient>();
	private final static long serialVersionUID = -3002174474359990319L;

	/**
	 * 
	 * 
	 * @return
	 *     The Patient
	 */
	@JsonProperty("Patient")
	public List<Patient> getPatient() {
		// This never returns null because the list starts empty, unless setPatient was given null
		// or the JSON held an explicit null.
		return Patient;
	}

	/**
	 * 
	 * 
	 * @param Patient
	 *     The Patient
	 */
	@JsonProperty("Patient")
	public void setPatient(List<Patient> Patient) {
		this.Patient = Patient;
	}

}
