// Stand-in for the videoconference SOAP 1.1 web service (not to be had): credits, sessions, tokens and status per user, kept in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the six operations of the service at http://tempuri.org/. A request opens a session and
 * spends one credit of its type (none when the credit is unlimited); asking a token lets the user
 * in, so the session goes from IN ATTESA to IN CORSO; closing it ends it and records its length.
 */
public class VideoconferenceHandler implements HttpHandler {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String NS = "http://tempuri.org/";

    static final String STATO_ATTESA = "IN ATTESA";
    static final String STATO_CORSO = "IN CORSO";
    static final String STATO_CHIUSA = "CHIUSA";

    private static class Credito {
        String tipo;
        int numero;
        boolean illimitato;
    }

    private static class Sessione {
        String key;
        String user;
        String tipo;
        String token;
        String stato;
        Date apertura;
        Date chiusura;
    }

    /** Soap fault raised by an operation: faultcode and faultstring. */
    private static class Fault extends Exception {
        final String code;
        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, List<Credito>> crediti = new LinkedHashMap<String, List<Credito>>();
    private final Map<String, Sessione> sessioni = new HashMap<String, Sessione>();
    private final Map<String, Sessione> ultima = new HashMap<String, Sessione>();

    /** Reads the credits file: one line per user and type, "user type number unlimited". */
    public VideoconferenceHandler(File dataFile) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                Credito c = new Credito();
                c.tipo = f[1];
                c.numero = Integer.parseInt(f[2]);
                c.illimitato = Boolean.parseBoolean(f[3]);
                List<Credito> list = crediti.get(f[0]);
                if (list == null) {
                    list = new ArrayList<Credito>();
                    crediti.put(f[0], list);
                }
                list.add(c);
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Fault("soap:Client", "Metodo HTTP non ammesso: " + exchange.getRequestMethod());
            }
            Element op = readOperation(exchange);
            Map<String, String> input = readInput(op);
            body = answer(op.getLocalName(), input);
        } catch (Fault f) {
            status = 500;
            body = "<soap:Fault><faultcode>" + f.code + "</faultcode><faultstring>" + escape(f.getMessage())
                    + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The connection ends with each answer, as the SOAP client asks: said, so it is not reused.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Element readOperation(HttpExchange exchange) throws Fault {
        Document doc;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            doc = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
        } catch (Exception e) {
            throw new Fault("soap:Client", "Richiesta non leggibile: " + e.getMessage());
        }
        Element body = firstChild(doc.getDocumentElement(), "Body");
        Element op = body == null ? null : firstChild(body, null);
        if (op == null) {
            throw new Fault("soap:Client", "Richiesta SOAP senza operazione");
        }
        return op;
    }

    /** The fields of the operation's "input" element by local name; a nil field is left out. */
    private static Map<String, String> readInput(Element op) {
        Map<String, String> input = new HashMap<String, String>();
        Element in = firstChild(op, "input");
        if (in != null) {
            for (Node n = in.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    if (!"true".equals(e.getAttributeNS(XSI, "null")) && !"true".equals(e.getAttributeNS(XSI, "nil"))) {
                        input.put(e.getLocalName(), e.getTextContent());
                    }
                }
            }
        }
        return input;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private synchronized String answer(String op, Map<String, String> input) throws Fault {
        String user = input.get("DHEKeyUtente");
        if (!crediti.containsKey(user)) {
            throw new Fault("soap:Client", "Utente non riconosciuto: " + user);
        }
        StringBuilder r = new StringBuilder();
        if ("CreditiVideoconferenzeUtente".equals(op)) {
            r.append("<Crediti>");
            for (Credito c : crediti.get(user)) {
                r.append("<WSCreditiVideoconferenze>").append(element("TipoVideoconferenza", c.tipo))
                        .append(element("NumeroCrediti", String.valueOf(c.numero)))
                        .append(element("IsIllimitato", String.valueOf(c.illimitato))).append("</WSCreditiVideoconferenze>");
            }
            r.append("</Crediti>").append(esito("0", "OK"));
        } else if ("RichiestaVideoconferenza".equals(op)) {
            Credito credito = null;
            for (Credito c : crediti.get(user)) {
                String tipo = input.get("TipoVideoconferenza");
                if ((tipo == null || tipo.equals(c.tipo)) && (c.illimitato || c.numero > 0)) {
                    credito = c;
                    break;
                }
            }
            if (credito == null) {
                r.append(esito("1", "Crediti videoconferenza esauriti"));
            } else {
                if (!credito.illimitato) {
                    credito.numero--;
                }
                Sessione s = new Sessione();
                s.key = UUID.randomUUID().toString().replace("-", "");
                s.user = user;
                s.tipo = credito.tipo;
                s.stato = STATO_ATTESA;
                s.apertura = new Date();
                sessioni.put(s.key, s);
                ultima.put(user, s);
                r.append(element("OTKeySession", s.key)).append(esito("0", "Videoconferenza richiesta"));
            }
        } else if ("RichiestaToken".equals(op) || "RichiestaStato".equals(op) || "ChiusuraVideoconferenza".equals(op)) {
            Sessione s = sessioni.get(input.get("OTKeySession"));
            if (s == null || !s.user.equals(user)) {
                r.append(esito("2", "Sessione non trovata"));
            } else if ("RichiestaStato".equals(op)) {
                r.append(element("Stato", s.stato)).append(esito("0", "OK"));
            } else if (STATO_CHIUSA.equals(s.stato)) {
                r.append(esito("3", "Videoconferenza chiusa"));
            } else if ("RichiestaToken".equals(op)) {
                s.token = UUID.randomUUID().toString().replace("-", "");
                s.stato = STATO_CORSO;
                r.append(element("OTToken", s.token)).append(esito("0", "OK"));
            } else {
                s.stato = STATO_CHIUSA;
                s.chiusura = new Date();
                r.append(esito("0", "Videoconferenza chiusa"));
            }
        } else if ("UltimaVideoconferenzaUtente".equals(op)) {
            Sessione s = ultima.get(user);
            if (s == null) {
                r.append(esito("4", "Nessuna videoconferenza"));
            } else {
                long fine = s.chiusura != null ? s.chiusura.getTime() : System.currentTimeMillis();
                long sec = (fine - s.apertura.getTime()) / 1000;
                r.append(element("TipoVideoconferenza", s.tipo))
                        .append(element("DataVideoconferenza", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(s.apertura)))
                        .append(element("Durata", String.format("%02d:%02d", sec / 60, sec % 60)))
                        .append(esito("0", "OK"));
            }
        } else {
            throw new Fault("soap:Client", "Operazione sconosciuta: " + op);
        }
        return "<" + op + "Response xmlns=\"" + NS + "\"><" + op + "Result>" + r + "</" + op + "Result></" + op + "Response>";
    }

    private static String esito(String codice, String descrizione) {
        return element("CodiceEsito", codice) + element("DescrizioneEsito", descrizione);
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
