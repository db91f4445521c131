/*
 * Drives one videoconference at a time through VideoconferenceService, with every answer returning
 * to Wsdl2CodeFinished and sorted there by the class of its data object. On start it asks for the
 * user's credits, through Functions.getCreditsVideoConference with this page as listener, and for
 * the last videoconference; the credits answer picks tipoVideoconferenza, which the request button
 * then sends. A request answer with a session key stores it in sessionKey and asks for the token;
 * the token answer enables the close button and starts a status poll that statusHandler repeats
 * while the page is resumed. The WSVideoconferenzaEsito answer clears sessionKey, stops the poll
 * and restores both buttons, so sessionKey and the close button's enabled state together mark an
 * open session.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.IWsdl2CodeEvents;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.VideoconferenceService;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSChiusuraVideoconferenzaInput;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSCreditiVideoconferenze;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSCreditiVideoconferenzeUtenteEsito;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSRichiestaStatoEsito;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSRichiestaStatoInput;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSRichiestaTokenEsito;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSRichiestaTokenInput;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSRichiestaVideoconferenzaEsito;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSRichiestaVideoconferenzaInput;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSUltimaVideoconferenzaUtenteEsito;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSUltimaVideoconferenzaUtenteInput;
import it.torvaren.android.filodiretto.webservices.VideoconferenceService.WSVideoconferenzaEsito;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * Video assistance page. A request opens a videoconference with the call centre and spends one of
 * the credits the home page shows; the page then asks the session's token, follows its status
 * until the user closes it. The video stream itself belongs to the outside video service.
 */
