/*
 * Home screen fragment. It wires the call, video-assistance, measurement and notification
 * controls, enables each measurement button only for a valid subscription, and shows the last
 * measure and the notification badge. Two background services run through ServiceManager and
 * report back through the two Handlers below, which update the views. On a successful connection
 * check, video-assistance credits are requested again; the result arrives in Wsdl2CodeFinished.
 * onPause stops both services and sets servicesPaused, onResume restarts them only when that flag
 * is set, and onDestroy stops them.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.CustomDialog;
import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;
import it.torvaren.android.filodiretto.homecare.services.ServiceManager;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.IWsdl2CodeEvents;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.VectorWSCreditiVideoconferenze;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSCreditiVideoconferenze;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSCreditiVideoconferenzeUtenteEsito;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.ui.HomeFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HomePage extends HomeFragment implements View.OnClickListener, IAlertDialogCloseListener, IWsdl2CodeEvents  {
    /* variabili private */
    private String num_centraleoperativa;
    /**
     * Created in onActivityCreated and null before it, which is why the lifecycle methods check
     * for null before stopping or restarting it.
     */
    private ServiceManager notifyManager;
    /**
     * Set by onPause and cleared by onResume and onActivityCreated, so a service is started once
     * per return to the page and never twice.
     */
    private boolean servicesPaused = false;
    @SuppressLint("HandlerLeak")
    private Handler notifyHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                @SuppressWarnings("unchecked")
                Vector<NotifyResult> listNotify = (Vector<NotifyResult>) msg.obj;
                // The username makes the stored preference key per user, so two users on one
                // device keep separate notification histories.
                String userID = mainActivity.getUser_2().getUserinfo().getUsername();
                // A null or empty list leaves both the badge and the stored list unchanged.
                if (listNotify != null  && listNotify.size() > 0) {
                    String sNotifyResultOld = mainActivity.getPref(Tag.PREF_NOTIFY + userID);
                    @SuppressWarnings("unchecked")
                    Vector<NotifyResult> listNotifyOld = (Vector<NotifyResult>) Utility.deserialize(sNotifyResultOld);
                    String sNotifyResult = Utility.serialize(listNotify);
                    // A positive result is shown as the count of new notifications: for example 3
                    // sets the badge to 3 and lights it, while 0 or a negative value sets 0 and
                    // off.
                    int compareResult = Functions.compareNotifyVector(listNotifyOld, listNotify);
                    int num = 0; boolean on = false;
                    if (compareResult > 0) { num = compareResult; on = true;}
                    // Stored only after the comparison, so the next message is compared against
                    // this list rather than the older one.
                    mainActivity.setPref(Tag.PREF_NOTIFY + userID, sNotifyResult);
                    TextView notifyMsg = (TextView) findViewById(R.id.TV_homepage_notify);
                    Functions.setNotify(notifyMsg, num, on);
                }
            } else if (msg.what == -1) {

            }
        }
    };

    private ServiceManager connectionCheckManager;
    @SuppressLint("HandlerLeak")
    private Handler connectionCheckHandler = new Handler() {
        // Reset on every successful check, so a new outage after a recovery can warn again.
        private boolean prec_check_ko = false;
        @Override
        public void handleMessage(Message msg) {
            // Looked up on each message because the view may be gone; a null button skips the
            // enable step and the credit refresh.
            Button richiediVideoAssistenza = (Button) findViewById(R.id.B_homepage_richiedivideoassistenza);
            // What 2 means the connection check succeeded: the button is re-enabled, credits are
            // requested again and OFFLINE is stored as F.
            if (msg.what == 2) {
                if (richiediVideoAssistenza != null){
                    richiediVideoAssistenza.setAlpha((float)1.0);
                    richiediVideoAssistenza.setEnabled(true);
                    String userId = mainActivity.getUser_2().getUserinfo().getIcode();
                    Functions.getCreditsVideoConference(userId, HomePage.this);
                    mainActivity.setPref("OFFLINE", "F");
                }
                prec_check_ko = false;
            } else if (msg.what == 3) {
                if (richiediVideoAssistenza != null)
                    richiediVideoAssistenza.setAlpha((float)0.2);
                // The toast needs an OFFLINE preference that is set and is not T in any case; a
                // missing preference never shows it.
                String offline = mainActivity.getPref("OFFLINE");
                // avvisa solo al primo controllo fallito e se non si e' in modalita' offline
                if (! prec_check_ko && offline != null && ! offline.toUpperCase().equals("T")) {
                    showToast("Collegamento non disponibile. Verificare la connessione ad internet.");
                }
                prec_check_ko = true;
            }
        }

    };



    /**
     * Costruttore pubblico
     */
    public HomePage() {
        super();
        layout_2 = R.layout.fragment_homepage;
    }

    /**
     * Funzione statica che ritorna l'id come long per ogni funzione
     * e' univoco utilizzabile come chiamante nella funzione mainactivity.select
     */
    public static long ID() {
        // Returns the same id as HomeFragment, so selecting either id uses the same key.
        return HomeFragment.ID();
    }

    /**
     * Returns a page name without an extension.
     */
    public static String helpHtml() {
        return "help-homepage";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button button_chiamacentraleoperativa = (Button) findViewById(R.id.B_homepage_chiamacentraleoperativa);
        button_chiamacentraleoperativa.setOnClickListener(this);
        Button button_richiediVideoAssistenza = (Button) findViewById(R.id.B_homepage_richiedivideoassistenza);
        button_richiediVideoAssistenza.setOnClickListener(this);
        Button button_misurapressione = (Button) findViewById(R.id.B_homepage_pressure);
        button_misurapressione.setOnClickListener(this);
        // Each measurement button is tied to a subscription code: P pressure, G glycemia, W
        // weight, S pulse oximetry and AT activity.
        checkValidSubscription("P", button_misurapressione);
        Button button_glicemia = (Button) findViewById(R.id.B_homepage_glycemia);
        button_glicemia.setOnClickListener(this);
        checkValidSubscription("G", button_glicemia);
        Button button_peso = (Button) findViewById(R.id.B_homepage_weight);
        button_peso.setOnClickListener(this);
        checkValidSubscription("W", button_peso);
        Button button_pulsox = (Button) findViewById(R.id.B_homepage_pulsox);
        button_pulsox.setOnClickListener(this);
        checkValidSubscription("S", button_pulsox);
        Button button_attivita = (Button) findViewById(R.id.B_homepage_tracker);
        button_attivita.setOnClickListener(this);
        checkValidSubscription("AT", button_attivita);
        // Hidden after the subscription check, so the tracker button is never visible, whatever
        // the subscription.
        button_attivita.setVisibility(View.INVISIBLE);

        // The phone number is read from a string resource by name; it is used in both call dialogs
        // and in the tel URI.
        num_centraleoperativa = Utility.getResourceString(mainActivity.getBaseContext() , "tel_centraleoperativa");

        //Set last measure
        String lastText = Functions.getLastMeasureText(mainActivity, getPatientEmail());
        TextView lastmeasure = (TextView) findViewById(R.id.TV_homepage_last);
        lastmeasure.setText(lastText );

        // Sets only the first state of the video button; after this the connection check handler
        // keeps it up to date.
        if (Utility.CheckInternet(mainActivity)) {
            //Richiede i crediti di video assistenza
            String userId = mainActivity.getUser_2().getUserinfo().getIcode();
            Functions.getCreditsVideoConference(userId, this);
            button_richiediVideoAssistenza.setAlpha((float)1.0);
        } else {
            // ND is the same placeholder that Wsdl2CodeFinished shows when no credits are
            // available.
            TextView tv_availableAssistance = (TextView) findViewById(R.id.TV_homepage_numvideoassistance);
            if (tv_availableAssistance != null)
                tv_availableAssistance.setText("ND");
            button_richiediVideoAssistenza.setAlpha((float)0.2);
        }

        TextView notifyMsg = (TextView) findViewById(R.id.TV_homepage_notify);
        String userID = mainActivity.getUser_2().getUserinfo().getUsername();
        @SuppressWarnings("unchecked")
        List<NotifyResult> listNotify = (List<NotifyResult>) Utility.deserialize(mainActivity.getPref(Tag.PREF_NOTIFY+userID));
        // A stored list only resets the badge to 0 and off here; the new count appears once
        // notifyHandler compares a fresh list.
        if (listNotify != null) {
            Functions.setNotify(notifyMsg, 0, false);
        }
        Userinfo userInfo = mainActivity.getUser_2().getUserinfo();
        notifyMsg.setOnClickListener(this);

        // Services start after every view is bound, because their handlers look views up by id.
        // A view made again from the back stack starts them here, so onResume must not as well.
        servicesPaused = false;
        // A new manager is built each time the view is created, and its username and password are
        // passed to the notifier service.
        notifyManager = new ServiceManager(mainActivity, NotifierService.class, notifyHandler);
        notifyManager.start(userInfo.getUsername(), userInfo.getUsepwd());

        connectionCheckManager = new ServiceManager(mainActivity, ConnectionCheckService.class, connectionCheckHandler);
        connectionCheckManager.start();
    }


    /**
     * Override della funzione di click
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; each control bound in onActivityCreated has
        // its own branch.
        if (v.getId() == R.id.B_homepage_chiamacentraleoperativa) {
            // A tablet only gets an informational dialog; alertClosed acts only on
            // TAG_CALLCENTRALE, so closing this one does nothing.
            if (mainActivity.isTablet()) {
                doubleButtonAlertDialog(Tag.TAG_CALLCENTRALE_TABLET,
                        "Chiama Centrale Operativa",
                        "Da questo dispositivo non è possibile effettuare chiamate. Contatta la Centrale Operativa di Filo Diretto al numero verde " + num_centraleoperativa,
                        this);
            } else {
                doubleButtonAlertDialog(Tag.TAG_CALLCENTRALE,
                        "Chiama Centrale Operativa",
                        "Stai per chiamare il Numero " + num_centraleoperativa + ". Continuare?",
                        this);
            }
        } else if (v.getId() == R.id.B_homepage_richiedivideoassistenza) {
            // Connectivity is checked again at click time, because a dimmed button can still be
            // clicked.
            if (Utility.CheckInternet(mainActivity))
                mainActivity.select(VideoAssistance.ID());
            else
                new CustomDialog(mainActivity, R.layout.dialog_linear)
                        .setTitle("ATTENZIONE")
                        .setText("Non è possibile richiedere un video consulto in modalità offline")
                        .setImage(false)
                        .show();
        } else if (v.getId() == R.id.B_homepage_pressure) {
            // Each instrument page is selected with an empty configuration table.
            Hashtable<String, Object> config = new Hashtable<String, Object>();
            mainActivity.select(PressureInstrumentFragment.ID(), config);
        } else if (v.getId() == R.id.B_homepage_glycemia) {
            Hashtable<String, Object> config = new Hashtable<String, Object>();
            mainActivity.select(GlycemiaInstrumentFragment.ID(), config);
        } else if (v.getId() == R.id.B_homepage_weight) {
            Hashtable<String, Object> config = new Hashtable<String, Object>();
            mainActivity.select(WeightInstrumentFragment.ID(), config);
        } else if (v.getId() == R.id.B_homepage_pulsox) {
            Hashtable<String, Object> config = new Hashtable<String, Object>();
            mainActivity.select(PulsoxInstrumentFragment.ID(), config);
        } else if (v.getId() == R.id.B_homepage_tracker) {
            // nessuna azione per il tracker
        } else if (v.getId() == R.id.TV_homepage_notify) {
            // The notifier is stopped before leaving the page; onPause then sets servicesPaused,
            // so onResume restarts it on return.
            notifyManager.stop();
            mainActivity.select(Notify.ID());
        }
    }



    @Override
    public void alertClosed(String tag, String command) {
        // Only the OK command of the phone call dialog places a call, and only when
        // Functions.canCall allows it; otherwise a toast is shown.
        if (tag.equals(Tag.TAG_CALLCENTRALE)) {
            if (command.equals("OK")) {
                if (Functions.canCall()) {
                    // ACTION_CALL dials at once and needs the platform's CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + num_centraleoperativa));
                    mainActivity.startActivity(intent);
                    Utility.writeLog(4, tag, "Avviata chiamata alla centrale operativa");
                } else {
                    showToast("SIM non attiva");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops both services when the fragment is destroyed; the null checks cover destruction
        // before onActivityCreated ran.
        super.onDestroy();
        if (notifyManager != null)
            notifyManager.stop();
        if (connectionCheckManager != null)
            connectionCheckManager.stop();
    }

    @Override
    public void onPause() {
        // Stops both services while the page is not visible, so their handlers get no messages
        // meanwhile.
        super.onPause();
        if (notifyManager != null)
            notifyManager.stop();
        if (connectionCheckManager != null)
            connectionCheckManager.stop();
        servicesPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Services stopped by onPause start again when the page returns.
        if (servicesPaused) {
            servicesPaused = false;
            if (notifyManager != null) {
                // The credentials are read again at resume time, so a user changed while paused is
                // used for the restart.
                Userinfo userInfo = mainActivity.getUser_2().getUserinfo();
                notifyManager.start(userInfo.getUsername(), userInfo.getUsepwd());
            }
            if (connectionCheckManager != null)
                connectionCheckManager.start();
        }
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    /**
     * Both the first request and the one made after each successful connection check end here;
     * other result types are ignored.
     */
    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {

        if (data instanceof WSCreditiVideoconferenzeUtenteEsito){
            WSCreditiVideoconferenzeUtenteEsito esito = (WSCreditiVideoconferenzeUtenteEsito)data;
            VectorWSCreditiVideoconferenze wsCredits = esito.crediti;
            // Adds numeroCrediti over all credit entries: entries of 2 and 3 show 5, and a total
            // of 0 or less shows ND.
            int totVideo = 0;
            for (Iterator<WSCreditiVideoconferenze> i = wsCredits.iterator(); i.hasNext();)
            {
                WSCreditiVideoconferenze c = i.next();
                totVideo += c.numeroCrediti;
            }
            String s = "ND";
            if (totVideo > 0)
                s = String.valueOf(totVideo);
            // The view may no longer exist when the asynchronous answer arrives, so the text is
            // set only if it is found.
            TextView tv_availableAssistance = (TextView) findViewById(R.id.TV_homepage_numvideoassistance);
            if (tv_availableAssistance != null)
                tv_availableAssistance.setText(s);

            // Logs the total and the service's result description at level 3.
            Utility.writeLog(3, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, "Videoassistenze totali disponibili: " + totVideo);
            Utility.writeLog(3, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, esito.descrizioneEsito);
        }


    }

    @Override
    public void Wsdl2CodeFinishedWithException(Exception ex) {
    }

    @Override
    public void Wsdl2CodeEndedRequest() {
    }

    /**
     * Dims and disables the button first, then restores it only when Functions.isSubscriptionValid
     * confirms the subscription code; returns that same result.
     */
    private boolean checkValidSubscription(String type, Button b) {
        b.setAlpha((float)0.2);
        b.setEnabled(false);
        boolean valid = Functions.isSubscriptionValid(mainActivity, type);
        if (valid) {
            b.setAlpha((float)1.0);
            b.setEnabled(true);
        }
        return valid;
    }

}
