/*
 * Request object combining action, type_parametro, a MisuraGen, a UserColl and a DettGli detail.
 * Unlike the Peso, Press and Pulsox variants, the detail type here is the DettGli nested in this
 * file. Inside this class, that member class shadows the top-level DettGli of the same package.
 */
package it.torvaren.android.filodiretto.homecare.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RegMisurazioneGli implements Serializable {
	 
	private static final long serialVersionUID = -8287937398671465038L;

	private String action;	
	private String type_parametro;
	private MisuraGen MisuraGen;
	private UserColl UserColl;
	/**
	 * The type is RegMisurazioneGli.DettGli, so a top-level DettGli object cannot be passed to
	 * setDett.
	 */
	private DettGli dett; 

	public void setAction(String action) {
		this.action = action;
	}

	public void setType_parametro(String type_parametro) {
		this.type_parametro = type_parametro;
	}
		
	/**
	 * Sets the JSON property name to UserColl with a capital U, where Jackson's default from
	 * setUserColl would be userColl. The same holds for MisuraGen below.
	 */
	@JsonProperty(value="UserColl")
	public void setUserColl(UserColl UserColl_p) {
		this.UserColl = UserColl_p;
	}
	
	@JsonProperty(value="MisuraGen")
	public void setMisuraGen(MisuraGen MisuraGen_p) {
		this.MisuraGen = MisuraGen_p;
	} 

	public void setDett(DettGli dett) {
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

	public DettGli getDett() {
		return dett;
	}
	
	/**
	 * This class and its Gli are non-static, so they are built as reg.new DettGli() and then
	 * dett.new Gli(). Each level keeps a reference to its enclosing object, and Java serialization
	 * writes those objects as well.
	 */
	public class DettGli implements Serializable {

		private static final long serialVersionUID = 4770168415314490671L;
		
		private Gli gli; 

		public void setGli(Gli gli) {
			this.gli = gli;
		}

		public Gli getGli() {
			return gli;
		}
		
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
}
