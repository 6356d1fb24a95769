package com.valtatec.duterte;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtatec.duterte.activities.CaptionThisActivity;
import com.valtatec.duterte.activities.ForeignExchangeActivity;
import com.valtatec.duterte.activities.MainActivity;
import com.valtatec.duterte.activities.PollsWatchActivity;
import com.valtatec.duterte.fragments.WeatherFragment;
import com.valtatec.duterte.listeners.ContentListener;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.utils.WeatherLoader;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import servers.StandInServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering ManilaGeocoder here makes every Geocoder the app creates answer with the fixed
 * address, whatever position it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherAndRatesTest.ManilaGeocoder.class)
public class WeatherAndRatesTest {

    /** The device's geocoder: every position lies in Ermita, Manila. */
    @Implements(Geocoder.class)
    public static class ManilaGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            String[] lines = {"Ermita", "Manila", "Metro Manila", "Philippines"};
            for (int i = 0; i < lines.length; i++) {
                address.setAddressLine(i, lines[i]);
            }
            return Arrays.asList(address);
        }
    }

    /**
     * The expected row order of the rate list. PHP, the base at start, gets no row, so row i pairs
     * with CODES[i + 1] and 32 codes give 31 rows.
     */
    private static final String[] CODES = {"PHP", "USD", "EUR", "JPY", "GBP", "CAD", "CHF", "HKD", "SGD", "AUD", "BGN",
            "BRL", "CNY", "CZK", "DKK", "HRK", "HUF", "IDR", "ILS", "INR", "KRW", "MXN", "MYR", "NOK", "NZD", "PLN", "RON",
            "RUB", "SEK", "THB", "TRY", "ZAR"};

    @Before
    public void setUp() throws Exception {
        // Constants.region is static, so a value left by weatherTabJob or unknownPlaceStaysEmpty
        // would otherwise carry into the next test.
        Constants.region = "";
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Started before each test; weatherErrorAnswerReachesOnError reaches into the running
        // HTTPS server through the static field "https".
        StandInServers.start();
    }

    @After
    public void tearDown() {
        StandInServers.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as callbacks that background work has
        // posted, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks the condition first, so a condition that already holds returns without idling.
        // Otherwise it fails with "timed out" once 10000 ms have passed, and it idles the looper
        // and sleeps 50 ms between checks, about 200 rounds at most.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Waits until the given number of requests have shown and closed their progress dialogs. */
    private static void waitForRequests(final int count) throws Exception {
        // Counts only ProgressDialogs that were shown and are dismissed again. The count must
        // match exactly, so one extra finished request makes it wait until the timeout.
        waitFor(() -> {
            int done = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                done += dialog instanceof ProgressDialog && !dialog.isShowing() ? 1 : 0;
            }
            return done == count;
        });
    }

    /** Lets the app's background tasks (the weather loader) finish and their results reach the screen. */
    private static void finishBackgroundTasks() throws Exception {
        // The serial executor runs tasks one at a time in order, so once this empty marker has
        // run, every AsyncTask queued before it has finished.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // Throws TimeoutException after 10 s; the idle that follows delivers the results those
        // tasks posted to the main looper.
        marker.get(10, TimeUnit.SECONDS);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolls first, because a row outside the laid-out area has no view holder and itemView
        // would throw.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rates(RecyclerView list) {
        // Gives "code rate amount;" per row, for example "USD 0.017685 0;" while the amount field
        // is empty.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.append(text(row, R.id.rowRateCode)).append(' ').append(text(row, R.id.rowRateValue)).append(' ')
                    .append(text(row, R.id.rowRateAmount)).append(';');
        }
        return rows.toString();
    }

    private static View find(View view, String text) {
        // Depth-first over the view tree: returns the first TextView whose text equals the given
        // text exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ForeignExchangeActivity openExchange() throws Exception {
        ForeignExchangeActivity activity = Robolectric.buildActivity(ForeignExchangeActivity.class).setup().get();
        // onCreate and the spinner's first selection both fetch PHP; their answers wait through a garbage collection.
        idle();
        Thread.sleep(1000);
        System.gc();
        // Waits for both progress dialogs to close, so the list and the date are filled before a
        // test reads them.
        waitForRequests(2);
        return activity;
    }

    /** The main screen of a signed-in user with the location allowed, on its Weather tab. */
    private static WeatherFragment openWeatherTab() {
        // Writes token "t" into the preferences file that the FacebookSdk stub reads in
        // sdkInitialize, so an AccessToken is restored and the user counts as signed in.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.facebook.standin", 0).edit().putString("token", "t").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Clicks the view showing exactly "Weather"; if none is found, find returns null and this
        // line throws.
        find(main.getWindow().getDecorView(), "Weather").performClick();
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Skips Weather fragments that have no view, so the one returned is the tab on screen.
            if (fragment instanceof WeatherFragment && fragment.getView() != null) {
                return (WeatherFragment) fragment;
            }
        }
        throw new AssertionError("no Weather tab");
    }

    // Rates against PHP with the date, 12.5 converts every row, USD in the spinner refetches, a stopped server shows the error.
    @Test
    public void foreignExchangeJob() throws Exception {
        ForeignExchangeActivity activity = openExchange();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The test expects today's date in the device's time zone, formatted yyyy-MM-dd.
        assertEquals("Updated : " + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), text(activity.getWindow().getDecorView(), R.id.tvDate));
        // 31 rows: the 32 codes minus the PHP base.
        assertEquals(31, list.getAdapter().getItemCount());
        // The first 14 characters: USD's rate with amount 0, as the amount field is still empty.
        assertEquals("USD 0.017685 0", rates(list).substring(0, 14));

        ((EditText) activity.findViewById(R.id.etAmount)).setText("12.5");
        idle();
        String[] rows = rates(list).split(";");
        for (int i = 0; i < rows.length; i++) {
            String[] row = rows[i].split(" ");
            assertEquals(CODES[i + 1], row[0]);
            // Each amount must be 12.5 × rate in at most four decimals, for example 12.5 ×
            // 0.017685 = 0.2210625, shown as "0.2211".
            assertEquals(new DecimalFormat("0.####").format(12.5 * Double.parseDouble(row[1])), row[2]);
        }
        assertEquals("USD 0.017685 0.2211", rows[0]);

        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        // Selecting index 1 (USD) starts a third request. Its rows then begin with PHP, USD being
        // the base, and the amount field is cleared.
        waitForRequests(3);
        assertTrue(rates(list).startsWith("PHP 56.545 0;EUR 0.923788 0;JPY 150.097 0;"));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.etAmount));

        // With the servers stopped, the request for index 2 cannot connect.
        StandInServers.stop();
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(2);
        // ProgressDialog is an AlertDialog too, so the latest dialog may be the progress one; the
        // wait ends only on another kind.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        assertEquals("Unable to connect to the server. Please check your internet connection and try again.", shadowOf(error).getMessage().toString());
    }

    // Position -> Geocoder -> Constants.region -> Weather tab shows day, condition, temperature, place and forecast; the forecast opens Foreign exchange.
    @Test
    public void weatherTabJob() throws Exception {
        // A Manila position as the last known GPS fix; the geocoder shadow ignores it and returns
        // the same address anyway.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.5833);
        here.setLongitude(120.9822);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        WeatherFragment weather = openWeatherTab();
        assertEquals("Ermita, Manila, Metro Manila, Philippines", Constants.region);
        View view = weather.getView();
        // Waits until the temperature is filled in, that is, until the weather answer has reached
        // the view.
        waitFor(() -> !text(view, R.id.tvTemp).isEmpty());
        SimpleDateFormat day = new SimpleDateFormat("EEE", Locale.US);
        // The expected day names use Manila's time zone, not the device's, so they hold even when
        // the two dates differ.
        day.setTimeZone(TimeZone.getTimeZone("Asia/Manila"));
        assertEquals(day.format(new Date()), text(view, R.id.tvDay));
        assertEquals("Partly Cloudy", text(view, R.id.tvDesc));
        assertEquals("31", text(view, R.id.tvTemp));
        assertEquals("Manila, NCR, PH", text(view, R.id.tvLocation));
        RecyclerView forecast = (RecyclerView) view.findViewById(R.id.rvWeather);
        assertEquals(5, forecast.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            // Row i must show the day i × 86400000 ms after now, that is, today plus i days.
            assertEquals(day.format(new Date(System.currentTimeMillis() + i * 86400000L)), text(row(forecast, i), R.id.rowForecastDay));
        }
        assertEquals("33 Thunderstorms", text(row(forecast, 0), R.id.rowForecastTemp) + " " + text(row(forecast, 0), R.id.rowForecastText));

        view.findViewById(R.id.relativeLayout3).performClick();
        // getNextStartedActivity gives null if the click started nothing, and the following call
        // then throws.
        assertEquals(ForeignExchangeActivity.class.getName(),
                shadowOf(weather.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    // Rate conversion: amount x rate, empty or partial input keeps the amount, a base change clears it, a response without rates.
    @Test
    public void rateConversion() throws Exception {
        ForeignExchangeActivity activity = openExchange();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        EditText amount = (EditText) activity.findViewById(R.id.etAmount);
        // "1e3" is read as 1000, so 1000 × 0.017685 gives 17.685 in the first 19 characters.
        amount.setText("1e3");
        assertEquals("USD 0.017685 17.685", rates(list).substring(0, 19));
        // None of these three inputs is a number, and each leaves USD's amount at 17.685 from the
        // last value that parsed.
        for (String partial : new String[]{"", ".", "-"}) {
            amount.setText(partial);
            assertEquals("USD 0.017685 17.685", rates(list).substring(0, 19));
        }

        // A body without "rates" empties the list, shows the body's date and clears the amount
        // field.
        activity.onRateResponse("{\"base\":\"PHP\",\"date\":\"2024-05-06\"}");
        idle();
        assertEquals(0, list.getChildCount());
        assertEquals("", rates(list));
        assertEquals("Updated : 2024-05-06", text(activity.getWindow().getDecorView(), R.id.tvDate));
        assertEquals("", amount.getText().toString());
    }

    // JsonUtils' fallback in onRateResponse: no "date" shows an empty date, missing currencies give
    // no row, rows keep the fixed order.
    @Test
    public void missingFieldsFallBack() throws Exception {
        ForeignExchangeActivity activity = openExchange();
        // The rates list ZAR before USD, but the rows follow CODES order; the amounts are 0
        // because the amount field is empty.
        activity.onRateResponse("{\"base\":\"PHP\",\"rates\":{\"ZAR\":0.33,\"USD\":0.0177}}");
        assertEquals("Updated : ", text(activity.getWindow().getDecorView(), R.id.tvDate));
        assertEquals("USD 0.0177 0;ZAR 0.33 0;", rates((RecyclerView) activity.findViewById(R.id.recycler_view)));

    }

    // A place the weather server does not know (count 0) leaves the tab as it was.
    @Test
    public void unknownPlaceStaysEmpty() throws Exception {
        // Set before opening the tab, so the weather request asks about this place.
        Constants.region = "Atlantis";
        WeatherFragment weather = openWeatherTab();
        // Waits for the weather loader and the delivery of its result; the layout text "Weather"
        // must then remain in tvLocation.
        finishBackgroundTasks();
        View view = weather.getView();
        assertEquals("Weather", text(view, R.id.tvLocation));
        assertEquals("", text(view, R.id.tvDay) + text(view, R.id.tvTemp) + text(view, R.id.tvDesc));
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.rvWeather)).getAdapter().getItemCount());
    }

    // An answer without a query object, as the service gives for an error, reaches onError.
    @Test
    public void weatherErrorAnswerReachesOnError() throws Exception {
        // The private static field "https" of StandInServers; the handler at /v1/public/yql is
        // replaced so only this test gets the error body.
        HttpsServer server = ReflectionHelpers.getStaticField(StandInServers.class, "https");
        server.removeContext("/v1/public/yql");
        server.createContext("/v1/public/yql", exchange -> {
            byte[] body = "{\"error\":{\"description\":\"Query syntax error\"}}".getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact length, so the exception can only come from reading the
            // body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A one-element array, so the anonymous listener can store the exception it receives.
        final Exception[] error = new Exception[1];
        new WeatherLoader(new ContentListener() {
            @Override
            public void onWeatherLoaded(JSONObject channel) {
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
            }
        }).fetchWeather("Manila");
        finishBackgroundTasks();
        // instanceof is false for null, so this also fails if onError never ran.
        assertTrue(error[0] instanceof JSONException);
    }

    // WeatherFragment's rate, caption and poll handlers on server-shaped bodies: squares open only after a loaded article (an image or none).
    @Test
    public void weatherTabResponseHandlers() throws Exception {
        WeatherFragment weather = openWeatherTab();
        // Waits for the first request's progress dialog to close before calling the handlers
        // directly.
        waitForRequests(1);
        View view = weather.getView();
        Activity main = weather.getActivity();
        weather.onRateLoaded("{\"base\":\"USD\",\"date\":\"2024-05-06\",\"rates\":{\"PHP\":56.545}}");
        assertEquals("", text(view, R.id.tvLocation2));
        // No article has loaded yet, so neither click may start an activity.
        view.findViewById(R.id.sqPoll).performClick();
        view.findViewById(R.id.sqCaption).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // A body of "null" still leaves the poll square inactive.
        weather.onPollLoaded("null");
        view.findViewById(R.id.sqPoll).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // A poll with an id and an image makes the poll square open PollsWatchActivity.
        // getNextStartedActivity takes each intent off the queue, so every assertion sees only the
        // latest click.
        weather.onPollLoaded("{\"id\":\"1\",\"image\":\"/polls/1.jpg\"}");
        view.findViewById(R.id.sqPoll).performClick();
        assertEquals(PollsWatchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A caption with an id but no image is enough to make its square open CaptionThisActivity.
        weather.onCaptionLoaded("{\"id\":\"1\"}");
        view.findViewById(R.id.sqCaption).performClick();
        assertEquals(CaptionThisActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
