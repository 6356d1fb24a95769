/*
 * Static helpers that send asynchronous HTTP requests through loopj's AsyncHttpClient and pass
 * each response to the caller's handler. Every call builds a new client and stores it in the
 * shared static client field, so that field only holds the most recent request's client. The get,
 * getWithParams, post and put methods prepend pathPrefix to the url and install a TlsSocketFactory
 * built from the context, while the absolute variants use the url as given or prefixed with
 * baseUrl. authenticate first posts client credentials to the OAuth2 token endpoint, then uses the
 * returned token for a GET. Exceptions thrown while a request is being set up are printed and
 * never reach the handler.
 */
package com.valtatec.duterte.network.api;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.network2.CipherUtils;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.b.c.TlsSocketFactory;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ApiClient {

	private static String baseUrl = "https://www.googleapis.com/youtube/v3/";

	private static byte[] keyMaterial = {};

	/**
	 * Computed once when the class loads; decryptString returns null if decryption fails.
	 */
	private static String pathPrefix = CipherUtils.decryptString(keyMaterial);
	
	private static byte[] seed = {26};
	
	private static AsyncHttpClient client = new AsyncHttpClient();

	private static HttpPut putRequest = new HttpPut();
	
    static {
        // This only affects the initial client, because each request method replaces it with a new
        // instance and sets a timeout again.
        client.setTimeout(60000); // 1 min
    }

	/**
	 * Sends a GET to pathPrefix + url over the context's TLS socket factory with a JSON
	 * Content-Type header, passing null as the request's Context.
	 */
	public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
		try {
			
	        client = new AsyncHttpClient();
	        client.setTimeout(60000); // 1 min
	        
	        client.setSSLSocketFactory(new TlsSocketFactory(context));
			client.addHeader("Content-Type", "application/json");
			client.get(null, pathPrefix + url, handler);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as get, except that the library appends params to the URL as a query string.
	 */
	public static void getWithParams(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		try {
			
	        client = new AsyncHttpClient();
	        client.setTimeout(60000); // 1 min
	        
	        client.setSSLSocketFactory(new TlsSocketFactory(context));
			client.addHeader("Content-Type", "application/json");
			client.get(null, pathPrefix + url, params, handler);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serialises params with toString into a JSON string body and allows three minutes instead of
	 * the one minute used elsewhere; a null params throws inside the try and is only printed.
	 */
	public static void post(Context context, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
		try {
			
	        client = new AsyncHttpClient();
	        client.setTimeout(180000); // 3 mins
	        
	        client.setSSLSocketFactory(new TlsSocketFactory(context));
	        client.post(null, pathPrefix + url, new StringEntity(params.toString()), "application/json", responseHandler);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Fetches url exactly as given, with no pathPrefix, no header and no custom socket factory.
     */
    public static void getAbsolute(String url, AsyncHttpResponseHandler responseHandler) {
        try {

            client = new AsyncHttpClient();
            client.setTimeout(60000); // 1 minute

            client.get(null, url, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The url is appended to baseUrl, so callers pass a path such as "search", which becomes
     * baseUrl + "search"; no custom socket factory is set.
     */
    public static void getAbsoluteWithParams(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {

            url = baseUrl + url;
            
            client = new AsyncHttpClient();
            client.setTimeout(60000); // 1 min

            client.get(null, url, params, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Same flow as post (a JSON string body and the TLS factory) but with a one-minute timeout.
	 */
	public static void put(Context context, String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
		try {
			
			client = new AsyncHttpClient();
			client.setTimeout(60000); // 1 min
			
			client.setSSLSocketFactory(new TlsSocketFactory(context));
			client.put(null, pathPrefix + url, new StringEntity(params.toString()), "application/json", responseHandler);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes two requests. It posts grant_type=client_credentials with a Basic header built from
	 * consumerKey:consumerSecret, where NO_WRAP keeps the Base64 on one line. On success it sends
	 * a GET to url carrying token_type and access_token as the Authorization header.
	 */
	public static void authenticate(final String url, final AsyncHttpResponseHandler handler) {

        RequestParams params = new RequestParams();
        params.put("grant_type", "client_credentials");

        AsyncHttpClient mClient = new AsyncHttpClient();
        mClient.addHeader("Authorization", "Basic " + Base64.encodeToString((Constants.consumerKey + ":" + Constants.consumerSecret).getBytes(), Base64.NO_WRAP));
        mClient.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        mClient.post("https://api.twitter.com/oauth2/token", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                JSONObject json;
                try {
                    // If parsing fails, json stays null and the get below throws a
                    // NullPointerException; the catch prints it and the caller's handler receives
                    // no callback.
                    json = (JSONObject) new JSONParser().parse(response);
                } catch (ParseException e) {
                    e.printStackTrace();
                    json = null;
                }

                try {

                    // Replaces the shared client, and no TLS socket factory is installed for this
                    // GET.
                    client = new AsyncHttpClient();
                    client.addHeader("Authorization", json.get("token_type").toString() + " " + json.get("access_token").toString());
                    client.setTimeout(60000);

                    client.get(null, url, handler);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String response) {
                Log.d("on Failure Twitter ", "get auth");
                Log.e("", "error " + error.toString() + " response " + response);
                // Forwards a failed token request so the caller still gets a callback.
                handler.onFailure(error, response);
            }
        });
    }
    
    /**
     * Sends a GET to url as given, with params as a query string and no custom socket factory.
     */
    public static void getAbsoluteWithParamsNoSsl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        try {
            
            client = new AsyncHttpClient();
            client.setTimeout(60000); // 1 min

            client.get(null, url, params, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