public class VideoAssistance extends BaseFragment implements View.OnClickListener, IWsdl2CodeEvents {
    /* variabili private */
    private static final int STATUS_INTERVAL = 10000;
    /**
     * Created in onActivityCreated with this page as the sink for all answers; onClick and
     * statusRequest both use it, so neither may run before that.
     */
    private VideoconferenceService service;
    private String userId;
    private String tipoVideoconferenza;
    /**
     * Set from the request answer and cleared by the WSVideoconferenzaEsito answer; onResume, the
     * status branch and Wsdl2CodeFinishedWithException all test it for an open session.
     */
    private String sessionKey;
    /**
     * Made together with the fragment, so with no argument it binds to the looper of the thread
     * that builds the page, and every posted statusRequest runs there.
     */
    private Handler statusHandler = new Handler();
    private Runnable statusRequest = new Runnable() {
        @Override
        public void run() {
            WSRichiestaStatoInput input = new WSRichiestaStatoInput();
            input.dHEKeyUtente = userId;
            input.oTKeySession = sessionKey;
            input.appUtilizzata = Functions.getAppCode();
            try {
                // Only the WSRichiestaStatoEsito branch posts the next run, STATUS_INTERVAL ms (10
                // s) later; if this call throws, or its answer ends in
                // Wsdl2CodeFinishedWithException, no next run is posted and the poll waits for
                // onResume or a new token.
                service.RichiestaStatoAsync(input);
            } catch (Exception e) {
                Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE_STATUS, e.getMessage());
            }
        }
    };

    /**
     * Costruttore pubblico
     */
    public VideoAssistance() {
        super();
        layout_2 = R.layout.fragment_videoassistance;
    }

    public static long ID() {
        // Hashes the same key that HomeCare.initActions registers for this page.
        return Utility.hashlong("VIDEOASSISTANCE");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById(R.id.B_videoassistance_richiedi).setOnClickListener(this);
        findViewById(R.id.B_videoassistance_chiudi).setOnClickListener(this);

        // getIcode() is the user key sent as dHEKeyUtente in every request this page makes.
        userId = mainActivity.getUser_2().getUserinfo().getIcode();
        service = new VideoconferenceService(this, Functions.getVideoWsBase());
        //Richiede i crediti e l'ultima videoconferenza dell'utente
        Functions.getCreditsVideoConference(userId, this);
        // This request and the credit request run together and may answer in either order; until
        // the credits answer arrives tipoVideoconferenza stays null, and a request sent before
        // then carries that null.
        WSUltimaVideoconferenzaUtenteInput input = new WSUltimaVideoconferenzaUtenteInput();
        input.dHEKeyUtente = userId;
        input.appUtilizzata = Functions.getAppCode();
        try {
            service.UltimaVideoconferenzaUtenteAsync(input);
        } catch (Exception e) {
            Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.B_videoassistance_richiedi) {
                // The button stays disabled until the request is refused or its session closed,
                // so a credit is spent once per session.
                v.setEnabled(false);
                // tipoVideoconferenza is the type picked by the latest credits answer; the refresh
                // after each accepted request may pick another.
                WSRichiestaVideoconferenzaInput input = new WSRichiestaVideoconferenzaInput();
                input.dHEKeyUtente = userId;
                input.tipoVideoconferenza = tipoVideoconferenza;
                input.appUtilizzata = Functions.getAppCode();
                Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, "Richiesta videoconferenza: " + tipoVideoconferenza);
                service.RichiestaVideoconferenzaAsync(input);
            } else if (v.getId() == R.id.B_videoassistance_chiudi) {
                // Sends the sessionKey held now; the close button is enabled only by the token
                // answer, which comes after sessionKey was set, and disabled again when the
                // session ends.
                WSChiusuraVideoconferenzaInput input = new WSChiusuraVideoconferenzaInput();
                input.dHEKeyUtente = userId;
                input.oTKeySession = sessionKey;
                input.appUtilizzata = Functions.getAppCode();
                service.ChiusuraVideoconferenzaAsync(input);
            }
        } catch (Exception e) {
            Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the queued poll; an answer already in flight still arrives, but its branch posts
        // nothing while isResumed() is false, so the poll stays stopped until onResume.
        statusHandler.removeCallbacks(statusRequest);
    }

    @Override
    public void onResume() {
        // On first start sessionKey is null and nothing runs; after a pause with the session still
        // open, the first status request goes out at once by a direct run() and the later ones are
        // chained by its answer.
        super.onResume();
        // Lo stato si segue di nuovo se la sessione e' ancora aperta
        if (sessionKey != null && findViewById(R.id.B_videoassistance_chiudi).isEnabled())
            statusRequest.run();
    }

    @Override
    public void Wsdl2CodeStartedRequest() {
    }

    @Override
    public void Wsdl2CodeFinished(String methodName, Object data) {
        // methodName is not read; the branch is chosen by the class of data alone.
        if (data instanceof WSCreditiVideoconferenzeUtenteEsito) {
            // Same count as the home page; the first type with a credit left is the one requested.
            WSCreditiVideoconferenzeUtenteEsito esito = (WSCreditiVideoconferenzeUtenteEsito) data;
            // Example: credits A with 0 and not unlimited, B with 2, C unlimited with 0 give
            // totVideo 2 and type B, the first with a credit; C alone gives totVideo 0, so the
            // page shows ND, yet type C is still chosen because it is unlimited.
            int totVideo = 0;
            // Reset first, so an answer in which no type has a credit or is unlimited leaves no
            // earlier type behind.
            tipoVideoconferenza = null;
            for (WSCreditiVideoconferenze c : esito.crediti) {
                totVideo += c.numeroCrediti;
                if (tipoVideoconferenza == null && (c.isIllimitato || c.numeroCrediti > 0))
                    tipoVideoconferenza = c.tipoVideoconferenza;
            }
            // A total of zero, also when only unlimited types are left, is shown as ND.
            String s = "ND";
            if (totVideo > 0)
                s = String.valueOf(totVideo);
            setText(R.id.TV_videoassistance_crediti, getString(R.string.videoassistance_crediti, s));
        } else if (data instanceof WSUltimaVideoconferenzaUtenteEsito) {
            WSUltimaVideoconferenzaUtenteEsito esito = (WSUltimaVideoconferenzaUtenteEsito) data;
            // With no date the server's descrizioneEsito is shown instead; otherwise the date and
            // durata fill the string's two placeholders.
            if (esito.dataVideoconferenza != null)
                setText(R.id.TV_videoassistance_ultima, getString(R.string.videoassistance_ultima, esito.dataVideoconferenza, esito.durata));
            else
                setText(R.id.TV_videoassistance_ultima, esito.descrizioneEsito);
        } else if (data instanceof WSRichiestaVideoconferenzaEsito) {
            WSRichiestaVideoconferenzaEsito esito = (WSRichiestaVideoconferenzaEsito) data;
            // The description is shown whether or not the request was accepted.
            setText(R.id.TV_videoassistance_stato, esito.descrizioneEsito);
            // A session key marks an accepted request: only then is the token asked and the
            // credits read again, and only without it is the request button enabled again.
            if (esito.oTKeySession != null) {
                sessionKey = esito.oTKeySession;
                WSRichiestaTokenInput input = new WSRichiestaTokenInput();
                input.dHEKeyUtente = userId;
                input.oTKeySession = sessionKey;
                input.appUtilizzata = Functions.getAppCode();
                try {
                    service.RichiestaTokenAsync(input);
                } catch (Exception e) {
                    Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, e.getMessage());
                }
                // La richiesta ha speso un credito
                Functions.getCreditsVideoConference(userId, this);
            } else {
                findViewById(R.id.B_videoassistance_richiedi).setEnabled(true);
            }
        } else if (data instanceof WSRichiestaTokenEsito) {
            WSRichiestaTokenEsito esito = (WSRichiestaTokenEsito) data;
            // The token's value is not kept here; its presence only decides whether the status
            // poll starts.
            if (esito.oTToken != null) {
                Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, "Token ricevuto per la sessione " + sessionKey);
                findViewById(R.id.B_videoassistance_chiudi).setEnabled(true);
                // run() sends the first status request now; the delay applies only between the
                // following ones.
                statusRequest.run();
            } else {
                setText(R.id.TV_videoassistance_stato, esito.descrizioneEsito);
                // Senza token la sessione si puo' solo chiudere
                findViewById(R.id.B_videoassistance_chiudi).setEnabled(true);
            }
        } else if (data instanceof WSRichiestaStatoEsito) {
            WSRichiestaStatoEsito esito = (WSRichiestaStatoEsito) data;
            Utility.writeLog(Log.INFO, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE_STATUS, sessionKey + ": " + esito.stato);
            if (esito.stato != null)
                setText(R.id.TV_videoassistance_stato, getString(R.string.videoassistance_stato, esito.stato));
            else
                setText(R.id.TV_videoassistance_stato, esito.descrizioneEsito);
            // Lo stato si segue finche' la sessione e' aperta
            if (sessionKey != null && isResumed())
                statusHandler.postDelayed(statusRequest, STATUS_INTERVAL);
        } else if (data instanceof WSVideoconferenzaEsito) {
            WSVideoconferenzaEsito esito = (WSVideoconferenzaEsito) data;
            // Cleared before anything else, so a status answer still in flight sees no session and
            // posts no further poll; removeCallbacks then drops any run already queued.
            sessionKey = null;
            statusHandler.removeCallbacks(statusRequest);
            setText(R.id.TV_videoassistance_stato, esito.descrizioneEsito);
            findViewById(R.id.B_videoassistance_chiudi).setEnabled(false);
            findViewById(R.id.B_videoassistance_richiedi).setEnabled(true);
            // The last videoconference is asked for again so that line of the page is refreshed
            // after the session.
            WSUltimaVideoconferenzaUtenteInput input = new WSUltimaVideoconferenzaUtenteInput();
            input.dHEKeyUtente = userId;
            input.appUtilizzata = Functions.getAppCode();
            try {
                service.UltimaVideoconferenzaUtenteAsync(input);
            } catch (Exception e) {
                Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, e.getMessage());
            }
        }
    }

    /**
     * Runs on the service's worker thread: a SOAP fault arrives with its fault string, a network
     * error with its own message.
     */
    @Override
    public void Wsdl2CodeFinishedWithException(final Exception ex) {
        // Logged on the calling thread; the views are touched only inside runOnUiThread.
        Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_VIDEOCONFERENCE, ex.getMessage());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setText(R.id.TV_videoassistance_stato, ex.getMessage());
                // With a session open the request button stays disabled and the close button keeps
                // its state, so after a failed status or close call closing is still the next
                // step.
                if (sessionKey == null)
                    findViewById(R.id.B_videoassistance_richiedi).setEnabled(true);
            }
        });
    }

    @Override
    public void Wsdl2CodeEndedRequest() {
    }

    private void setText(int id, String s) {
        // When findViewById finds no view for the id, the update is skipped instead of throwing.
        TextView tv = (TextView) findViewById(id);
        if (tv != null)
            tv.setText(s);
    }
}
