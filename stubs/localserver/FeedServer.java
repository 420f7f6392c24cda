/*
 * Stand-in for the app's feed server (feeds.example): tokens, social-post timelines, billboard zones,
 * image lists and images, and the weather, served from the files of a data folder:
 *   keys.properties             api key = client signature (empty for a key used without one)
 *   twitter/<screenName>.json   the posts, newest first: [{"text", "created_at"}, ...]
 *   billboards/zones.json       {"zones": [{"zoneName", "zoneId"}, ...]}
 *   billboards/zone-<id>.json   {"zone", "group": [{"groupName", "img": [{"imgUrl", "clickType", "clickValue"}]}]},
 *                               where "{server}" stands for this server's URL
 *   images/<name>               the images the lists name
 *   weather.json, weather/<city>.json   {"condition", "temperatureF", "temperatureC", "humidity", "isNight"}
 * The app is pointed at it with the system property syvavo.feed.server set to getUrl().
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;

public class FeedServer extends LocalServer {
	private final File data;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public FeedServer(File data) throws IOException {
		this.data = data;
		handle("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (Exception e) {
					reply(exchange, 500, "text/plain", String.valueOf(e));
				}
			}
		});
	}

	/** For a run (./start -Dstart.server=localserver.FeedServer): the test data, the app's feeds pointed here. */
	public static FeedServer startForRun() throws IOException {
		FeedServer server = new FeedServer(new File("src/test/resources/feedserver"));
		server.start();
		System.setProperty("syvavo.feed.server", server.getUrl());
		return server;
	}

	/** The paths asked for so far, in order. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Every token handed out so far is refused from now on, as "token_expired". */
	public void expireTokens() {
		tokens.clear();
	}

	private void serve(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
		requests.add(path);
		if (path.endsWith("/auth/")) {
			String token = authenticate(query.get("api_key"), query.get("sig"));
			reply(exchange, token != null ? 200 : 401, "text/plain", token != null ? token : "invalid_credentials");
		} else if (path.startsWith("/images/")) {
			replyFile(exchange, new File(data, path), "image/png");
		} else if (path.equals("/weather/")) {
			String city = query.get("city");
			replyFile(exchange, new File(data, city == null ? "weather.json" : "weather/" + city + ".json"), "application/json");
		} else if (!tokens.contains(query.get("token"))) {
			reply(exchange, 200, "text/plain", "token_expired");
		} else if (path.equals("/twitter/get-user-timeline/")) {
			File posts = new File(data, "twitter/" + query.get("screenName") + ".json");
			if (!posts.isFile()) {
				reply(exchange, 404, "text/plain", "");
				return;
			}
			JSONArray all = new JSONArray(read(posts));
			JSONArray timeline = new JSONArray();
			for (int i = 0; i < all.length() && i < Integer.parseInt(query.get("count")); i++) {
				timeline.put(all.get(i));
			}
			reply(exchange, 200, "application/json", timeline.toString());
		} else if (path.equals("/billboards/zones/")) {
			replyFile(exchange, new File(data, "billboards/zones.json"), "application/json");
		} else if (path.equals("/billboards/images/")) {
			File images = new File(data, "billboards/zone-" + query.get("zoneId") + ".json");
			if (images.isFile()) {
				reply(exchange, 200, "application/json", read(images).replace("{server}", getUrl()));
			} else {
				reply(exchange, 404, "text/plain", "");
			}
		} else {
			reply(exchange, 404, "text/plain", "");
		}
	}

	/** A new token for a known key whose signature (SHA-1 of key, client signature and UTC date) holds, else null. */
	private String authenticate(String apiKey, String sig) throws Exception {
		Properties keys = new Properties();
		FileInputStream in = new FileInputStream(new File(data, "keys.properties"));
		try {
			keys.load(in);
		} finally {
			in.close();
		}
		String clientSignature = apiKey == null ? null : keys.getProperty(apiKey);
		if (clientSignature == null) {
			return null;
		}
		if (!clientSignature.isEmpty()) {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			day.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((apiKey + clientSignature + day.format(new Date())).getBytes("UTF-8"));
			StringBuilder expected = new StringBuilder();
			for (byte b : digest) {
				expected.append(String.format("%02x", b));
			}
			if (!expected.toString().equals(sig)) {
				return null;
			}
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return token;
	}

	private static void replyFile(HttpExchange exchange, File file, String contentType) throws IOException {
		if (file.isFile()) {
			reply(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
		} else {
			reply(exchange, 404, "text/plain", "");
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
