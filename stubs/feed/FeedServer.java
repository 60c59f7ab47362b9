/*
 * Stand-in for the JSON feed server that the feed tab reads, which can't be had here. It serves,
 * on 127.0.0.1 and a free port, a feed document computed from a posts data file (a JSON array of
 * title, content, published and thumbnail): feed.openSearch$totalResults, and feed.entry items
 * with title.$t, content.$t, published.$t and media$thumbnail.url. A request without max-results
 * gets only the first DEFAULT_PAGE_SIZE entries, as the real server pages its feeds.
 */
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

    public static final int DEFAULT_PAGE_SIZE = 3;

    private static final Pattern MAX_RESULTS = Pattern.compile("(?:^|&)max-results=(\\d+)");

    private final JSONArray posts;
    private final HttpServer server;

    public FeedServer(File postsFile) throws IOException, JSONException {
        posts = new JSONArray(new String(Files.readAllBytes(postsFile.toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feeds/posts/default", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    body = page(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The feed's address; it already carries a query, so the app can append "&max-results=". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feeds/posts/default?alt=json";
    }

    public void stop() {
        server.stop(0);
    }

    private String page(String query) throws JSONException {
        Matcher max = MAX_RESULTS.matcher(query == null ? "" : query);
        int size = max.find() ? Integer.parseInt(max.group(1)) : DEFAULT_PAGE_SIZE;
        JSONArray entries = new JSONArray();
        for (int i = 0; i < Math.min(size, posts.length()); i++) {
            JSONObject post = posts.getJSONObject(i);
            JSONObject entry = new JSONObject()
                    .put("title", text(post.getString("title")))
                    .put("content", text(post.getString("content")))
                    .put("published", text(post.getString("published")));
            if (post.has("thumbnail")) {
                entry.put("media$thumbnail", new JSONObject().put("url", post.getString("thumbnail")));
            }
            entries.put(entry);
        }
        JSONObject feed = new JSONObject()
                .put("openSearch$totalResults", text(String.valueOf(posts.length())))
                .put("entry", entries);
        return new JSONObject().put("feed", feed).toString();
    }

    private static JSONObject text(String value) throws JSONException {
        return new JSONObject().put("$t", value);
    }
}
