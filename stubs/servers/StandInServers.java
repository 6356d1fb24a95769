// Stand-in for the outside servers api.fixer.io (currency rates, HTTP) and query.yahooapis.com (YQL weather, HTTPS), answering on 127.0.0.1 from rates.json and weather.json.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {
    private static final Pattern PLACE = Pattern.compile("text\\s*=\\s*\"([^\"]*)\"");
    private static HttpServer http;
    private static HttpsServer https;

    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpServer rates = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        rates.createContext("/latest", StandInServers::rates);
        HttpsServer weather = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        weather.setHttpsConfigurator(new HttpsConfigurator(tls));
        weather.createContext("/v1/public/yql", StandInServers::weather);
        rates.start();
        weather.start();
        http = rates;
        https = weather;
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in servers on 127.0.0.1:80 (api.fixer.io) and 127.0.0.1:443 (query.yahooapis.com)");
        Thread.currentThread().join();
    }

    // GET /latest?base=B&symbols=A,B,..: the rates of the listed currencies (all known ones but
    // the base when symbols is absent) against B, from a table of rates against one reference.
    private static void rates(HttpExchange exchange) {
        try {
            Map<String, String> query = query(exchange);
            JSONObject data = load("/servers/rates.json");
            JSONObject table = (JSONObject) data.get("rates");
            String base = query.get("base");
            if (base == null || base.isEmpty()) {
                base = (String) data.get("reference");
            }
            JSONObject answer = new JSONObject();
            if (!table.containsKey(base)) {
                answer.put("error", "Invalid base");
                send(exchange, 422, answer);
                return;
            }
            double baseRate = ((Number) table.get(base)).doubleValue();
            JSONObject result = new JSONObject();
            String symbols = query.get("symbols");
            for (Object key : table.keySet()) {
                String code = (String) key;
                boolean listed = symbols == null || symbols.isEmpty()
                        ? !code.equals(base)
                        : ("," + symbols + ",").contains("," + code + ",");
                if (listed) {
                    BigDecimal rate = BigDecimal.valueOf(((Number) table.get(code)).doubleValue() / baseRate)
                            .round(new MathContext(6)).stripTrailingZeros();
                    result.put(code, new BigDecimal(rate.toPlainString()));
                }
            }
            answer.put("base", base);
            // Stamps today's date from the JVM's clock, where the real service gave the date its
            // rates belonged to.
            answer.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()));
            answer.put("rates", result);
            send(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    // GET /v1/public/yql?q=...text="<place>"...&format=json: the weather channel of the place,
    // or query.count 0 when the data file knows no place named in the text.
    private static void weather(HttpExchange exchange) {
        try {
            String q = query(exchange).get("q");
            Matcher matcher = PLACE.matcher(q == null ? "" : q);
            JSONObject places = (JSONObject) load("/servers/weather.json").get("places");
            JSONObject place = null;
            // Only the first text="..." in q is read, split on commas, and each part is matched
            // case-insensitively against known names, keeping the first hit; the real YQL service
            // ran the whole query.
            if (matcher.find()) {
                for (String part : matcher.group(1).split(",")) {
                    for (Object name : places.keySet()) {
                        if (place == null && ((String) name).equalsIgnoreCase(part.trim())) {
                            place = (JSONObject) places.get(name);
                        }
                    }
                }
            }
            JSONObject results = null;
            if (place != null) {
                TimeZone zone = TimeZone.getTimeZone((String) place.get("timezone"));
                Calendar day = Calendar.getInstance(zone);
                JSONObject condition = new JSONObject();
                condition.putAll((JSONObject) place.get("condition"));
                condition.put("date", format("EEE, dd MMM yyyy hh:mm a z", zone, day));
                JSONArray forecast = new JSONArray();
                for (Object entry : (JSONArray) place.get("forecast")) {
                    JSONObject row = new JSONObject();
                    row.putAll((JSONObject) entry);
                    row.put("date", format("dd MMM yyyy", zone, day));
                    row.put("day", format("EEE", zone, day));
                    forecast.add(row);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                JSONObject item = new JSONObject();
                item.put("condition", condition);
                item.put("forecast", forecast);
                JSONObject channel = new JSONObject();
                // The channel holds only title and item, where the real one also carried units,
                // location, wind, atmosphere and astronomy.
                channel.put("title", "Yahoo! Weather - " + place.get("title"));
                channel.put("item", item);
                results = new JSONObject();
                results.put("channel", channel);
            }
            JSONObject inner = new JSONObject();
            // The envelope carries only count and results, without the created and lang fields of
            // the real YQL reply.
            inner.put("count", place == null ? 0 : 1);
            inner.put("results", results);
            JSONObject answer = new JSONObject();
            answer.put("query", inner);
            send(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static String format(String pattern, TimeZone zone, Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(day.getTime());
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static JSONObject load(String resource) throws Exception {
        try (InputStream in = StandInServers.class.getResourceAsStream(resource)) {
            return (JSONObject) new JSONParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws Exception {
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
