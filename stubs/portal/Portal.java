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
// Usage (from the project's root; create the keystore first with: sh stubs/portal/certs.sh target/portal):
//   java stubs/portal/Portal.java [portalDir [keystore]]
// portalDir defaults to "stubs/portal", keystore to "target/portal/server.p12" (password "changeit").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class Portal {

    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    static final String XML_TYPE = "text/xml; charset=utf-8";
    static final String SOAP_ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final double EARTH_RADIUS_MILES = 3958.8;
    static final Pattern GUID = Pattern.compile("[A-Za-z0-9-]+");

    // Elements of a successful login answer, in order; each is a column of members.txt.
    static final List<String> LOGIN_FIELDS = List.of(
            "accountNumber", "clientName", "phoneDomestic", "phoneInternational", "distance", "units",
            "cignaMember", "medsureMember", "mtiMember", "bupaMember", "smoOnly", "customBranding",
            "customBrandingImage", "voipEnabled", "outOfCountryOnly", "customServices",
            "customConditions", "hideStudents", "contactEmail");
    static final List<String> NOTICE_FIELDS = List.of("noticeName", "noticeURL", "noticeActive");
    static final List<String> PLACE_FLAGS = List.of("cignaMember", "medsureMember", "mtiMember", "bupaMember");

    record Place(Map<String, String> row, double latitude, double longitude) {}

    record Found(Place place, double distance) {}

    final Path dir;
    final List<Map<String, String>> members;
    final Map<String, String> notice;
    final List<Place> places;

    Portal(Path dir) throws IOException {
        this.dir = dir;
        this.members = readTable(dir.resolve("members.txt"));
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
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        return switch (path) {
            case "/asp/app-login-check.asp" -> loginCheck(exchange, query.get("memberID"));
            case "/asp/app-notice.asp" -> notice(exchange);
            case "/CMSPages/GetFile.aspx" -> file(exchange, query.get("nodeguid"));
            case "/WcfService.svc" -> findEmbassiesInRange(exchange);
            default -> send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path + "\n");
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

    int findEmbassiesInRange(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element call = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS("*", "FindEmbassiesInRange").item(0);
        double latitude = Double.parseDouble(text(call, "latitude"));
        double longitude = Double.parseDouble(text(call, "longitude"));
        double range = Double.parseDouble(text(call, "range"));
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

    static String text(Element call, String localName) {
        return call.getElementsByTagNameNS("*", localName).item(0).getTextContent().trim();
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

    static Map<String, String> loadNotice(Path file) throws IOException {
        Map<String, String> notice = new HashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int equals = line.indexOf('=');
            if (equals > 0 && !line.startsWith("#")) {
                notice.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return notice;
    }

    static List<Place> loadPlaces(Path file) throws IOException {
        List<Place> places = new ArrayList<>();
        for (Map<String, String> row : readTable(file)) {
            double latitude = Double.parseDouble(row.get("latitude"));
            double longitude = Double.parseDouble(row.get("longitude"));
            places.add(new Place(row, latitude, longitude));
        }
        return places;
    }

    /**
     * Reads a pipe-separated file: a header line naming the columns, then one record a line.
     * Blank lines and lines starting with '#' are skipped.
     */
    static List<Map<String, String>> readTable(Path file) throws IOException {
        List<String> header = null;
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\\|", -1);
            if (header == null) {
                header = List.of(cells);
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int c = 0; c < cells.length; c++) {
                row.put(header.get(c), cells[c]);
            }
            rows.add(row);
        }
        return rows;
    }
}
