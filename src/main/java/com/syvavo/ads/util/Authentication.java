/*
 * Builds and caches the credentials that server calls carry. There are three of them: an access
 * token, a request token and a signature. The access token is fetched by POSTing the api key, the
 * user key and a SHA-1 signature to the stats domain. The request token and the signature are
 * SHA-1 values computed locally. Each value sits in a static field mirrored in the
 * "authentication" preferences, so a lookup tries memory, then preferences, then refetches or
 * recomputes. getToken, getSignature and the token fetch are synchronized on the class;
 * getRequestToken and setSignature are not.
 */
package com.syvavo.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.user.User;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Authentication {
	
	private static SharedPreferences prefs;
	private static final String PREF_NAME = "authentication";
	private static final String ACCESS_TOKEN_PREF_NAME = "token";
	private static final String LAST_TOKEN_TIME_PREF_NAME = "lastTokenTime";
	private static final String REQUEST_TOKEN_PREF_NAME = "req_token";
	private static final String SIGNATURE_TOKEN_PREF_NAME = "signature";
	private final static byte[] HEXBYTES = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };
	/**
	 * Compared in getToken against a difference of SystemClock.elapsedRealtime() readings, so it
	 * is in milliseconds. It is public and not final, so other code may change the lifetime.
	 */
	public static long TOKEN_EXPIRE_TIME = 1800000; // 30min
	
	private static String accessToken = "";
	private static String requestToken = "";
	private static String signature = "";
	
	/**
	 * Measured on the elapsedRealtime clock. 0 means not yet loaded, so getToken reads the stored
	 * value once.
	 */
	private static long lastTokenFetchTime = 0;
	
	private static final String access_token_params = "api_key=%s&userKey=%s&sign=%s";
	private static final String access_token_url = "request-token/";
	
	/**
	 * Posts the form body to the stats domain plus "request-token/" and returns the raw response
	 * body as the token. After the single retry, the second response is returned even if
	 * isValidToken still rejects it.
	 */
	private static synchronized String getAuthurizationToken(Context context) {
		String apiKey = AdInitializer.getApiKey(context);
		String clientSecret = AdInitializer.getClientSecret(context);
		String userKey = User.getUserKey(context);
		String content = String.format(access_token_params, apiKey, userKey, generateAuthSignature(apiKey, clientSecret, userKey));
		
		String response = NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context) + access_token_url, content);
		// Retry once if the server did not hand out a usable token
		if(!isValidToken(response)) {
			// The signature depends only on the three keys, so the retry sends the same body
			// again.
			content = String.format(access_token_params, apiKey, userKey, generateAuthSignature(apiKey, clientSecret, userKey));
			response = NetworkUtil.sendPostRequest(CommonUtil.getCurrentStatsDomain(context) + access_token_url, content);
		}
		
		return response;
	}
	
	/**
	 * Returns the lowercased SHA-1 hex of key, secret and user key joined with no separator. If
	 * hashing throws, it returns null, and String.format then writes "null" into the sign field.
	 */
	private static String generateAuthSignature(String key, String secretKey, String userKey){
		
		String signature = null;
		try {
			signature = Authentication.SHA1(key + secretKey + userKey).toLowerCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return signature;
	}
	
	public static String SHA1(String message) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(message.getBytes(), 0, message.length());
		byte[] sha1hash = md.digest();
		return byteArrayToHexString(sha1hash);		
	}
	
	/**
	 * Each byte is masked to 0..255, then its high nibble and low nibble index HEXBYTES in that
	 * order. The output is twice the input length, so a 20-byte SHA-1 digest gives 40 characters.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		int byteLength = bytes.length;
		char[] hexChars = new char[2 * byteLength];
		int i = 0;
		for (int index = 0; index < byteLength; ++index) {
			int pos = bytes[index] & 0xFF;
			hexChars[i++] = (char) HEXBYTES[pos >> 4 & 0xF];
			hexChars[i++] = (char) HEXBYTES[pos & 0xF];
		}
		return new String(hexChars);
	}
	
	public static String MD5(String message)  throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md5Digest = MessageDigest.getInstance("MD5");
		md5Digest.update(message.getBytes("iso-8859-1"), 0, message.length());
		byte[] md5Hash = md5Digest.digest();
		return byteArrayToHexString(md5Hash);		
	}
	
	/**
	 * Rejects null, empty and the listed server replies, ignoring case. Any other string counts as
	 * a token.
	 */
	public static boolean isValidToken(String token) {
		return token != null && !token.equalsIgnoreCase("") && !token.equalsIgnoreCase("NOK")
				&& !token.equalsIgnoreCase("token_expired") && !token.equalsIgnoreCase("invalid_credentials") && !token.equalsIgnoreCase("invalid_token");
	}
	
	/**
	 * Unless regeneration is forced, it returns the cached token while it is valid and younger
	 * than TOKEN_EXPIRE_TIME. Otherwise it fetches a token, stamps the time and persists both. The
	 * fetched value is stored whether or not it passes isValidToken.
	 */
	public static synchronized String getToken(Context context, boolean isRegenerateToken) {
		
		if(!isRegenerateToken) {
			if(!isValidToken(accessToken)) {
				accessToken = getPrefs(context).getString(ACCESS_TOKEN_PREF_NAME, "");
			}
			
			if(lastTokenFetchTime == 0) {
				lastTokenFetchTime = getPrefs(context).getLong(LAST_TOKEN_TIME_PREF_NAME, 0);
			}
			
			// For example, a token fetched at 1,000,000 ms is still returned at 2,500,000 (age
			// 1,500,000 < 1,800,000). At 2,900,000 it is refetched.
			if((SystemClock.elapsedRealtime() - lastTokenFetchTime) < TOKEN_EXPIRE_TIME && isValidToken(accessToken)) {
				return accessToken;
			}
		}
		
		accessToken = getAuthurizationToken(context);
		lastTokenFetchTime = SystemClock.elapsedRealtime();
		getPrefs(context).edit().putString(ACCESS_TOKEN_PREF_NAME,accessToken).putLong(LAST_TOKEN_TIME_PREF_NAME, lastTokenFetchTime).commit();
		return accessToken;
	}
	
	public static synchronized String getSignature(Context context) {
		// An empty signature means not yet loaded, so preferences are tried before deriving a new
		// one.
		if(signature.equalsIgnoreCase("")) {
			signature = getPrefs(context).getString(SIGNATURE_TOKEN_PREF_NAME, "");
		}
		
		if(signature.equalsIgnoreCase("")) {
			// Forces a fresh access token, so the signature is always derived from a newly fetched
			// token.
			setSignature(context,getToken(context, true));
		}
		
		return signature;
	}
	
	/**
	 * Hashes the api key, secret, user key and access token joined together, then persists the
	 * result. Unlike the other hashes, it is not lowercased here. If hashing throws, the previous
	 * signature stays.
	 */
	public static void setSignature(Context context, String accessToken) {
		try {
			signature = Authentication.SHA1(AdInitializer.getApiKey(context) + AdInitializer.getClientSecret(context) +
					User.getUserKey(context) + accessToken);
			getPrefs(context).edit().putString(SIGNATURE_TOKEN_PREF_NAME,signature).commit();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Computes the same hash as generateAuthSignature once and keeps it in memory and in
	 * preferences. If hashing throws, the field stays "" and "" is returned.
	 */
	public static String getRequestToken(Context context) {
		
		if(requestToken != null && !requestToken.equalsIgnoreCase("")) {
			return requestToken;
		}
		
		requestToken = getPrefs(context).getString(REQUEST_TOKEN_PREF_NAME, "");
		if(!requestToken.equalsIgnoreCase("")) {
			return requestToken;
		}
		
		try {
			requestToken = Authentication.SHA1(AdInitializer.getApiKey(context) + AdInitializer.getClientSecret(context) +
					User.getUserKey(context)).toLowerCase(Locale.US);
		
			getPrefs(context).edit().putString(REQUEST_TOKEN_PREF_NAME, requestToken).commit();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return requestToken;
	}
	
	private static SharedPreferences getPrefs(Context context) {
		// The first context passed binds the shared instance, which every method here then uses.
		if(prefs == null) prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return prefs;
	}
	
}
