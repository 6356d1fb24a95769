/*
 * Fetches a forecast for a place name from the Yahoo YQL weather service on a background thread
 * and passes the result to a ContentListener from onPostExecute. The place text is URL-encoded
 * into a fixed query that asks for Celsius values. The raw JSON body is read line by line, then
 * parsed to report either the channel object or an error. A network failure travels from the
 * worker to the callback through the lastError field.
 */
package com.valtatec.duterte.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.valtatec.duterte.listeners.ContentListener;

public class WeatherLoader {
	private ContentListener listener;
	/**
	 * Set in doInBackground and read in onPostExecute; it is never cleared, so it holds the latest
	 * failure from any fetch.
	 */
	private Exception lastError;

	public WeatherLoader(ContentListener listener) {
		this.listener = listener;
	}

	public void fetchWeather(final String location) { 
		
		new AsyncTask<String, Void, String>() {
			
			protected String doInBackground(String... params) {
				Log.d("yahoo", "yahoo");
				String url = "https://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20in%20(select%20woeid%20from%20geo.places(1)%20where%20text%3D%22" 
						+ Uri.encode(location)
						+ "%22)%20and%20u%3D'c'&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
				try {
					URLConnection connection = new URL(url).openConnection();

					InputStream input = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(input));

					StringBuilder result = new StringBuilder();

					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are joined without separators, which leaves the JSON intact.
						result.append(line);
					}

					return result.toString();
				} catch (Exception e) {
					lastError = e;					
				}

				return null;
			}

			@Override
			protected void onPostExecute(String response) {
				// A null body together with a stored error means the request itself failed, so
				// that exception is reported and parsing is skipped.
				if (response == null && lastError != null) {
					listener.onError(lastError);

					return;
				}

				try {
					JSONObject json = new JSONObject(response);

					JSONObject queryResults = json.getJSONObject("query");
					// optInt gives 0 when count is absent, so a missing count is treated the same
					// as no matching place.
					if (queryResults.optInt("count") == 0) {
						listener.onError(new WeatherException(
								"No weather information found!"));

						return;
					}

					JSONObject channel = queryResults.optJSONObject("results")
							.optJSONObject("channel");

					listener.onWeatherLoaded(channel);
				} catch (JSONException e) {
					listener.onError(e);
				}				
			}
		}.execute(location);
		
	}

	public class WeatherException extends Exception {
		public WeatherException(String detailMessage) {
			super(detailMessage);
		}
	}
}
