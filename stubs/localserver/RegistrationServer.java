/*
 * Stand-in for the registration server (its scvRESTServices) that quick registration and the privacy
 * policy post JSON to: masterdata/lookUpMasterData answers the country master data from a data file
 * (a header line of parameter names, then one country a line, fields split by ";"),
 * account/createSubscription checks a subscription and keeps it; the same email again for the same
 * newsletter is "already subscribed". legal/privacyPolicy answers the policy of a country and
 * language with the page of that name in a data folder (language_COUNTRY.html, e.g. en_US.html).
 * Refusals are non-200 replies with a condition code and a message, as the client reads them. The
 * app reaches it through the setting -Dlorvidex.registration.server=getBaseUrl().
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationServer extends LocalServer implements HttpHandler {

	public static final String SETTING = "lorvidex.registration.server";
	public static final File COUNTRIES = new File("stubs/localserver/registration-countries.txt");
	public static final File POLICIES = new File("stubs/localserver/privacy-policies");
	public static final String SUBSCRIBED = "CCD_CRT_SUB_0001";
	public static final String NEW_NEWSLETTER = "CCD_CRT_SUB_0002";
	public static final String SAME_NEWSLETTER = "CCD_CRT_SUB_0003";
	private static final String PATH = "/scvRESTServices/";

	/** ISO code to the country's parameters, in file order. */
	private final Map<String, Map<String, String>> countries = new LinkedHashMap<String, Map<String, String>>();
	/** Lower-cased email to the newsletter type ids it is subscribed to. */
	private final Map<String, Set<String>> accounts = new HashMap<String, Set<String>>();
	private final List<JSONObject> subscriptions = new ArrayList<JSONObject>();

	public RegistrationServer(File countryData) throws IOException {
		List<String> lines = Files.readAllLines(countryData.toPath());
		String[] names = lines.get(0).split(";");
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split(";");
			Map<String, String> country = new LinkedHashMap<String, String>();
			for (int i = 0; i < names.length; i++) {
				country.put(names[i], values[i]);
			}
			countries.put(country.get("isoA2Code"), country);
		}
		handle(PATH, this);
	}

	/** Starts one on the bundled country data and points the app at it (./start -Dstart.server=localserver.RegistrationServer). */
	public static RegistrationServer startForRun() throws IOException {
		RegistrationServer server = new RegistrationServer(COUNTRIES);
		server.start();
		System.setProperty(SETTING, server.getBaseUrl());
		return server;
	}

	/** The base URL the app's setting takes: the services path, ending in "/". */
	public String getBaseUrl() {
		return getUrl() + PATH;
	}

	/** The subscriptions kept, as the requests that made them. */
	public synchronized List<JSONObject> getSubscriptions() {
		return new ArrayList<JSONObject>(subscriptions);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(PATH.length());
		int status = 200;
		JSONObject answer;
		try {
			JSONObject request = new JSONObject(readBody(exchange));
			require(request, "clientId");
			if (call.equals("masterdata/lookUpMasterData")) {
				answer = lookUpMasterData(request);
			} else if (call.equals("account/createSubscription")) {
				answer = createSubscription(request);
			} else if (call.equals("legal/privacyPolicy")) {
				answer = privacyPolicy(request);
			} else {
				status = 404;
				answer = refusal("CCD_REQ_0404", "Unknown service " + call);
			}
		} catch (Refused e) {
			status = 400;
			answer = refusal(e.code, e.getMessage());
		} catch (JSONException e) {
			status = 400;
			answer = refusal("CCD_REQ_0001", "Malformed request: " + e.getMessage());
		}
		reply(exchange, status, "application/json", answer.toString());
	}

	private JSONObject lookUpMasterData(JSONObject request) throws Refused {
		if (!"country".equals(request.optString("masterDataType"))) {
			throw new Refused("CCD_MD_0001", "Unknown master data type " + request.optString("masterDataType"));
		}
		JSONArray records = new JSONArray();
		for (Map<String, String> country : countries.values()) {
			JSONArray parameters = new JSONArray();
			for (Map.Entry<String, String> parameter : country.entrySet()) {
				parameters.put(object("name", parameter.getKey(), "value", parameter.getValue()));
			}
			records.put(object("parameter", parameters));
		}
		return object("masterDataList", object("masterDataRecord", records));
	}

	private synchronized JSONObject createSubscription(JSONObject request) throws Refused {
		String email = require(request, "email").toLowerCase(Locale.US);
		String newsletter = require(request, "newsletterTypeId");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Refused("CCD_CRT_SUB_0101", "Invalid email address " + email);
		}
		if (!countries.containsKey(require(request, "countryOfSite"))) {
			throw new Refused("CCD_CRT_SUB_0102", "Unknown country of site " + request.optString("countryOfSite"));
		}
		if (!request.has("dateOfBirth") && !"Y".equals(request.optString("minAgeConfirmation"))) {
			throw new Refused("CCD_CRT_SUB_0103", "Date of birth or minimum age confirmation missing");
		}
		if (!request.optString("mobileNumber").matches("[0-9]*")) {
			throw new Refused("CCD_CRT_SUB_0104", "Invalid mobile number " + request.optString("mobileNumber"));
		}
		String code = SUBSCRIBED;
		Set<String> newsletters = accounts.get(email);
		if (newsletters == null) {
			newsletters = new HashSet<String>();
			accounts.put(email, newsletters);
		} else {
			code = newsletters.contains(newsletter) ? SAME_NEWSLETTER : NEW_NEWSLETTER;
		}
		if (newsletters.add(newsletter)) {
			subscriptions.add(request);
		}
		return object("conditionCode", code, "optoutId", "OPT-" + subscriptions.size(),
				"euci", "EUCI-" + Integer.toHexString(email.hashCode()));
	}

	private JSONObject privacyPolicy(JSONObject request) throws Refused, IOException {
		String locale = require(request, "language") + "_" + require(request, "country");
		File page = new File(POLICIES, locale + ".html");
		if (!page.isFile()) {
			throw new Refused("CCD_LGL_0001", "No privacy policy for " + locale);
		}
		return object("content", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
	}

	private static String require(JSONObject request, String name) throws Refused {
		if (request.optString(name).trim().isEmpty()) {
			throw new Refused("CCD_REQ_0002", "Missing " + name);
		}
		return request.optString(name);
	}

	private static JSONObject refusal(String code, String message) {
		return object("conditionCode", code,
				"conditionCodeParameter", object("parameter", new JSONArray().put(object("name", "message", "value", message))));
	}

	/** A JSON object of the given name, value pairs. */
	private static JSONObject object(Object... namesAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				object.put((String) namesAndValues[i], namesAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	private static class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}
}
