/*
 * Drives the video assistance page of HomeCare against VideoconferenceHandler, served by a JDK
 * HttpServer on a free loopback port. The handler reads per-user state from a temporary file, one
 * line per user code. A filter in front of the handler counts status requests and can blank out
 * the session key in token requests. This lets the tests check that the page polls again after
 * resume and that a session without its token can still be closed. Each test stores a user and the
 * service address in default preferences, builds the activity, then idles the main looper until
 * the views show the expected text.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import it.torvaren.android.filodiretto.homecare.HomeCare;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.filodiretto.homecare.services.ConnectionCheckService;
import it.torvaren.android.filodiretto.homecare.services.NotifierService;
import it.torvaren.android.filodiretto.homecare.StandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.VideoconferenceHandler;

/** The video assistance page against the videoconference service's stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public class VideoAssistanceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String url;
    private ActivityController<HomeCare> controller;
    private HomeCare activity;
    private final AtomicInteger statusAsked = new AtomicInteger();
    private volatile boolean tokenLost;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFile("videoconference.txt");
        // Each line holds a user code followed by three fields. U2 and U0 are the codes the tests
        // open with; the page then shows 2 credits for U2 and ND for U0.
        Files.write(data.toPath(), "U2 STD 2 false\nU0 STD 0 false\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port; the port actually bound is read back into url
        // after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts the status requests; with tokenLost a token is asked for a session the service doesn't know.
        server.createContext("/video", new VideoconferenceHandler(data)).getFilters().add(new Filter() {
            @Override
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                // The body is consumed whole here, so it is put back as a new input stream before
                // the handler runs; without that the handler would find the stream already read.
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (body.contains("RichiestaStato"))
                    statusAsked.incrementAndGet();
                if (tokenLost && body.contains("RichiestaToken"))
                    body = body.replaceAll("(OTKeySession[^>]*>)[^<]*<", "$1persa<");
                // A null output stream leaves the exchange's own response stream in place.
                exchange.setStreams(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), null);
                chain.doFilter(exchange);
            }

            @Override
            public String description() {
                return "video";
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/video";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Stores a user with the given icode and no measures, plus the video service address, in
     * default preferences. It commits synchronously so the activity sees both values at setup. It
     * then makes the two services bindable, builds HomeCare and selects the video assistance page.
     * Calling it again builds a new activity, replacing controller and activity.
     */
    private void open(String icode, String videoUrl) {
        Userinfo info = new Userinfo();
        info.setUsername("utente");
        info.setIcode(icode);
        User user = new User();
        user.setUserinfo(info);
        user.setMisurazioni(new ArrayList<>());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("USER", HKApplication.getInstance().writeValueAsString(user))
                .putString("SERVERVIDEOPROD_URI", videoUrl)
                .commit();
        StandIn.bindable(NotifierService.class);
        StandIn.bindable(ConnectionCheckService.class);
        controller = Robolectric.buildActivity(HomeCare.class).setup();
        activity = controller.get();
        activity.select(VideoAssistance.ID());
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper; the service's answers reach the views only
        // through it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main thread until the view shows the text: the answers come back through it. */
    private void await(int id, String expected) throws Exception {
        // Gives the page fifteen seconds. On timeout, assertEquals fails showing the actual text
        // instead of looping on.
        long end = System.currentTimeMillis() + 15000;
        while (!expected.equals(text(id))) {
            if (System.currentTimeMillis() > end)
                assertEquals(expected, text(id));
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void videoconferenceRequestedFollowedAndClosed() throws Exception {
        open("U2", url);
        await(R.id.TV_videoassistance_crediti, "Video consulti disponibili: 2");
        await(R.id.TV_videoassistance_ultima, "Nessuna videoconferenza");

        activity.findViewById(R.id.B_videoassistance_richiedi).performClick();
        await(R.id.TV_videoassistance_stato, "Stato: IN CORSO");
        await(R.id.TV_videoassistance_crediti, "Video consulti disponibili: 1");
        assertFalse(activity.findViewById(R.id.B_videoassistance_richiedi).isEnabled());

        // the status is followed again once the page is back
        int asked = statusAsked.get();
        // Pause then resume. The assertion below needs at least one further status request within
        // fifteen seconds.
        controller.pause().resume();
        long back = System.currentTimeMillis() + 15000;
        while (statusAsked.get() == asked && System.currentTimeMillis() < back) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(statusAsked.get() > asked);

        activity.findViewById(R.id.B_videoassistance_chiudi).performClick();
        await(R.id.TV_videoassistance_stato, "Videoconferenza chiusa");
        long end = System.currentTimeMillis() + 15000;
        // Polls until the last-call text has its prefix. Only then is the full pattern checked: a
        // two-digit day and month, a four-digit year, a time, and a two-digit duration.
        while (!text(R.id.TV_videoassistance_ultima).startsWith("Ultimo video consulto: ") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(text(R.id.TV_videoassistance_ultima).matches("Ultimo video consulto: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d, durata \\d\\d:\\d\\d"));
        assertTrue(activity.findViewById(R.id.B_videoassistance_richiedi).isEnabled());
        assertFalse(activity.findViewById(R.id.B_videoassistance_chiudi).isEnabled());
    }

    @Test
    public void aSessionWithoutItsTokenCanBeClosedAndAskedAgain() throws Exception {
        // Set before open so that even the first token request passes through the filter with its
        // session key replaced.
        tokenLost = true;
        open("U2", url);
        await(R.id.TV_videoassistance_crediti, "Video consulti disponibili: 2");
        activity.findViewById(R.id.B_videoassistance_richiedi).performClick();
        await(R.id.TV_videoassistance_stato, "Sessione non trovata");
        assertTrue(activity.findViewById(R.id.B_videoassistance_chiudi).isEnabled());

        activity.findViewById(R.id.B_videoassistance_chiudi).performClick();
        await(R.id.TV_videoassistance_stato, "Videoconferenza chiusa");
        assertTrue(activity.findViewById(R.id.B_videoassistance_richiedi).isEnabled());
    }

    @Test
    public void refusalsFaultAndUnreachableServiceAreShown() throws Exception {
        // no credit left: the request is refused and may be asked again
        open("U0", url);
        // U0 has zero credits in the data file, and the page shows ND rather than 0.
        await(R.id.TV_videoassistance_crediti, "Video consulti disponibili: ND");
        activity.findViewById(R.id.B_videoassistance_richiedi).performClick();
        await(R.id.TV_videoassistance_stato, "Crediti videoconferenza esauriti");
        assertTrue(activity.findViewById(R.id.B_videoassistance_richiedi).isEnabled());

        // a SOAP fault gives its fault string
        open("SCONOSCIUTO", url);
        // This icode has no line in the data file, so the handler answers with the fault whose
        // string the page shows.
        await(R.id.TV_videoassistance_stato, "Utente non riconosciuto: SCONOSCIUTO");

        // nothing listens at the address: the connection's own error
        ServerSocket free = new ServerSocket(0);
        // Binding port 0 and then closing the socket leaves a port that nothing listens on, so the
        // connection is refused.
        int port = free.getLocalPort();
        free.close();
        open("U2", "http://127.0.0.1:" + port + "/video");
        await(R.id.TV_videoassistance_stato, "Connection refused");
        // When the service cannot be reached, the credits view stays empty.
        assertEquals("", text(R.id.TV_videoassistance_crediti));
    }
}
