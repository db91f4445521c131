/*
 * Uploads unsent measurement records to the /regMisurazione web service and keeps the cycle going
 * by rescheduling. run takes a class-wide lock. For each data source class from the shared dsIndex
 * onward, it builds an instance by reflection and handles every record that instance's
 * getAllOlderUnsent returns. Online, it sends a type-specific JSON request tagged with the item's
 * random UUID; offline, it may post a reminder notification. tagList links each tag back to its
 * record and data source, so onResponse can store the server's send date through that data source.
 * run and both callbacks call schedule(1), except when onResponse returns early on a server error
 * code.
 */
package it.torvaren.android.filodiretto.homecare.services.send;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.Tracker;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws._MeasureResult;
import it.torvaren.android.hkhealth.util.Utility;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;

public class MeasureSendRunnable implements Runnable, IHttpRequestResponseListener {
    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private String username;
    private String password;
    private List<SendableItem> recordsToSend;
    /**
     * UUID string of the item most recently handled by run; onErrorResponse reports to Mint only
     * when the failing tag equals it.
     */
    private String currentTag;
    /**
     * Items whose request has been issued; onResponse finds a record and its data source here by
     * tag. Each instance has its own list, recreated at the start of run.
     */
    private Vector<SendableItem> tagList;

    /**
     * Data source classes in upload order; each must have a public constructor taking a Context,
     * because getAllRecordsToSend builds them by reflection.
     */
    private List<Class<?>> dataSources;
    /**
     * Static, so every instance shares the position. A run started while another is looping
     * waits for that run to finish.
     */
    private static int dsIndex = 0;

    /**
     * The credentials are used both in each request body and when rescheduling.
     */
    public MeasureSendRunnable(Context context, String username, String password) {
        this.context = context;
        this.username = username;
        this.password = password;
        dataSources = _BaseDataSource.getDataSourcesList();

        Utility.writeLog(Log.DEBUG, TAG+"->MeasureSendRunnable", "Init");
    }

