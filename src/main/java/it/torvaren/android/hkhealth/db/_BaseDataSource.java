/*
 * Generic SQLite access for measurement records. Each concrete subclass supplies its table name,
 * column list, record factory and the two hooks that copy its own fields, and this base class
 * handles the columns every record shares. Every public operation opens the writable database from
 * the _MonitorDB helper, runs its statement, turns cursor rows into records through cursorToPOJO,
 * and closes the helper before returning, so no connection is held between calls. Reads go through
 * getQueryCursor, which builds the selection and leaves the cursor on its first row. A static list
 * lets data source classes register themselves for later lookup.
 */
package it.torvaren.android.hkhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.hkhealth.util.Utility;

import java.util.ArrayList;
import java.util.List;

public abstract class _BaseDataSource <T extends _BaseRecord> {

    /**
     * Set by open() at the start of each operation and only usable until close() runs at the end
     * of that same operation.
     */
    protected SQLiteDatabase database;
    /**
     * Created once per data source in the constructor; getWritableDatabase and close on it bracket
     * every operation.
     */
    protected _MonitorDB monitorDB;

    // Costanti di default
    protected final String ID = "_id";
    /**
     * Column names shared by every record table, the same strings as the matching constants in
     * _MonitorDB.
     */
    protected final String DATEMIS = "date_mis";
    protected final String DATESEND = "date_send";
    protected final String DATESENDREQ = "date_send_req";
    protected final String PATIENT = "patient";
    protected final String INSTR = "instr";
    protected final String USERDATA = "user_data";
    protected final String USERTYPE = "user_type";
    protected final String LASTNOTIFY = "last_notify";
    protected final String NOTE = "note";

    /**
     * Marker values for the datesend argument of getQueryCursor: they select IS NULL or IS NOT
     * NULL instead of an equality test on date_send.
     */
    protected final String DATESEND_NULL = "DATESEND_NULL";
    protected final String DATESEND_NOT_NULL = "DATESEND_NOT_NULL";

    // Statica per le classi dataSources registrate
    private static List<Class<?>> dataSources = new ArrayList<>();

    public _BaseDataSource(Context context) {

        // Only builds the helper; the database itself is not opened until an operation calls
        // open().
        monitorDB = new _MonitorDB(context);

    }

    //aggiunge un class a dataSources
    public static void add(Class<?> ds){
        // Appends to a static list shared by all subclasses with no duplicate check, so
        // registering a class twice lists it twice.
        dataSources.add(ds);
    }


    private void open() throws SQLException {
        // Throws SQLException when the database cannot be opened; the public callers catch it and
        // return null, 0 or nothing.
        database = monitorDB.getWritableDatabase();

    }

    private void close() {

        monitorDB.close();

    }

    // inizializza un contentvalues con i valori dei campi comuni
    private ContentValues putCommonValues(T obj) {
        ContentValues values = new ContentValues();
        values.put(DATEMIS, obj.getDateMis());
        values.put(PATIENT, obj.getPatient());
        values.put(INSTR, obj.getInstr());
        // date_send is written only when the record has one, so an insert leaves the column NULL
        // and an update keeps the stored value instead of clearing it.
        if( obj.getDateSend() != null)
            values.put(DATESEND, obj.getDateSend());
        values.put(INSTR, obj.getInstr());
        values.put(USERDATA, obj.getUserData());
        values.put(USERTYPE, obj.getUserType());
        values.put(DATESENDREQ, obj.getDateSendReq());
        values.put(LASTNOTIFY, obj.getLastNotify());
        values.put(NOTE, obj.getNote());

        return values;
    }

    public T addRecord(T obj) {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }

        // aggiunge i campi comuni e quelli specifici di ogni classe
        ContentValues values = putCommonValues(obj);

        putSpecificValues(values, obj);

        // insert returns -1 on failure and null is returned; otherwise the new row is read back by
        // its id, so the returned record carries the generated _id and any column defaults.
        long insertId = database.insert(getTableName(), null, values);
        if (insertId == -1) {
            close();
            return null;
        }
        Cursor cursor = database.query(getTableName(),
                getAllColumns(), ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        T newObj = cursorToPOJO(cursor);
        cursor.close();

        close();

        return newObj;


    }

