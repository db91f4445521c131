/*
 * Serializable holder of three strings, Username, UserPWD and AppName, that each RegMisurazione
 * request carries. The setters assign without this. because the lowercase parameter names differ
 * in case from the capitalized fields.
 */
package it.torvaren.android.filodiretto.homecare.model;

import java.io.Serializable;

public class UserColl implements Serializable {
	

	private static final long serialVersionUID = -4008344384977871157L;
	
	private String Username;
	private String UserPWD;
	private String AppName;
	
	public void setUsername(String username) {
		Username = username;
	}
	public void setUserPWD(String userPWD) {
		UserPWD = userPWD;
	}
	public void setAppName(String appName) {
		AppName = appName;
	}
	public String getUsername() {
		return Username;
	}
	public String getUserPWD() {
		return UserPWD;
	}
	public String getAppName() {
		return AppName;
	}
	
}
