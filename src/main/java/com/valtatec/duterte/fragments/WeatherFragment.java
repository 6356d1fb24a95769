/*
 * Builds a dashboard screen with the current weather, a horizontal forecast list, an exchange-rate
 * line and two image tiles for a poll and a caption article. onCreate reads the profile id from
 * the session. onCreateView binds the views, starts the weather load for Constants.region and
 * requests the caption, poll and rate data. Each answer is handled by its own method:
 * onWeatherLoaded fills the current conditions and hands the item to showForecast, onCaptionLoaded
 * and onPollLoaded load their images and set the flags that let the tiles open their activities,
 * and onRateLoaded writes the rate text. Tapping the forecast box opens the exchange activity.
 */
package com.valtatec.duterte.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtatec.duterte.R;
import com.valtatec.duterte.activities.CaptionThisActivity;
import com.valtatec.duterte.activities.ForeignExchangeActivity;
import com.valtatec.duterte.activities.PollsWatchActivity;
import com.valtatec.duterte.adapters.ForecastAdapter;
import com.valtatec.duterte.activities2.ContentActivity;
import com.valtatec.duterte.listeners.ContentListener;
import com.valtatec.duterte.models.Forecast;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.utils.SessionManager;
import com.valtatec.duterte.utils.SquareView;
import com.valtatec.duterte.utils.WeatherLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class WeatherFragment extends ContentActivity implements ContentListener{

    //WEATHER SIDE...
    WeatherLoader weatherLoader;

    TextView dayText;
    TextView locationText;
    TextView descText;
    TextView tempText;
    ImageView weatherIcon;
    RelativeLayout forecastLayout;
    TextView viewMoreText;

    private RecyclerView forecastRecycler;
    private ForecastAdapter forecastAdapter;
    private List<Forecast> forecasts;
    TextView location2Text;
    /**
     * Rounds to at most two decimals; Locale.US fixes the decimal separator as a dot, so the
     * formatted text can be read back by Double.parseDouble whatever the device locale.
     */
    private static DecimalFormat rateFormat = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));

    ImageView pollImage;
    ImageView captionImage;

    /**
     * Both flags stay false until the matching response is parsed, so taps on the tiles before
     * then are ignored.
     */
    boolean hasPoll = false;
    boolean hasCaption = false;

    SquareView pollSquare;
    SquareView captionSquare;

    SessionManager sessionManager;
    HashMap<String, String> sessionData;
    String profileId, userName;

    /**
     * Session values are read here, before onCreateView, where profileId is sent with the caption
     * and poll requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(getActivity());
        sessionData = sessionManager.getUserData();
        profileId = sessionData.get("profile_id");
        userName = sessionData.get("name");
    }

    /**
     * Rebuilds the forecast list from the item's "forecast" array: logs fields of the first entry,
     * clears the list, adds one Forecast per array entry and notifies the adapter. forecasts and
     * forecastAdapter are assigned in onCreateView and must exist before this runs.
     */
    private void showForecast(JSONObject item) {

        // SHOW THE FORECAST
        Log.d("FORECAST", "" + item.optJSONArray("forecast").optJSONObject(0).optString("code"));
        Log.d("FORECAST", "" + item.optJSONArray("forecast").optJSONObject(0).optString("date"));
        Log.d("FORECAST", "" + item.optJSONArray("forecast").optJSONObject(0).optString("day"));
        Log.d("FORECAST", "" + item.optJSONArray("forecast").optJSONObject(0).optString("high"));
        Log.d("FORECAST", "" + item.optJSONArray("forecast").optJSONObject(0).optString(""));
        Log.d("FORECAST", "" + item.optJSONArray("forecast").optJSONObject(0).optString("text"));

        JSONArray forecastArray = item.optJSONArray("forecast");
        forecasts.clear();

        for (int x = 0; x < forecastArray.length(); x++) {
            JSONObject forecastItem = forecastArray.optJSONObject(x);
            String code = forecastItem.optString("code");
            String date = forecastItem.optString("date");
            String day = forecastItem.optString("day");
            // The temperature text joins the "high" value with one more field; optString returns
            // "" for a missing key, so an absent field adds nothing.
            String temp = forecastItem.optString("high") + "" + forecastItem.optString("") + "";
            String text = forecastItem.optString("text");
            // Arguments go in the order code, day, date, temp, text.
            Forecast newRow = new Forecast(code, day, date, temp, text);

            forecasts.add(newRow);

        }

        forecastAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing, so a failed load leaves the views as they were.
     */
    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onCaptionLoaded(String responseBody) {
        Log.d("onGetCaptionThisArticle", "HERE");
        JSONParser jParser = new JSONParser();
        try {
            // The body must parse to a JSON object; a ParseException is only logged, and
            // hasCaption then stays false.
            org.json.simple.JSONObject jsonRoot = (org.json.simple.JSONObject) jParser.parse(responseBody);

            if (jsonRoot != null) {

                String headerImage = JsonUtils.valueOrDefault(jsonRoot.get("image"), "").toString();

                // The image address is Constants.decryptedKey followed by the "image" value, which
                // becomes "" when the key is missing.
                Glide.with(getContext())
                        .load(Constants.decryptedKey + headerImage)
                        .into(captionImage);
                hasCaption = true;

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onWeatherLoaded(JSONObject object) {

        // The channel title and the item's "condition" object feed the summary views.
        String channelTitle = object.optString("title");
        JSONObject item = object.optJSONObject("item");
        JSONObject conditionObject = item.optJSONObject("condition");

        String cTemp = conditionObject.optString("temp") + "";
        String text = conditionObject.optString("text");
        String date = conditionObject.optString("date");
        String code = conditionObject.optString("code");

        // Shows the first three characters of the condition date, and below, the title from
        // character 17 on; both substring calls need strings at least that long.
        dayText.setText(date.substring(0, 3));
        descText.setText(text);
        tempText.setText(cTemp);
        locationText.setText(channelTitle.substring(17));

        // The icon is loaded by a name built from the condition code with a ".gif" suffix.
        Glide.with(getContext())
                .load("" + code + ".gif")
                .into(weatherIcon);

        // Passes the same item on, so the forecast list is refreshed together with the summary.
        showForecast(object.optJSONObject("item"));

    }

    @Override
    public void onPollLoaded(String responseBody) {
        Log.d("onGetPollArticle", responseBody);
        JSONParser jParser = new JSONParser();

        try {
            // Same handling as onCaptionLoaded, here for the poll image and hasPoll.
            org.json.simple.JSONObject jsonRoot = (org.json.simple.JSONObject) jParser.parse(responseBody);

            if (jsonRoot != null) {

                String headerImage = JsonUtils.valueOrDefault(jsonRoot.get("image"), "").toString();

                Glide.with(getContext())
                        .load(Constants.decryptedKey + headerImage)
                        .into(pollImage);
                hasPoll = true;

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onRateLoaded(String responseBody) {
        Log.d("getRateResponse", responseBody);

        JSONParser jParser = new JSONParser();
        try {

            org.json.simple.JSONObject jsonRoot = (org.json.simple.JSONObject) jParser.parse(responseBody);
            // If the root or its "rates" object is null, the rate line is left unchanged.
            if (jsonRoot != null) {
                org.json.simple.JSONObject rateResults = (org.json.simple.JSONObject) jsonRoot.get("rates");
                if (rateResults != null) {
                    if (JsonUtils.valueOrDefault(rateResults.get(""), "").toString() != "") {

                        // Rounds the rate and parses it back: 47.12345 becomes "47.12", then
                        // 47.12, and the line reads "1 US Dollar = PHP 47.12". A whole value such
                        // as 47 shows as 47.0 because a double is concatenated.
                        String phpValue = rateFormat.format(Double.parseDouble(JsonUtils.valueOrDefault(rateResults.get(""), "").toString()));

                        double rateDoubleValue = Double.parseDouble(phpValue);
                        location2Text.setText("1 US Dollar = PHP " + rateDoubleValue);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pinas, container, false);

        dayText = (TextView) v.findViewById(R.id.tvDay);
        locationText = (TextView) v.findViewById(R.id.tvLocation);
        location2Text = (TextView) v.findViewById(R.id.tvLocation2);
        descText = (TextView) v.findViewById(R.id.tvDesc);
        tempText = (TextView) v.findViewById(R.id.tvTemp);
        weatherIcon = (ImageView) v.findViewById(R.id.ivIcon);
        forecastLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout3);
        viewMoreText = (TextView) v.findViewById(R.id.tvViewMore);

        pollImage = (ImageView) v.findViewById(R.id.pollImage);
        captionImage = (ImageView) v.findViewById(R.id.captionImage);

        pollSquare = (SquareView) v.findViewById(R.id.sqPoll);
        captionSquare = (SquareView) v.findViewById(R.id.sqCaption);
        // A tap opens the poll activity only once onPollLoaded has set hasPoll.
        pollSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (hasPoll) {
                    Intent i = new Intent(getActivity(), PollsWatchActivity.class);
                    startActivity(i);
                }
            }
        });

        captionSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (hasCaption) {
                    Intent i = new Intent(getActivity(), CaptionThisActivity.class);
                    startActivity(i);
                }
            }
        });

        // The loader gets this fragment as its listener. forecasts and forecastAdapter, which
        // showForecast uses, are assigned further below this call.
        weatherLoader = new WeatherLoader(this);
        weatherLoader.fetchWeather(Constants.region);

        forecastRecycler = (RecyclerView) v.findViewById(R.id.rvWeather);

        forecastRecycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        forecastRecycler.setLayoutManager(llm);
        forecastRecycler.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets this list object, which showForecast clears and refills.
        forecasts = new ArrayList<>();
        forecastAdapter = new ForecastAdapter(getContext(), forecasts);
        forecastRecycler.setAdapter(forecastAdapter);

        // The whole forecast area opens the exchange-rate activity without checking whether any
        // data has loaded.
        forecastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), ForeignExchangeActivity.class);
                startActivity(i);

            }
        });

        // Requests the caption and poll data for profileId with the argument "1", plus the rate
        // data.
        fetchCaptionThisArticle(getContext(), "1", profileId, new WeatherOkListener());
        fetchPollArticle(getContext(), "1", profileId, new WeatherOkListener());
        fetchRate(getContext(), "", new WeatherOkListener());

        return v;
    }

    /**
     * Dialog listener handed to each request; it only writes a debug log line.
     */
    public class WeatherOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Log.d("OnPostOKClickDialog", "OnPostOKClickDialog");
        }
    }

}
