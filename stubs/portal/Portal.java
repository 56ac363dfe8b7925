// Stand-in for the servers the syvaza.android.v1 travel-assistance app talks to, which cannot be
// reached here:
//   - the member portal (member-portal.example, portal.example):
//       GET /asp/app-login-check.asp?memberID=...   member login check   (members.txt)
//       GET /asp/app-notice.asp                      current notice       (notice.txt)
//       GET /CMSPages/GetFile.aspx?nodeguid=...      branding image       (files/<guid>.png)
//   - the WCF SOAP locator service (service.example, soap-service.example):
//       POST /WcfService.svc, FindEmbassiesInRange   embassies, pharmacies, hospitals (places.txt)
// Every answer is computed from those data files (read once at start) and the request.
// The same handlers are served over HTTPS on port 443 and plain HTTP on port 80; each request is
// logged to stdout. Runs until killed.
//
// Usage (from /work/main; create the keystore first with: sh stubs/portal/certs.sh target/portal):
//   java stubs/portal/Portal.java [portalDir [keystore]]
// portalDir defaults to "stubs/portal", keystore to "target/portal/server.p12" (password "changeit").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class Portal {

    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    static final String XML_TYPE = "text/xml; charset=utf-8";
    static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP_ACTION = "http://tempuri.org/IWcfService/FindEmbassiesInRange";
    static final double EARTH_RADIUS_MILES = 3958.8;
    static final Pattern GUID = Pattern.compile("[A-Za-z0-9-]+");

    // Elements of a successful login answer, in order; each is a column of members.txt.
    static final List<String> LOGIN_FIELDS = List.of(
            "accountNumber", "clientName", "phoneDomestic", "phoneInternational", "distance", "units",
            "cignaMember", "medsureMember", "mtiMember", "bupaMember", "smoOnly", "customBranding",
            "customBrandingImage", "voipEnabled", "outOfCountryOnly", "customServices",
            "customConditions", "hideStudents", "contactEmail");
    static final List<String> MEMBER_FLAGS = List.of(
            "cignaMember", "medsureMember", "mtiMember", "bupaMember", "smoOnly", "customBranding",
            "voipEnabled", "outOfCountryOnly", "customServices", "customConditions", "hideStudents");
    static final List<String> NOTICE_FIELDS = List.of("noticeName", "noticeURL", "noticeActive");
    static final List<String> PLACE_FIELDS = List.of(
            "name", "address", "phone", "city", "latitude", "longitude", "tag",
            "cignaMember", "medsureMember", "mtiMember", "bupaMember");
    static final List<String> PLACE_FLAGS = List.of("cignaMember", "medsureMember", "mtiMember", "bupaMember");

    record Place(Map<String, String> row, double latitude, double longitude) {}

    record Found(Place place, double distance) {}

    /** A SOAP request the service refuses; answered with a SOAP Fault. */
    static class FaultException extends Exception {
        FaultException(String message) {
            super(message);
        }
    }

    final Path dir;
    final List<Map<String, String>> members;
    final Map<String, String> notice;
    final List<Place> places;

    Portal(Path dir) throws IOException {
        this.dir = dir;
        this.members = loadMembers(dir.resolve("members.txt"));
        this.notice = loadNotice(dir.resolve("notice.txt"));
        this.places = loadPlaces(dir.resolve("places.txt"));
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args.length > 0 ? args[0] : "stubs/portal");
        Path keystore = Path.of(args.length > 1 ? args[1] : "target/portal/server.p12");
        if (!Files.isRegularFile(keystore)) {
            System.err.println("No keystore " + keystore + "; create it with: sh stubs/portal/certs.sh "
                    + (keystore.getParent() == null ? "." : keystore.getParent()));
            System.exit(1);
        }
        Portal portal = new Portal(dir);
        ExecutorService executor = Executors.newCachedThreadPool();

        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        https.createContext("/", exchange -> portal.handle(exchange, "https"));
        https.setExecutor(executor);

        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", exchange -> portal.handle(exchange, "http"));
        http.setExecutor(executor);

        https.start();
        http.start();
        System.out.println("Portal stub serving " + dir + " on https://*:443 and http://*:80 ("
                + portal.members.size() + " members, " + portal.places.size() + " places)");
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- requests

    void handle(HttpExchange exchange, String scheme) {
        int status;
        try {
            status = route(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            try {
                send(exchange, 500, "text/plain; charset=utf-8", "Internal error\n");
            } catch (IOException | RuntimeException ignored) {
                // headers may already be sent; nothing more to do
            }
        } finally {
            exchange.close();
        }
        System.out.printf("%s [%s %s] %s %s %s -> %d%n",
                LocalTime.now().truncatedTo(ChronoUnit.MILLIS), scheme,
                exchange.getRequestHeaders().getFirst("Host"), exchange.getRequestMethod(),
                exchange.getRequestURI(), exchange.getProtocol(), status);
    }

    int route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String allowed = switch (path) {
            case "/asp/app-login-check.asp", "/asp/app-notice.asp", "/CMSPages/GetFile.aspx" -> "GET";
            case "/WcfService.svc" -> "POST";
            default -> null;
        };
        if (allowed == null) {
            return send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path + "\n");
        }
        if (!allowed.equals(method)) {
            exchange.getResponseHeaders().set("Allow", allowed);
            return send(exchange, 405, "text/plain; charset=utf-8", "Use " + allowed + " for " + path + "\n");
        }
        Map<String, String> query;
        try {
            query = query(exchange.getRequestURI().getRawQuery());
        } catch (IllegalArgumentException e) {
            return send(exchange, 400, "text/plain; charset=utf-8", "Malformed query\n");
        }
        return switch (path) {
            case "/asp/app-login-check.asp" -> loginCheck(exchange, query.get("memberID"));
            case "/asp/app-notice.asp" -> notice(exchange);
            case "/CMSPages/GetFile.aspx" -> file(exchange, query.get("nodeguid"));
            default -> findEmbassiesInRange(exchange);
        };
    }

    int loginCheck(HttpExchange exchange, String memberId) throws IOException {
        Map<String, String> member = null;
        for (Map<String, String> candidate : members) {
            if (memberId != null && candidate.get("memberID").equalsIgnoreCase(memberId.trim())) {
                member = candidate;
                break;
            }
        }
        StringBuilder xml = new StringBuilder(XML_DECLARATION).append("<login>");
        if (member == null) {
            element(xml, "result", "NOT_FOUND");
        } else {
            element(xml, "result", "SUCCESS");
            for (String field : LOGIN_FIELDS) {
                element(xml, field, member.get(field));
            }
        }
        xml.append("</login>");
        return send(exchange, 200, XML_TYPE, xml.toString());
    }

    int notice(HttpExchange exchange) throws IOException {
        StringBuilder xml = new StringBuilder(XML_DECLARATION).append("<notice>");
        for (String field : NOTICE_FIELDS) {
            element(xml, field, notice.get(field));
        }
        xml.append("</notice>");
        return send(exchange, 200, XML_TYPE, xml.toString());
    }

    int file(HttpExchange exchange, String guid) throws IOException {
        Path file = guid != null && GUID.matcher(guid).matches() ? dir.resolve("files").resolve(guid + ".png") : null;
        if (file == null || !Files.isRegularFile(file)) {
            return send(exchange, 404, "text/plain; charset=utf-8", "No such file\n");
        }
        return send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    int findEmbassiesInRange(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        String unquoted = action == null ? "" : action.trim().replaceAll("^\"|\"$", "");
        if (!unquoted.equals(SOAP_ACTION)) {
            return fault(exchange, "Unsupported SOAPAction: " + (action == null ? "(none)" : action));
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            Element call = soapCall(body);
            double latitude = number(call, "latitude", -90, 90);
            double longitude = number(call, "longitude", -180, 180);
            double range = number(call, "range", 0, Double.MAX_VALUE);
            String country = text(call, "country");

            List<Found> found = new ArrayList<>();
            for (Place place : places) {
                double distance = haversineMiles(latitude, longitude, place.latitude(), place.longitude());
                if (place.row().get("tag").equalsIgnoreCase(country) && distance <= range) {
                    found.add(new Found(place, distance));
                }
            }
            found.sort(Comparator.comparingDouble(Found::distance)
                    .thenComparing(f -> f.place().row().get("name")));
            return send(exchange, 200, XML_TYPE, embassiesResponse(found));
        } catch (FaultException e) {
            return fault(exchange, e.getMessage());
        }
    }

    static String embassiesResponse(List<Found> found) {
        StringBuilder xml = new StringBuilder()
                .append("<s:Envelope xmlns:s=\"").append(SOAP_ENV_NS).append("\"><s:Body>")
                .append("<FindEmbassiesInRangeResponse xmlns=\"http://tempuri.org/\">")
                .append("<FindEmbassiesInRangeResult")
                .append(" xmlns:a=\"http://schemas.datacontract.org/2004/07/WcfService\"")
                .append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        for (Found f : found) {
            Map<String, String> row = f.place().row();
            xml.append("<a:Embassy>");
            element(xml, "a:embassyName", row.get("name"));
            element(xml, "a:embassyAddress", row.get("address"));
            element(xml, "a:embassyPhone", row.get("phone"));
            element(xml, "a:embassyDistance", String.format(Locale.US, "%.1f", f.distance()));
            element(xml, "a:embassyCity", row.get("city"));
            element(xml, "a:embassyLat", row.get("latitude"));
            element(xml, "a:embassyLong", row.get("longitude"));
            for (String flag : PLACE_FLAGS) {
                element(xml, "a:" + flag, row.get(flag));
            }
            xml.append("</a:Embassy>");
        }
        return xml.append("</FindEmbassiesInRangeResult></FindEmbassiesInRangeResponse></s:Body></s:Envelope>")
                .toString();
    }

    static int fault(HttpExchange exchange, String message) throws IOException {
        StringBuilder xml = new StringBuilder()
                .append("<s:Envelope xmlns:s=\"").append(SOAP_ENV_NS).append("\"><s:Body><s:Fault>")
                .append("<faultcode>s:Client</faultcode>")
                .append("<faultstring xml:lang=\"en-US\">").append(escape(message)).append("</faultstring>")
                .append("</s:Fault></s:Body></s:Envelope>");
        return send(exchange, 500, XML_TYPE, xml.toString());
    }

    /** Parses a SOAP 1.1 envelope and returns its FindEmbassiesInRange element. */
    static Element soapCall(byte[] body) throws FaultException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setXIncludeAware(false);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // fail on errors without printing them
            document = builder.parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new FaultException("Malformed request: " + e.getMessage());
        }
        Element envelope = document.getDocumentElement();
        if (!SOAP_ENV_NS.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
            throw new FaultException("Not a SOAP 1.1 envelope");
        }
        Element soapBody = child(envelope, "Body");
        Element call = soapBody == null ? null : child(soapBody, "FindEmbassiesInRange");
        if (call == null) {
            throw new FaultException("Missing FindEmbassiesInRange in the SOAP body");
        }
        return call;
    }

    static Element child(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element && localName.equals(element.getLocalName())) {
                return element;
            }
        }
        return null;
    }

    static String text(Element call, String name) throws FaultException {
        Element element = child(call, name);
        String value = element == null ? "" : element.getTextContent().trim();
        if (value.isEmpty()) {
            throw new FaultException("Missing " + name);
        }
        return value;
    }

    static double number(Element call, String name, double min, double max) throws FaultException {
        String value = text(call, name);
        try {
            double number = Double.parseDouble(value);
            if (number >= min && number <= max) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new FaultException("Invalid " + name + ": " + value);
    }

    static double haversineMiles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            String name = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
            parameters.putIfAbsent(name, value);
        }
        return parameters;
    }

    static int send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        return send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        return status;
    }

    static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '"' -> out.append("&quot;");
                case '\'' -> out.append("&apos;");
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    // ---------------------------------------------------------------- data files

    static List<Map<String, String>> loadMembers(Path file) throws IOException {
        List<String> columns = new ArrayList<>(LOGIN_FIELDS);
        columns.add(0, "memberID");
        List<Map<String, String>> rows = readTable(file, columns);
        for (Map<String, String> row : rows) {
            String where = file + ", member " + row.get("memberID");
            check(row.get("distance").matches("\\d+"), where + ": distance must be an integer");
            check(row.get("units").matches("Miles|Kilometers"), where + ": units must be Miles or Kilometers");
            for (String flag : MEMBER_FLAGS) {
                check(row.get(flag).matches("True|False"), where + ": " + flag + " must be True or False");
            }
        }
        return rows;
    }

    static Map<String, String> loadNotice(Path file) throws IOException {
        Map<String, String> notice = new HashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int equals = line.indexOf('=');
            if (equals > 0 && !line.startsWith("#")) {
                notice.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        for (String field : NOTICE_FIELDS) {
            check(!notice.getOrDefault(field, "").isEmpty(), file + ": missing " + field);
        }
        check(notice.get("noticeActive").matches("True|False"), file + ": noticeActive must be True or False");
        return notice;
    }

    static List<Place> loadPlaces(Path file) throws IOException {
        List<Place> places = new ArrayList<>();
        for (Map<String, String> row : readTable(file, PLACE_FIELDS)) {
            String where = file + ", place " + row.get("name");
            boolean duplicate = places.stream().anyMatch(p -> p.row().get("name").equals(row.get("name")));
            check(!duplicate, where + ": duplicate name");
            for (String flag : PLACE_FLAGS) {
                check(row.get(flag).matches("True|False"), where + ": " + flag + " must be True or False");
            }
            try {
                double latitude = Double.parseDouble(row.get("latitude"));
                double longitude = Double.parseDouble(row.get("longitude"));
                places.add(new Place(row, latitude, longitude));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(where + ": latitude and longitude must be numbers");
            }
        }
        return places;
    }

    /**
     * Reads a pipe-separated file: a header line naming the columns, then one record a line.
     * Blank lines and lines starting with '#' are skipped. Every required column must be non-empty.
     */
    static List<Map<String, String>> readTable(Path file, List<String> required) throws IOException {
        List<String> header = null;
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            List<String> cells = new ArrayList<>();
            for (String cell : line.split("\\|", -1)) {
                cells.add(cell.trim());
            }
            String where = file + ":" + (i + 1);
            if (header == null) {
                header = cells;
                check(header.containsAll(required), where + ": header must name the columns " + required);
                continue;
            }
            check(cells.size() == header.size(), where + ": expected " + header.size() + " columns");
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 0; c < cells.size(); c++) {
                row.put(header.get(c), cells.get(c));
            }
            for (String column : required) {
                check(!row.get(column).isEmpty(), where + ": empty " + column);
            }
            rows.add(row);
        }
        check(header != null, file + ": no header line");
        return rows;
    }

    static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
