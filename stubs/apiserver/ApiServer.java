/*
 * Stand-in for the app's API server (not part of this project): a small working replacement on
 * 127.0.0.1 that answers the config, list, home and log requests from api-data.json beside it.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    /** Page size of the default list, which the app asks for without one. */
    private static final int DEFAULT_PAGE_SIZE = 100;

    /** The query of each log request, in order. */
    public final List<String> logged = new CopyOnWriteArrayList<>();

    private final JSONObject data;
    private final HttpServer server;

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public ApiServer(int port) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            data = new JSONObject(text.toString("UTF-8"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, as AppConfig's DEF_IP settings take it. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = null;
        try {
            if (path.equals("/config")) {
                body = data.getJSONObject("config").toString();
            } else if (path.equals("/home") || (path.equals("/list") && !query.containsKey("rid"))) {
                body = defaultList().toString();
            } else if (path.equals("/list")) {
                body = page(category(Integer.parseInt(query.get("rid"))),
                        Integer.parseInt(query.getOrDefault("page", "0")),
                        Integer.parseInt(query.getOrDefault("size", "" + DEFAULT_PAGE_SIZE))).toString();
            } else if (path.equals("/log")) {
                logged.add(exchange.getRequestURI().getRawQuery());
                System.out.println("log: " + exchange.getRequestURI().getRawQuery());
                body = "{}";
            }
        } catch (JSONException | NumberFormatException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first page of the first category, with every category as nav and it as curpid. */
    private JSONObject defaultList() throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        JSONArray nav = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            nav.put(new JSONObject().put("rid", category.getInt("rid")).put("name", category.getString("name")));
        }
        JSONObject first = categories.getJSONObject(0);
        return page(first, 0, DEFAULT_PAGE_SIZE).put("nav", nav).put("curpid", first.getInt("rid"));
    }

    private JSONObject category(int rid) throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("rid") == rid) {
                return categories.getJSONObject(i);
            }
        }
        return new JSONObject().put("list", new JSONArray());
    }

    private static JSONObject page(JSONObject category, int page, int size) throws JSONException {
        JSONArray all = category.getJSONArray("list");
        JSONArray list = new JSONArray();
        int from = page * size;
        for (int i = from; i < Math.min(all.length(), from + size); i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("list", list).put("hasmore", from + size < all.length() ? 1 : 0);
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
