/*
 * Holds an API key and optional client secret, derives a signature from them that changes each UTC
 * day, and fetches an authentication token from a URI supplied through AuthServerURI. The token,
 * the signature it was fetched with and the fetch time are cached together. Callers run
 * refreshCredentials first, then read the cached values through the synchronized getters, which
 * share the refresh lock. The static checkTokenExpired inspects the start of a server response for
 * expired-token or invalid-credentials text and is used by CredentialsCheckInputStream.
 */
package valrarix._syvavo.datafeed;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Credentials
{

	/**
	 * Also sizes the byte buffer CredentialsCheckInputStream fills before checking, so both sides
	 * examine the same 32-character window.
	 */
	public static final int  CREDENTIAL_CHECK_STRING_LENGTH = 32; // length of string to check for CF server error reposnses
	
	
	/**
	 * Builds the token request URI; signature is null when no client secret was given or hashing
	 * failed.
	 */
	public interface AuthServerURI
	{
		public URI getAuthServerURI(String apiKey, String signature) throws URISyntaxException;
	}

	private final String apiKey;
	private final String clientSignature;
	private final long tokenExpirationTimeMS;
	private final AuthServerURI authServerURI;
	/**
	 * These three fields change only together, and only after a token request succeeds.
	 */
	private String lastSignature = null;
	private String lastToken = null;
	/**
	 * Zero makes the elapsed time equal the current epoch milliseconds, so the first refresh
	 * normally fetches.
	 */
	private long lastTokenAquisitionTime_ms = 0;
	
	public Credentials(String apiKey, String clientSignature, long tokenExpirationMS, AuthServerURI authServerURI)
	{
		this.apiKey = apiKey;
		this.clientSignature = clientSignature;
		this.tokenExpirationTimeMS = tokenExpirationMS;
		this.authServerURI = authServerURI;
	}
	
	public Credentials(String apiKey, long tokenExpirationMS, AuthServerURI authServerURI)
	{
		this(apiKey, null, tokenExpirationMS, authServerURI);
	}

	public String getAPIKey()
	{
		return apiKey;
	}
	
	/**
	 * Null until a token request has succeeded.
	 */
	public synchronized String getSignature()
	{
		return lastSignature;
	}
	
	public synchronized String getToken()
	{
		return lastToken;
	}
	
	public synchronized void refreshCredentials(boolean forceRefresh) throws HttpException
	{
		// A null signature leaves the refresh decided only by token age or forceRefresh.
		String signature = refreshSignature();
		refreshAuthenticationToken(signature, forceRefresh);
	}
	
	private void refreshAuthenticationToken(String sig, boolean forceRefresh) throws HttpException
	{
		long currentTime_ms = System.currentTimeMillis();
		// Fetches when a non-empty signature differs from the cached one (the date part rolls over
		// at UTC midnight), when the token is at least tokenExpirationTimeMS old, or when forced.
		// Example: expiration 1,500,000 ms and a token fetched at 10:00 gives a refetch from
		// 10:25.
		if ((sig != null && !TextUtils.isEmpty(sig) && !TextUtils.equals(lastSignature, sig)) || (currentTime_ms - lastTokenAquisitionTime_ms) >= tokenExpirationTimeMS || forceRefresh)
		{
			if (authServerURI != null)
			{
				URI authenticationUri;
				try
				{
					authenticationUri = authServerURI.getAuthServerURI(apiKey, sig);
				}
				catch (URISyntaxException e)
				{
					// A URI that cannot be built leaves the previous token in place without
					// reporting an error.
					return;
				}
				
				final HttpClient httpClient = new DefaultHttpClient();
				final HttpGet httpGet = new HttpGet(authenticationUri);
				final ResponseHandler<String> responseHandler = new BasicResponseHandler();
				
				try
				{
					// BasicResponseHandler returns the body as the token and throws
					// HttpResponseException, a ClientProtocolException, for status 300 or above,
					// which is rethrown as HttpException below.
					String newToken = httpClient.execute(httpGet, responseHandler);
					lastToken = newToken;
					// Uses the time read before the request, so the age is measured from when the
					// request began.
					lastTokenAquisitionTime_ms = currentTime_ms;
					lastSignature = sig;
				}
				catch (ClientProtocolException cpe)
				{
					throw new HttpException("CF Authentication request failed!", cpe);
				}
				catch (IOException ie)
				{
					throw new HttpException("CF Authentication request failed!", ie);
				}
				catch (Exception e)
				{
					// Any other exception is printed and swallowed; the caller sees no failure and
					// the cache is unchanged.
					e.printStackTrace();
				}
				finally
				{
					// A new client is created per call, so its connections are closed on every
					// exit path.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		
	}
	
	private String refreshSignature()
	{
		String signature = null;
		if (!TextUtils.isEmpty(clientSignature))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Example: key "k", secret "s" on a UTC date gives "ks" followed by that date in
			// yyyy-MM-dd form as the input to SHA-1.
			String sig = apiKey + clientSignature + sdf.format(new Date());
			try
			{
				final MessageDigest digest = MessageDigest.getInstance("SHA-1");
				final byte[] result = digest.digest(sig.getBytes("UTF-8"));
				final StringBuilder sb = new StringBuilder();
				for (byte b : result)
				{
					// Formatter adds 256 to a negative byte for %X, so each byte yields exactly
					// two hex digits and the 20-byte digest gives 40 characters.
					sb.append(String.format(Locale.ENGLISH, "%02X", b));
				}
				return sb.toString().toLowerCase(Locale.ENGLISH);
			}
			catch (Exception e)
			{
				// On any failure the method falls through and returns null.
				e.printStackTrace();
			}
		}
		return signature;
	}
	
	/**
	 * Compares at most the first 32 characters, lowercased and trimmed. It matches exactly
	 * "token_expired" or "invalid_credentials", or a trimmed window shorter than 32 containing
	 * both words of either pair. Example: "Token has expired" gives true; a long body whose first
	 * 32 characters have no surrounding whitespace stays 32 long and so can only match exactly,
	 * which it cannot.
	 */
	public static boolean checkTokenExpired(String responseString)
	{
		if (responseString != null)
		{
			final String lowerResponse;
			if (responseString.length() < CREDENTIAL_CHECK_STRING_LENGTH)
			{
				lowerResponse = responseString.toLowerCase(Locale.ENGLISH).trim();
			}
			else
			{
				lowerResponse = responseString.substring(0, CREDENTIAL_CHECK_STRING_LENGTH).toLowerCase(Locale.ENGLISH).trim();
			}
			
			if (lowerResponse.contentEquals("token_expired") ||
					(lowerResponse.length() < CREDENTIAL_CHECK_STRING_LENGTH && lowerResponse.contains("token") && lowerResponse.contains("expired")) ||
					lowerResponse.contentEquals("invalid_credentials") ||
					(lowerResponse.length() < CREDENTIAL_CHECK_STRING_LENGTH && lowerResponse.contains("invalid") && lowerResponse.contains("credentials")))
			{
				return true;
			}
		}
		return false;
	}
}
