// Stand-in for the directory web service and the Places web service: a small local server for
// runs and tests. It answers every call of EMIndexClient and GooglePlaceClient from the JSON
// files in its data directory, which it reads again on every request:
//   versions.json    {"methoden": n, "versicherer": n}
//   methods.json     {"methoden": [...], "berufe": [...]}, each entry with id, titel {de,fr,it},
//                    versicherer [insurer ids] and texte (methods: {kapitel, text} pairs,
//                    professions: {text, button, url} groups; texts as {de,fr,it})
//   insurers.json    [{id, titel {de,fr,it}}]
//   therapists.json  [{vorname, name, strasse, plz, ort, geo_lat, geo_long, methoden [ids]}]
//   places.json      [{place_id, country, terms [..], lat, lng}]
// Directory service under "/", Places service under "/places".
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * Serves GET requests on the loopback address from a pool of four daemon threads, and reads the
 * named JSON file again for each answer, reshaping it into the tree the client expects. handle
 * strips trailing slashes and decodes the query into a map where a repeated key keeps its last
 * value. route picks the builder by path, and handle wraps the result as 200, or null as 404;
 * other methods get 405, and any exception gets 500 with its text.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] LANGUAGES = {"de", "fr", "it"};

    private final File dataDir;

    private StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns it running. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        StubServer stub = new StubServer(dataDir);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        HttpServer server = start(port, dir);
        System.out.println("StubServer listening on http://127.0.0.1:"
                + server.getAddress().getPort() + " (data: " + dir.getAbsolutePath() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, error("method not allowed"));
                return;
            }
            JsonElement body = route(path, q);
            if (body == null) {
                send(ex, 404, error("not found: " + path));
            } else {
                send(ex, 200, body);
            }
        } catch (Exception e) {
            send(ex, 500, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String path, Map<String, String> q) throws IOException {
        switch (path) {
            case "/methoden/getVersion":
                return version("methoden");
            case "/versicherer/getVersion":
                return version("versicherer");
            case "/methoden/loadMethoden":
                return methods(lang(q));
            case "/versicherer/loadVersicherer":
                return insurers(lang(q));
            case "/methoden/loadStatistik":
                return statistics();
            case "/therapeuten/searchMethode":
                return therapists(q.getOrDefault("mnr", ""));
            case "/places/autocomplete/json":
                // Only input and components are read here, so an autocomplete request without a
                // key is answered normally, while the Google Places service answers such a request
                // with REQUEST_DENIED.
                return autocomplete(q.getOrDefault("input", ""), q.getOrDefault("components", ""));
            case "/places/details/json":
                return details(q.getOrDefault("placeid", ""));
            default:
                return null;
        }
    }

    private JsonElement version(String key) throws IOException {
        return obj("v", read("versions.json").getAsJsonObject().get(key));
    }

    private JsonElement methods(String lang) throws IOException {
        JsonObject data = read("methods.json").getAsJsonObject();
        JsonArray methods = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("methoden")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray texts = new JsonArray();
            for (JsonElement t : m.getAsJsonArray("texte")) {
                // one entry with the chapter, then one with its text
                texts.add(entry("kapitel", tr(t.getAsJsonObject().get("kapitel"), lang)));
                texts.add(entry("text", tr(t.getAsJsonObject().get("text"), lang)));
            }
            methods.add(method(m, lang, texts));
        }
        JsonArray professions = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("berufe")) {
            JsonObject p = e.getAsJsonObject();
            JsonArray texts = new JsonArray();
            for (JsonElement t : p.getAsJsonArray("texte")) {
                // groups of three: description, button caption, link
                JsonObject g = t.getAsJsonObject();
                texts.add(entry("text", tr(g.get("text"), lang)));
                texts.add(entry("button", tr(g.get("button"), lang)));
                texts.add(entry("url", tr(g.get("url"), lang)));
            }
            professions.add(method(p, lang, texts));
        }
        return obj("methodenliste", array(obj("methoden", methods), obj("berufe", professions)));
    }

    private static JsonObject method(JsonObject src, String lang, JsonArray texts) {
        JsonObject m = new JsonObject();
        m.addProperty("id", src.get("id").getAsString());
        m.addProperty("titel", tr(src.get("titel"), lang));
        m.add("texte", texts);
        JsonArray links = new JsonArray();
        for (JsonElement id : src.getAsJsonArray("versicherer")) {
            links.add(entry("id", id.getAsString()));
        }
        m.add("versicherer", links);
        return m;
    }

    private JsonElement insurers(String lang) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : read("insurers.json").getAsJsonArray()) {
            JsonObject i = entry("id", e.getAsJsonObject().get("id").getAsString());
            i.addProperty("titel", tr(e.getAsJsonObject().get("titel"), lang));
            list.add(i);
        }
        return obj("versichererliste", array(obj("versicherer", list)));
    }

    /** Method ids offered by at least one therapist. */
    private JsonElement statistics() throws IOException {
        TreeSet<String> ids = new TreeSet<>();
        for (JsonElement t : read("therapists.json").getAsJsonArray()) {
            for (JsonElement id : t.getAsJsonObject().getAsJsonArray("methoden")) {
                ids.add(id.getAsString());
            }
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(entry("id", id));
        }
        return obj("statistik", list);
    }

    /** Therapists offering the method mnr (several ids may be given, separated by commas). */
    private JsonElement therapists(String mnr) throws IOException {
        TreeSet<String> wanted = new TreeSet<>();
        for (String id : mnr.split(",")) {
            if (!id.trim().isEmpty()) wanted.add(id.trim());
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : read("therapists.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            boolean offers = false;
            for (JsonElement id : t.getAsJsonArray("methoden")) {
                offers |= wanted.contains(id.getAsString());
            }
            if (offers) {
                JsonObject copy = new JsonObject();
                for (Map.Entry<String, JsonElement> f : t.entrySet()) {
                    if (!f.getKey().equals("methoden")) copy.add(f.getKey(), f.getValue());
                }
                found.add(copy);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("mnr", mnr);
        summary.addProperty("anzahl", found.size());
        return obj("therapeutensuche", array(summary, obj("therapeuten", found)));
    }

    private JsonElement autocomplete(String input, String components) throws IOException {
        String needle = input.trim().toLowerCase(Locale.ROOT);
        String country = null;
        for (String c : components.split("\\|")) {
            if (c.toLowerCase(Locale.ROOT).startsWith("country:")) {
                country = c.substring("country:".length()).trim();
            }
        }
        JsonArray predictions = new JsonArray();
        for (JsonElement e : read("places.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            String description = description(p);
            boolean countryOk = country == null
                    || country.equalsIgnoreCase(p.get("country").getAsString());
            // A missing or blank input gives ZERO_RESULTS in this stub, whereas the Google Places
            // service rejects a request without input as INVALID_REQUEST.
            if (!needle.isEmpty() && countryOk
                    && description.toLowerCase(Locale.ROOT).contains(needle)) {
                JsonObject pr = entry("place_id", p.get("place_id").getAsString());
                pr.addProperty("description", description);
                JsonArray terms = new JsonArray();
                for (JsonElement term : p.getAsJsonArray("terms")) {
                    // Each term carries only its value, without the offset that the Google Places
                    // service gives each term, and predictions have no matched_substrings.
                    terms.add(entry("value", term.getAsString()));
                }
                pr.add("terms", terms);
                predictions.add(pr);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        o.add("predictions", predictions);
        return o;
    }

    private JsonElement details(String placeId) throws IOException {
        JsonObject o = new JsonObject();
        for (JsonElement e : read("places.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("place_id").getAsString().equals(placeId)) {
                JsonObject location = obj("lat", p.get("lat"));
                location.add("lng", p.get("lng"));
                // The result holds only place_id, formatted_address and geometry.location, while
                // the Google Places service also returns fields such as name and
                // address_components unless the request limits them.
                JsonObject result = entry("place_id", placeId);
                result.addProperty("formatted_address", description(p));
                result.add("geometry", obj("location", location));
                o.addProperty("status", "OK");
                o.add("result", result);
                return o;
            }
        }
        o.addProperty("status", "NOT_FOUND");
        return o;
    }

    private static String description(JsonObject place) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement term : place.getAsJsonArray("terms")) {
            sb.append(sb.length() > 0 ? ", " : "").append(term.getAsString());
        }
        return sb.toString();
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(new File(dataDir, name).toPath(),
                StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, JsonElement.class);
        }
    }

    /** A plain value, or the {de, fr, it} object's text in lang (German when missing). */
    private static String tr(JsonElement value, String lang) {
        if (value == null || value.isJsonNull()) return null;
        if (!value.isJsonObject()) return value.getAsString();
        JsonObject o = value.getAsJsonObject();
        return o.has(lang) ? o.get(lang).getAsString() : o.get("de").getAsString();
    }

    private static String lang(Map<String, String> q) {
        String l = q.getOrDefault("language", "de").toLowerCase(Locale.ROOT);
        for (String known : LANGUAGES) {
            if (known.equals(l)) return l;
        }
        return "de";
    }

    private static JsonObject entry(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) a.add(item);
        return a;
    }

    private static JsonObject error(String message) {
        return entry("error", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