    @Override
    public void run() {
        Utility.writeLog(Log.DEBUG, TAG+"->run", "Run");
        synchronized (MeasureSendRunnable.class) {
        tagList = new Vector<SendableItem>();
        // Starts from wherever the shared dsIndex stands and runs to the last data source; with
        // three sources and dsIndex at 0 it handles 0, 1 and 2 and leaves at 3.
        while (dsIndex < dataSources.size()){
            recordsToSend = getAllRecordsToSend();

            for (Iterator<SendableItem> i = recordsToSend.iterator(); i.hasNext(); ) {
                SendableItem currentItem = i.next();
                _BaseRecord currentRecord = currentItem.getRecord();
                // The item's random UUID becomes the request tag, matched against tagList in
                // onResponse.
                currentTag = currentItem.getId().toString();

                if (currentRecord != null){
                    Utility.writeLog(Log.DEBUG, TAG+"->run", "currentRecord: "+currentRecord.toString());
                    // Connectivity is checked per record, so if it drops mid-run the remaining
                    // records take the offline branch.
                    if (Utility.CheckInternet(context)){
                        try{
                            // Added before the request is made, so the lookup in onResponse finds
                            // the item whenever the callback arrives.
                            tagList.add(currentItem);
                            String service = "/regMisurazione";
                            String wsAddress = Functions.getWsBase()+service;
                            Uri.Builder builder = Uri.parse(wsAddress).buildUpon();
                            // Each record type has its own JSON builder, while the service path,
                            // tag and listener are the same.
                            if (currentRecord instanceof Weight) {
                                Weight r = (Weight)currentRecord;
                                JSONObject inputJson = Functions.makeWsJsonForWeight(username, password, r);
                                HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, currentTag, service, this);
                            } else if (currentRecord instanceof Glycemia) {
                                Glycemia r = (Glycemia)currentRecord;
                                JSONObject inputJson = Functions.makeWsJsonForGlycemia(username, password, r);
                                HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, currentTag, service, this);
                            } else if (currentRecord instanceof Pressure) {
                                Pressure r = (Pressure)currentRecord;
                                JSONObject inputJson = Functions.makeWsJsonForPressure(username, password, r);
                                HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, currentTag, service, this);
                            } else if (currentRecord instanceof Pulsox) {
                                Pulsox r = (Pulsox)currentRecord;
                                JSONObject inputJson = Functions.makeWsJsonForPulsox(username, password, r);
                                HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, currentTag, service, this);
                            } else if (currentRecord instanceof Tracker) {
                            }
                            Utility.writeLog(Log.DEBUG, TAG+"->run", "regMeasureHttpRequest called with tag: "+currentTag);
                        } catch(Exception e) {
                            Mint.logEvent(TAG+"->run ["+e.getMessage()+"]", MintLogLevel.Error);
                        }
                    } else {
                        // Offline: lastNotify is moved to now only when it is more than one hour
                        // old, so this runs at most hourly per record. Example: last 10:15 plus
                        // one hour is 11:15, which is before 11:20, so it updates to 11:20. It is
                        // kept in the records' own "yyyy/MM/dd HH:mm", as InputBaseFragment first
                        // stores it and as getOlderUnsent sorts it.
                        String sLastNotify = currentRecord.getLastNotify();
                        Calendar cLastNotify = Utility.getCalFromString(sLastNotify, "yyyy/MM/dd HH:mm");
                        cLastNotify.add(Calendar.HOUR, 1);

                        Calendar cNow = Calendar.getInstance();
                        if (cLastNotify.before(cNow)){
                            Utility.writeLog(Log.DEBUG, TAG+"->run", "currentRecord notify can't send" + Utility.getStringFromCalendar(cNow, "dd/MM/yyyy HH:mm"));

                            // The template's [%dateSendReq] and [%param] placeholders get the
                            // record's short request date and parameter name; the app label
                            // becomes the title.
                            String msg = context.getResources().getString(R.string.send_timeout_notif);
                            msg = msg.replace("[%dateSendReq]", currentRecord.getDateSendReqShort());
                            msg = msg.replace("[%param]", currentRecord.getParamNameRes());
                            notifyToUser(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), msg, "");
                            currentRecord.setLastNotify(Utility.getStringFromCalendar(cNow, "yyyy/MM/dd HH:mm"));
                            // Saving through the record's own data source keeps the new lastNotify
                            // for later runs.
                            _BaseDataSource<_BaseRecord> currentDataSource = currentItem.getDataSource();
                            currentDataSource.updateRecord(currentRecord);
                            Utility.writeLog(Log.DEBUG, TAG+"->run", "currentRecord lastNotify updated to " + Utility.getStringFromCalendar(cNow, "dd/MM/yyyy HH:mm"));
                        }
                    }
                } else {
                    Utility.writeLog(Log.DEBUG, TAG+"->run", "currentRecord is null");
                }
            }
            // Advances the shared position only after all records of the current source are
            // handled.
            dsIndex++;
        }
        // The loop can only finish with dsIndex equal to the size, so this resets it and the next
        // run starts at the first source; if an exception leaves the loop early, the value stays
        // and the next run resumes at that source.
        if (dsIndex == dataSources.size()) {
            Utility.writeLog(Log.DEBUG, TAG + "->run", "dsIndex reinitialized");
            dsIndex = 0;
        }
        }
        // Runs outside the lock and is reached only when the loop ends without an exception.
        schedule(1);
    }

    @Override
    public void onResponse(String requestTag, WSResult result) {
        Utility.writeLog(Log.DEBUG, TAG+"->onResponse", "start");

        _BaseDataSource<_BaseRecord> currentDataSource = null;
        _BaseRecord currentRecord = null;
        // Linear search by tag; UUIDs are random per item, and if several matched the last one
        // would win.
        for (Iterator<SendableItem> i = tagList.iterator(); i.hasNext();) {
            SendableItem s = i.next();
            if (s.getId().toString().equals(requestTag)) {
                currentRecord = s.getRecord();
                currentDataSource = s.getDataSource();
            }
        }

        // An unknown tag, such as one from a request not issued by this instance, skips the record
        // update but still reschedules.
        if (currentRecord != null && currentDataSource != null) {
            int err = result.getcErr();
            // A non-zero cErr leaves the record untouched and returns before schedule(1); negative
            // codes are reported as 999, so -2 is logged as [999] and 5 as [5].
            if (err != 0) {

                if (err < 0)
                    err = 999;

                Utility.writeLog(Log.DEBUG, TAG+"->onResponse", "["+err+"]");
                Mint.logEvent(this.getClass().getSimpleName()+"-onResponse ["+err+"]", MintLogLevel.Error);
                return;
            }

            // The JSON result is mapped onto _MeasureResult, whose date and time fields give the
            // server's send time.
            _MeasureResult mr = (_MeasureResult)HKApplication.getInstance().readJsonValue(result.getJsonResult().toString(), _MeasureResult.class);
            String userType = currentRecord.getUserType();
            // Only records with a user type get a send date; the server's date and time are joined
            // with a space, converted by Utility.datetimeToIso and written through the item's data
            // source.
            if (userType != null) {
                currentRecord.setDateSend(Utility.datetimeToIso(mr.getData() + " " + mr.getOra()));
                currentDataSource.updateRecord(currentRecord);
            }

            /*
             * Check response for additional topics
             */
            if (mr.getPanic()) {
                Mint.logEvent(this.getClass().getSimpleName() + "-onResponse [panic]", MintLogLevel.Error);
                Utility.writeLog(Log.DEBUG, TAG + "->onResponse", "[panic]");
            }
            tagList.remove(requestTag);
        }

        schedule(1);
    }

    @Override
    public void onErrorResponse(String requestTag, int errCode, String errMsg) {
        Utility.writeLog(Log.DEBUG, TAG+"->onErrorResponse", errMsg);
        // Errors for earlier requests of the run only reach the debug log, since currentTag holds
        // the last item's tag.
        if (requestTag != null && requestTag.equals(currentTag)) {
            Mint.logEvent(this.getClass().getSimpleName()+"-onErrorResponse ["+errCode+"]", MintLogLevel.Error);
        }

        schedule(1);
    }

    /**
     * Shows a notification to the user.
     */
    private void notifyToUser(String title, String text, String longText) {
        Utility.writeLog(Log.DEBUG, TAG+"->notifyToUser", "start");

        // The fixed id 1 means each new reminder replaces the previous one from this code; the
        // expanded text is text, a line separator, then longText, which run passes as an empty
        // string.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title).setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text + System.getProperty("line.separator") + longText))
                .setAutoCancel(true);
        // Gets an instance of the NotificationManager service
        int mNotificationId = 1;
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

        Utility.writeLog(Log.DEBUG, TAG+"->notifyToUser", "notified");
    }

    /**
     * Hands the interval and the stored credentials to Functions.setAlarm.
     */
    private void schedule(int intervalInMinutes){
        Functions.setAlarm(context, username, password, intervalInMinutes);
        Utility.writeLog(Log.DEBUG, TAG+"->schedule", "alarm scheduled");
    }

    /**
     * Builds the data source at dsIndex through its Context constructor and wraps each record from
     * getAllOlderUnsent with that instance and a fresh UUID. Reflection failures go to Mint and
     * leave the list empty, so that source contributes nothing to the run.
     */
    private List<SendableItem> getAllRecordsToSend() {
        Utility.writeLog(Log.DEBUG, TAG+"->getAllRecordToSend", "start");
        List<SendableItem> recordsToSend = new Vector<SendableItem>();
        try {
            Constructor<?> con = dataSources.get(dsIndex).getConstructor(Context.class);
            _BaseDataSource<_BaseRecord> currentDataSource = (_BaseDataSource<_BaseRecord>)con.newInstance(this.context);
            if (currentDataSource == null) {
                Utility.writeLog(Log.DEBUG, TAG + "->getAllRecordToSend", "currentDataSource is null");
                recordsToSend = null;
            } else {
                List<_BaseRecord> recordList = currentDataSource.getAllOlderUnsent();
                for (Iterator<_BaseRecord> i = recordList.iterator(); i.hasNext(); ) {
                    _BaseRecord r = i.next();
                    SendableItem item = new SendableItem(currentDataSource, r);
                    recordsToSend.add(item);
                }
            }
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
            Mint.logEvent(TAG + "->run ["+e.getMessage()+"]", MintLogLevel.Error);
        }
        return recordsToSend;
    }

    /**
     * Wrapper class for sendable item
     */
    public class SendableItem {
        /**
         * Random per item, so each request tag is distinct; it is the key onResponse looks up.
         */
        private UUID id;
        /**
         * The instance the record was read from, used later to update that record.
         */
        private _BaseDataSource<_BaseRecord> ds;
        private _BaseRecord record;

        public SendableItem(_BaseDataSource<_BaseRecord> ds, _BaseRecord record) {
            this.id = UUID.randomUUID();
            this.ds = ds;
            this.record = record;
        }

        public UUID getId() {
            return id;
        }

        public _BaseDataSource<_BaseRecord> getDataSource(){
            return this.ds;
        }

        public _BaseRecord getRecord(){
            return this.record;
        }
    }
}