    public void deleteRecord(long id) {

        try {
            open();
        } catch (SQLException e) {
            return;
        }
        // Deletes by primary key only; an unknown id deletes nothing and is not reported.
        database.delete(getTableName(), ID
                + " = " + id, null);
        close();
    }

    //Cancellazione vecchi record
    public void deleteOldRecord(String patient, int days)  {

        Cursor cursor = null;
        try {
            open();

            // Finds the newest date_mis among this patient's rows and rows with an empty patient,
            // so the age limit is measured from the newest measurement, not from the current time.
            String querySelect = "SELECT MAX(" + DATEMIS + ") FROM " +
                    getTableName() + " WHERE " + PATIENT +
                    "=" + DatabaseUtils.sqlEscapeString(String.valueOf(patient)) + " OR " + PATIENT + "=''";
            cursor = getQueryCursor(false, null, null, null, querySelect, null);

            if(cursor.isAfterLast())
                return;

            String max = cursor.getString(0);
            // The aggregate returns one row even when nothing matches, with a NULL value, so an
            // empty table ends here; the finally block still closes the cursor and helper.
            if(max == null) {
                Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "Max datemis is null");
                close();
                return;
            }

            // Example: with days = 30, dateLimit is the newest date_mis moved back 30 days, and
            // only rows strictly earlier than that are deleted.
            String dateLimit = Utility.isoDateTimeDaysAdd(cursor.getString(0), -days);
            Utility.writeLog(Log.INFO, this.getClass().getSimpleName(),
                "Max datemis: [" + cursor.getString(0) +
                        "] - dateLimit: [" + dateLimit + "]");

            // The limit is compared as text, so the ordering holds only when date_mis is stored in
            // the same fixed-width format the limit is produced in.
            String selectWhere = DATEMIS + " < '" + dateLimit + "' AND (" + PATIENT + "= " +
                DatabaseUtils.sqlEscapeString(String.valueOf(patient)) + " OR " + PATIENT + "= '')";

            int count = database.delete(getTableName(), selectWhere, null);

            Utility.writeLog(Log.INFO, this.getClass().getSimpleName(),
                    "Deleted rows: [" + count + "]");
            close();

            String evendDesc = "deleteOldRecord [" + getTableName() + "] [" + patient + "] [" + count + "]";
            Mint.logEvent(evendDesc, MintLogLevel.Info);

        } catch (Exception e) {

            // Any failure is only logged to Mint; the caller gets no sign that nothing was
            // deleted.
            Mint.logEvent(getClass().getSimpleName() + " deleteOldRecord exc. " + e.getMessage(), MintLogLevel.Error);

        } finally {
            if (cursor != null)
                cursor.close();
            close();
        }

    }

    //Legge l'ultima misurazione
    public T getLastMeasure(String patient) {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }
        T newObj = null;

        // all=true filters by this patient or an empty patient; ordering by date_mis descending
        // puts the newest measurement on the first row, the only one read.
        Cursor cursor = getQueryCursor(true, patient, null, null, null, DATEMIS + " DESC");

        if (!cursor.isAfterLast())
            newObj = cursorToPOJO(cursor);
        cursor.close();

        close();
        return newObj;
    }

    public List<T> getAllRecords(String patient) {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }
        List<T> objs = new ArrayList<T>();

        // Ascending date_mis, so the list runs oldest to newest; no rows gives an empty list,
        // while a failed open gives null.
        Cursor cursor = getQueryCursor(true, patient, null, null, null, DATEMIS);

        while (!cursor.isAfterLast()) {
            T obj = cursorToPOJO(cursor);
            objs.add(obj);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return objs;
    }

    public List<T> getAllUnsentRecords(String patient) {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }
        List<T> objs = new ArrayList<T>();

        // With a patient and DATESEND_NULL this takes the patient branch of getQueryCursor: rows
        // of this patient or with an empty patient that have no date_send; with a null patient the
        // datesend-only branch runs and no patient filter applies.
        Cursor cursor = getQueryCursor(false, patient, null, DATESEND_NULL, null, DATEMIS);


        while (!cursor.isAfterLast()) {
            T obj = cursorToPOJO(cursor);
            objs.add(obj);
            cursor.moveToNext();
        }
        cursor.close();

        close();

        return objs;
    }

    public List<T> getAllSentRecords(String patient) {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }
        List<T> objs = new ArrayList<T>();

        // No patient is passed, so every row with a date_send is fetched newest first, and the
        // match on patient or empty patient is applied in Java below.
        Cursor cursor = getQueryCursor(false, null, null, DATESEND_NOT_NULL, null, DATESEND + " DESC");

        while (!cursor.isAfterLast()) {

            if (cursor.getString(cursor.getColumnIndex(PATIENT)).equals(patient)
                    || cursor.getString(cursor.getColumnIndex(PATIENT)).equals("")) {

            T obj = cursorToPOJO(cursor);
            objs.add(obj);

            }

            cursor.moveToNext();
        }
        cursor.close();

        close();

        return objs;
    }

    public T getOlderUnsent() {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }

        // Across all patients, the unsent row with the smallest last_notify comes first; SQLite
        // sorts NULL before other values, so rows never notified are picked first.
        Cursor cursor = getQueryCursor(false, null, null, DATESEND_NULL, null, LASTNOTIFY);

        T obj = null;
        if (!cursor.isAfterLast())
            obj = cursorToPOJO(cursor);
        cursor.close();

        close();

        return obj;

    }

    public List<T> getAllOlderUnsent() {

        try {
            open();
        } catch (SQLException e) {
            return null;
        }

        List<T> objs = new ArrayList<T>();

        // Same query as getOlderUnsent, but every row is collected in that order.
        Cursor cursor = getQueryCursor(false, null, null, DATESEND_NULL, null, LASTNOTIFY);

        while (!cursor.isAfterLast()) {
            T obj = cursorToPOJO(cursor);
            objs.add(obj);
            cursor.moveToNext();
        }

        cursor.close();
        close();

        return objs;

    }

    public int updateAllUnsentRecord(String patient, String synch_date) {

        try {
            open();
        } catch (SQLException e) {
            return 0;
        }

        ContentValues values = new ContentValues();

        // synch_date is converted by Utility.datetimeToIso before being stored; the result is the
        // number of rows whose date_send was NULL and is now set, or 0 if the open fails.
        values.put(DATESEND, Utility.datetimeToIso(synch_date));
        int ret = database.update(getTableName(), values,
                DATESEND + " IS NULL", null);

        close();
        return ret;

    }

    public int updateRecord(T obj) {

        try {
            open();
        } catch (SQLException e) {
            return 0;
        }

        long id = obj.getId();

        // aggiunge i campi comuni e quelli specifici di ogni classe
        ContentValues values = putCommonValues(obj);
        putSpecificValues(values, obj);

        // Returns the number of rows changed: 0 when no row has this id or the database could not
        // be opened.
        int ret = database.update(getTableName(), values, ID + " = " + id,
                null);

        close();
        return ret;

    }


    /**
     * Common fields first, then subclass fields; the cursor must sit on a row and hold every
     * common column, so getAllColumns must list them.
     */
    protected T cursorToPOJO(Cursor cursor) {
        T obj = getNewRecord();

        setCommondFields(cursor, obj);

        setSpecificField(cursor, obj);

        return obj;
    }

    /**
     * getString returns null for NULL columns, so absent dates stay null in the record.
     */
    protected void setCommondFields(Cursor cursor, _BaseRecord obj) {
        //Imposto i parametri generali
        obj.setId(cursor.getLong(cursor.getColumnIndex(ID)));
        obj.setPatient(cursor.getString(cursor.getColumnIndex(PATIENT)));
        obj.setDateMis(cursor.getString(cursor.getColumnIndex(DATEMIS)));
        obj.setInstr(cursor.getString(cursor.getColumnIndex(INSTR)));
        obj.setDateSend(cursor.getString(cursor.getColumnIndex(DATESEND)));
        obj.setUserData(cursor.getString(cursor.getColumnIndex(USERDATA)));
        obj.setUserType(cursor.getString(cursor.getColumnIndex(USERTYPE)));
        obj.setDateSendReq(cursor.getString(cursor.getColumnIndex(DATESENDREQ)));
        obj.setLastNotify(cursor.getString(cursor.getColumnIndex(LASTNOTIFY)));
        obj.setNote(cursor.getString(cursor.getColumnIndex(NOTE)));
    }

    //Ritorna un Cursore su una determinata query
    //all - Ritorna tutti i dati
    private Cursor getQueryCursor(boolean all, String patient, Long id, String datesend, String rawSql, String order) {

        Cursor cursor = null;
        String selectWhere;

        // Only the first applicable branch runs, in this order: all, id, datesend with patient,
        // datesend alone, rawSql; if none applies the result is null. Every cursor built here is
        // moved to its first row, so callers test isAfterLast before reading.
        if(all) {

            // String.valueOf turns a null patient into the text null, which sqlEscapeString then
            // quotes, so a null patient matches only rows whose patient is empty or is that
            // literal text.
            selectWhere = PATIENT + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(patient)) +
                    " OR " + PATIENT + " = '" + "'";
            cursor = database.query(getTableName(), getAllColumns(),
                    selectWhere, null, null, null, order);
            cursor.moveToFirst();
        }
        else if(id != null) {

            cursor = database.query(getTableName(),
                    getAllColumns(), ID + " = " + id.toString(), null,
                    null, null, order);
            cursor.moveToFirst();
        }
        else if(datesend != null && patient != null) {

            selectWhere = "(" + PATIENT + " = " + DatabaseUtils.sqlEscapeString(patient) + " OR " + PATIENT + " = '')";
            if(datesend.equals(DATESEND_NULL))
                selectWhere += " AND " + DATESEND + " IS NULL";
            else if(datesend.equals(DATESEND_NOT_NULL))
                selectWhere += " AND " + DATESEND + " IS NOT NULL";
            else
                selectWhere += " AND " + DATESEND + " = " + DatabaseUtils.sqlEscapeString(datesend);

            cursor = database.query(getTableName(), getAllColumns(), selectWhere , null, null, null, order);
            cursor.moveToFirst();

        }
        else if(datesend != null && patient == null) {

            selectWhere = DATESEND;
            if(datesend.equals(DATESEND_NULL))
                selectWhere += " IS NULL";
            else if(datesend.equals(DATESEND_NOT_NULL))
                selectWhere += " IS NOT NULL";
            else
                selectWhere += " = " + DatabaseUtils.sqlEscapeString(datesend);

            cursor = database.query(getTableName(), getAllColumns(), selectWhere, null, null, null, order);
            cursor.moveToFirst();

        }
        else if(rawSql != null) {
            // rawSql runs as given and order is ignored; deleteOldRecord uses this branch for its
            // MAX query.
            cursor = database.rawQuery(rawSql, null);
            cursor.moveToFirst();
        }

        return cursor;

    }

    // Ritorna la tabella della classe
    protected abstract String getTableName();

    // Ritorna i nomi delle colonne della classe
    protected abstract String[] getAllColumns();

    // Crea un nuovo istanza della classe
    protected abstract T getNewRecord();

    // Inizializza il contentvalues con i valori specifici della classe
    protected abstract void putSpecificValues(ContentValues values, T obj);

    // Imposta i campi specifici della classe
    protected abstract void setSpecificField(Cursor cursor, T obj);

    //Ritorna la lista delle dataSources registrate
    public static List<Class<?>> getDataSourcesList() {

        // Returns the static list itself, so changes made through the returned reference change
        // the registry.
        return dataSources;

    }

    public abstract String getRegServiceName();
}
