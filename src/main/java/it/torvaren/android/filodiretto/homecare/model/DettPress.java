/*
 * Serializable wrapper holding one Press record; RegMisurazionePress keeps it as its dett field.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class DettPress implements Serializable {
	
	private static final long serialVersionUID = 4770168415314490671L;	
	private Press press; 

	public void setPress(Press press) {
		this.press = press;
	}
	public Press getPress() {
		return press;
	}
}
