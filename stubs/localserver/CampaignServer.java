/*
 * Stand-in for the campaigns library's servers (com.syvavo.ads): the ads feed, the campaign config
 * server and the stats server, as one local HTTP server at the paths the library builds. It serves
 * the ads and the config found in its data folder and records what the trackers send:
 * - POST /feed/ads/ (packageName, zoneid): the file ads-<zoneid>.json, "${server}" replaced by this
 *   server's URL (for image links); no file: no ads.
 * - POST /feed/get-config/ (userKey, packageName, ch, sdkVersion): the URL of config.xml, served as
 *   config-<UUID of its bytes>.xml so that a changed config gets a new name (the library skips a name
 *   it already has), or invalid_request when a field is missing or there is no config.xml.
 * - /files/<name>: a file of the data folder (config, images).
 * - POST /marketing/request-token/ (api_key, userKey, sign): a new token; the other /marketing/
 *   calls (insert-campaign, send-user-event, insert-pixel, ...) are recorded when they carry a token
 *   it handed out, else answered invalid_token.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CampaignServer extends LocalServer {
	private final File dataFolder;
	private final Set<String> tokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public CampaignServer(File dataFolder) throws IOException {
		this.dataFolder = dataFolder;
		handle("/feed/ads/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File ads = new File(CampaignServer.this.dataFolder, "ads-" + parameters(readBody(exchange)).get("zoneid") + ".json");
				String body = ads.isFile() ? read(ads).replace("${server}", getUrl()) : "{\"ads\":[]}";
				reply(exchange, 200, "application/json", body);
			}
		});
		handle("/feed/get-config/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> request = parameters(readBody(exchange));
				boolean known = !isEmpty(request.get("userKey")) && !isEmpty(request.get("packageName"));
				File config = new File(CampaignServer.this.dataFolder, "config.xml");
				reply(exchange, 200, "text/plain", known && config.isFile()
						? getUrl() + "/files/config-" + UUID.nameUUIDFromBytes(Files.readAllBytes(config.toPath())) + ".xml" : "invalid_request");
			}
		});
		handle("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(CampaignServer.this.dataFolder,
						new File(exchange.getRequestURI().getPath()).getName().replaceFirst("^config-[0-9a-f-]+\\.xml$", "config.xml"));
				if (file.isFile()) {
					reply(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "text/xml", Files.readAllBytes(file.toPath()));
				} else {
					reply(exchange, 404, "text/plain", "not found");
				}
			}
		});
		handle("/marketing/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String call = exchange.getRequestURI().getPath().substring("/marketing/".length()).replace("/", "");
				Map<String, String> request = parameters(readBody(exchange));
				if (call.equals("request-token")) {
					if (isEmpty(request.get("api_key")) || isEmpty(request.get("userKey")) || isEmpty(request.get("sign"))) {
						reply(exchange, 200, "text/plain", "invalid_credentials");
					} else {
						String token = UUID.randomUUID().toString().replace("-", "");
						tokens.add(token);
						reply(exchange, 200, "text/plain", token);
					}
				} else if (tokens.contains(String.valueOf(request.get("token")))) {
					request.put("call", call);
					received.add(request);
					reply(exchange, 200, "text/plain", "OK");
				} else {
					reply(exchange, 200, "text/plain", "invalid_token");
				}
			}
		});
	}

	/** For ./start (-Dstart.server=localserver.CampaignServer): serves src/test/data/campaigns, points the library here. */
	public static CampaignServer startForRun() throws IOException {
		CampaignServer server = new CampaignServer(new File("src/test/data/campaigns"));
		server.start();
		System.setProperty("syvavo.ads.server", server.getUrl());
		return server;
	}

	/** The parameters of each stats call of that name (e.g. "insert-campaign") received so far. */
	public List<Map<String, String>> received(String call) {
		List<Map<String, String>> calls = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> request : received) {
				if (request.get("call").equals(call)) {
					calls.add(request);
				}
			}
		}
		return calls;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
