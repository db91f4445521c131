/*
 * Base state for a stored measurement record: the id, patient, instrument, measurement, send and
 * notification timestamps, user data and note that _BaseDataSource maps to the shared columns,
 * plus a selection flag that is not stored. Subclasses add their own fields and name their
 * parameter resource. The formatting getters parse a timestamp with the pattern yyyy/MM/dd HH:mm
 * and rewrite it in a display form, returning null and logging to Mint when the text does not
 * match.
 */
package it.torvaren.android.hkhealth.db;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class _BaseRecord {
    /**
     * Kept only in memory: _BaseDataSource never reads or writes it, so every record loaded from
     * the database starts unselected.
     */
    protected boolean selected;

    /**
     * 0 until filled from the _id column; updateRecord and deleteRecord match rows by this value.
     */
    protected long id;
    protected String patient;

    protected String dateMis;

    protected String instr;

    /**
     * Null until sent; the data source treats a NULL date_send as unsent.
     */
    protected String dateSend;
    protected String dateSendReq;

    protected String userData;

    protected String userType;

    protected String lastNotify;

    protected String note;

    public abstract String getParamNameRes();

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPatient() {
        return patient;
    }

    public void setPatient(String patient) {
        this.patient = patient;
    }

    public String getDateMis() {
        return dateMis;
    }

    /**
     * A value in yyyy/MM/dd HH:mm form becomes dd/MM/yy HH:mm, day first with a two-digit year;
     * text that does not fit the source pattern is logged and yields null.
     */
    public String getDateMisShort() {

        SimpleDateFormat sourceFormat;
        SimpleDateFormat targetFormat;

        sourceFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        targetFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);

        try {

            Date dt = sourceFormat.parse(this.dateMis);
            return targetFormat.format(dt.getTime());
        }
        catch (ParseException e) {
            Mint.logEvent(getClass().getSimpleName() + " getDateMisShort exc. " + e.getMessage(), MintLogLevel.Error);
        }

        return null;

    }

    public void setDateMis(String dateMis) {
        this.dateMis = dateMis;
    }

    public String getInstr() {
        return instr;
    }

    public void setInstr(String instr) {
        this.instr = instr;
    }

    public String getDateSendReq() {
        return dateSendReq;
    }

    public void setDateSendReq(String dateSendReq) {
        this.dateSendReq = dateSendReq;
    }

    public String getDateSend() {
        return dateSend;
    }

    public String getDateSendShort() {
        // The null check comes first because getDateShort hands its text straight to the parser.
        return dateSend == null ? null : getDateShort(dateSend);
    }

    public void setDateSend(String dateSend) {
        this.dateSend = dateSend;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getLastNotify() {
        return lastNotify;
    }

    public void setLastNotify(String lastNotify) {
        this.lastNotify = lastNotify;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        this.selected = !this.selected;
    }

    public String getMisDate() {
        return getDate(dateMis);
    }

    public String getMisTime() {
        return getTime(dateMis);
    }

    public String getSendReqDate() {
        return getDate(dateSendReq);
    }

    public String getSendReqTime() {
        return getTime(dateSendReq);
    }

    public String getDateSendReqShort() {
        return dateSendReq == null ? null : getDateShort(dateSendReq);
    }

    /**
     * Same conversion as getDateMisShort, for any timestamp in the source pattern.
     */
    private String getDateShort(String sDate) {

        SimpleDateFormat sourceFormat;
        SimpleDateFormat targetFormat;

        sourceFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        targetFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);

        try {

            Date dt = sourceFormat.parse(sDate);
            return targetFormat.format(dt.getTime());
        }
        catch (ParseException e) {
            Mint.logEvent(getClass().getSimpleName() + " getDateShort exc. " + e.getMessage(), MintLogLevel.Error);
        }

        return null;

    }

    /**
     * Keeps only the date part, day first with a four-digit year.
     */
    private String getDate(String date) {

        SimpleDateFormat sourceFormat;
        SimpleDateFormat dateFormat;

        sourceFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {

            Date dt = sourceFormat.parse(date);
            return dateFormat.format(dt.getTime());
        }
        catch (ParseException e) {
            Mint.logEvent(getClass().getSimpleName() + " getDate exc. " + e.getMessage(), MintLogLevel.Error);
        }

        return null;

    }

    /**
     * Keeps only hours and minutes, on a 24-hour clock.
     */
    private String getTime(String date) {

        SimpleDateFormat sourceFormat;
        SimpleDateFormat dateFormat;

        sourceFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        dateFormat = new SimpleDateFormat("HH:mm", Locale.US);

        try {

            Date dt = sourceFormat.parse(date);
            return dateFormat.format(dt.getTime());
        }
        catch (ParseException e) {
            Mint.logEvent(getClass().getSimpleName() + " getTime exc. " + e.getMessage(), MintLogLevel.Error);
        }

        return null;

    }

    public abstract String toString();
}
