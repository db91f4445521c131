/*
 * Serializable bean of fifteen per-user fields: fourteen Strings and one List<App_abi>. Values
 * pass straight through the setters and getters with no validation, trimming or format checks.
 * Every field starts null until its setter runs. The list is stored and returned by reference. The
 * accessors are arranged in a different order from the fields, so locate members by name rather
 * than by position.
 */
package it.torvaren.android.hkhealth.model.HC;

import java.io.Serializable;
import java.util.List;

public class Userinfo implements Serializable {
    private String username;
    private String lname;
    private String icode;
    private String sesso;
    /**
     * Held as an unparsed String, so no date format is enforced and comparisons are textual.
     */
    private String dob;
    private String codfisc;
    private String fname;
    /**
     * The tel and cell numbers are separate free-text Strings; neither is checked for digits or
     * length.
     */
    private String tel;
    private String cell;
    private String email;
    private String indirizzo;
    private String citta;
    /**
     * The setter stores the caller's list itself, so later changes to that list appear here.
     */
    private List<App_abi> app_abilitate;
    /**
     * A String rather than a boolean, so callers must compare its text themselves.
     */
    private String usepwd;
    private String clientID;
    /**
     * A fixed serialVersionUID keeps stored instances readable; editing it makes them fail to
     * deserialize.
     */
    private final static long serialVersionUID = 6283646715950808932L;

    public String getCitta() {
        return citta;
    }

    public String getUsepwd() {
        return usepwd;
    }

    public String getLname() {
        return lname;
    }

    public String getCodfisc() {
        return codfisc;
    }

    public String getCell() {
        return cell;
    }

    public String getTel() {
        return tel;
    }

    public String getIndirizzo() {
        return indirizzo;
    }

    public List<App_abi> getApp_abilitate() {
        return app_abilitate;
    }

    public String getClientID() {
        return clientID;
    }

    public String getSesso() {
        return sesso;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getDob() {
        return dob;
    }

    public String getFname() {
        return fname;
    }

    public String getIcode() {
        return icode;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public void setUsepwd(String usepwd) {
        this.usepwd = usepwd;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setCodfisc(String codfisc) {
        this.codfisc = codfisc;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setIndirizzo(String indirizzo) {
        this.indirizzo = indirizzo;
    }

    public void setApp_abilitate(List<App_abi> app_abilitate) {
        this.app_abilitate = app_abilitate;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setSesso(String sesso) {
        this.sesso = sesso;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setIcode(String icode) {
        this.icode = icode;
    }

}
