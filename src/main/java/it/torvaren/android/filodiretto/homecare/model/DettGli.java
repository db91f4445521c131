/*
 * Holds a single Gli record in a serializable wrapper. Here Gli is the inner class declared below;
 * inside DettGli it shadows the top-level Gli of the same package, so the two types are not
 * interchangeable.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class DettGli implements Serializable {
	
	private static final long serialVersionUID = 4770168415314490671L;	
	private Gli gli; 

	public void setGli(Gli gli) {
		this.gli = gli;
	}

	public Gli getGli() {
		return gli;
	}
	
	/**
	 * This is a non-static inner class, so it is created as dett.new Gli(). It keeps a reference
	 * to its enclosing DettGli, which Java serialization writes along with it.
	 */
	public class Gli implements Serializable {

		private static final long serialVersionUID = -2773404275880633410L;
		private String glicemia;
		private String medicina;
		private String pasto;
		public void setGlicemia(String glicemia) {
			this.glicemia = glicemia;
		}
		public void setMedicina(String medicina) {
			this.medicina = medicina;
		}
		public void setPasto(String pasto) {
			this.pasto = pasto;
		}
		public String getGlicemia() {
			return glicemia;
		}
		public String getMedicina() {
			return medicina;
		}
		public String getPasto() {
			return pasto;
		}
		
	}
	
}
