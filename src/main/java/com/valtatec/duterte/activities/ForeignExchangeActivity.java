/*
 * Shows a list of exchange rates for a chosen base currency and converts a typed amount across all
 * of them. onCreate wires up the list, the amount field and the currency spinner, then asks
 * getRate for PHP; each later spinner pick asks again with the chosen code. Every answer comes
 * back through onRateResponse, which empties the shared rates list, resets the amount, parses the
 * JSON and refills the list. Typing feeds convertAmount, which only pushes a new amount into the
 * adapter. The adapter shows the same rates object, so that list must be built before the adapter
 * and before the first fetch.
 */
package com.valtatec.duterte.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtatec.duterte.R;
import com.valtatec.duterte.activities.network.RateBaseActivity;
import com.valtatec.duterte.adapters.RateAdapter;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.models.CurrencyRate;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ALL", "deprecation"})
public class ForeignExchangeActivity extends RateBaseActivity implements AdapterView.OnItemSelectedListener {
    List<String> currencyNames = new ArrayList<>();
    // Order matters here. This array is both the spinner's item list and the lookup table for
    // onItemSelected, so position 0 (PHP) must stay the base that onCreate fetches first.
    // onRateResponse checks the same codes in the same order.
    String[] currencyCodes = {"PHP", "USD", "EUR", "JPY", "GBP", "CAD", "CHF", "HKD",
            "SGD", "AUD", "BGN", "BRL", "CNY", "CZK", "DKK", "HRK", "HUF", "IDR", "ILS",
            "INR", "KRW", "MXN", "MYR", "NOK", "NZD", "PLN", "RON", "RUB", "SEK", "THB", "TRY",
            "ZAR"};
    private RecyclerView recyclerView;
    private EditText amountInput;
    private Spinner currencySpinner;
    // Owned here but shown by the adapter. It is cleared and refilled in place and never
    // reassigned after onCreate, so the adapter keeps seeing the current rows.
    private List<CurrencyRate> rates;
    private TextView dateView;
    // Holds the last "date" value taken from a response, the same text dateView shows after its
    // label.
    private String date;
    private RateAdapter adapter;

    // Runs after every edit of the amount field. An empty string is ignored and the adapter keeps
    // its previous amount, so clearing the field by hand does not reset the rows; only
    // onRateResponse sets the amount back to 0.0. For "12.5" the adapter gets 12.5 and the list is
    // redrawn.
    private void convertAmount(String amount) {
        if (!amount.equals("")) {
            double value;
            try {
                value = Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                // partial input such as "." or "-" is not a number yet
                return;
            }
            // The adapter holds the amount. notifyDataSetChanged makes the rows rebind so they
            // pick it up.
            adapter.setAmount(value);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRateResponse(String response) {
        Log.d("getRateResponse", response);
        // Old rows are removed and the list is refreshed before parsing, so a failed parse leaves
        // an empty list rather than rates for the previous base.
        rates.clear();
        adapter.notifyDataSetChanged();
        // Clearing the field fires the TextWatcher, whose convertAmount("") does nothing, so the
        // amount is reset explicitly on the next line.
        amountInput.setText("");
        adapter.setAmount(0.0);
        JSONObject jObj;

        try {
            jObj = (JSONObject) new JSONParser().parse(response);
            if (jObj != null) {
                // The date is stored and shown before the rates are read, so it updates even when
                // the response has no "rates" object.
                date = JsonUtils.valueOrDefault(jObj.get("date"), "").toString();
                dateView.setText("Updated : " + date);
                // Without a "rates" object no rows are added.
                JSONObject subObject = (JSONObject) jObj.get("rates");
                if (subObject != null) {

                    // Rows are added in this fixed order, the same as currencyCodes, not in the
                    // order of keys in the JSON. Each row holds the code and the value's string
                    // form, so a numeric rate of 56.1 is stored as "56.1".
                    if (JsonUtils.valueOrDefault(subObject.get("PHP"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("PHP", JsonUtils.valueOrDefault(subObject.get("PHP"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("USD"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("USD", JsonUtils.valueOrDefault(subObject.get("USD"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("EUR"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("EUR", JsonUtils.valueOrDefault(subObject.get("EUR"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("JPY"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("JPY", JsonUtils.valueOrDefault(subObject.get("JPY"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("GBP"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("GBP", JsonUtils.valueOrDefault(subObject.get("GBP"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("CAD"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("CAD", JsonUtils.valueOrDefault(subObject.get("CAD"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("CHF"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("CHF", JsonUtils.valueOrDefault(subObject.get("CHF"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("HKD"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("HKD", JsonUtils.valueOrDefault(subObject.get("HKD"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("SGD"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("SGD", JsonUtils.valueOrDefault(subObject.get("SGD"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("AUD"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("AUD", JsonUtils.valueOrDefault(subObject.get("AUD"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("BGN"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("BGN", JsonUtils.valueOrDefault(subObject.get("BGN"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("BRL"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("BRL", JsonUtils.valueOrDefault(subObject.get("BRL"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("CNY"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("CNY", JsonUtils.valueOrDefault(subObject.get("CNY"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("CZK"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("CZK", JsonUtils.valueOrDefault(subObject.get("CZK"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("DKK"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("DKK", JsonUtils.valueOrDefault(subObject.get("DKK"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("HRK"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("HRK", JsonUtils.valueOrDefault(subObject.get("HRK"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("HUF"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("HUF", JsonUtils.valueOrDefault(subObject.get("HUF"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("IDR"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("IDR", JsonUtils.valueOrDefault(subObject.get("IDR"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("ILS"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("ILS", JsonUtils.valueOrDefault(subObject.get("ILS"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("INR"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("INR", JsonUtils.valueOrDefault(subObject.get("INR"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("KRW"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("KRW", JsonUtils.valueOrDefault(subObject.get("KRW"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("MXN"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("MXN", JsonUtils.valueOrDefault(subObject.get("MXN"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("MYR"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("MYR", JsonUtils.valueOrDefault(subObject.get("MYR"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("NOK"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("NOK", JsonUtils.valueOrDefault(subObject.get("NOK"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("NZD"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("NZD", JsonUtils.valueOrDefault(subObject.get("NZD"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("PLN"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("PLN", JsonUtils.valueOrDefault(subObject.get("PLN"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("RON"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("RON", JsonUtils.valueOrDefault(subObject.get("RON"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("RUB"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("RUB", JsonUtils.valueOrDefault(subObject.get("RUB"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("SEK"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("SEK", JsonUtils.valueOrDefault(subObject.get("SEK"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("THB"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("THB", JsonUtils.valueOrDefault(subObject.get("THB"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("TRY"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("TRY", JsonUtils.valueOrDefault(subObject.get("TRY"), "").toString());
                        rates.add(rate);
                    }
                    if (JsonUtils.valueOrDefault(subObject.get("ZAR"), "").toString() != "") {
                        CurrencyRate rate = new CurrencyRate("ZAR", JsonUtils.valueOrDefault(subObject.get("ZAR"), "").toString());
                        rates.add(rate);
                    }
                    // A single refresh after all additions redraws the new list at once.
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (ParseException e) {
            // A malformed response leaves the rates cleared above and says so.
            e.printStackTrace();
            // The OK listener only logs, so dismissing the dialog leaves the list empty until a
            // later fetch succeeds.
            DialogUtils.showAlertDialog(this, "Error", "Something went wrong. Please try again.", false, new ForeignExchangeOkListener());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreign_exchange);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is used without a null check and relies on the toolbar having just
        // been installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Foreign Exchange");

        // This deprecated getDrawable call is what the method's suppression annotation covers.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Tells the RecyclerView that changes to its contents do not resize the view itself, so
        // refills do not relayout the container.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // rates must exist before the adapter is built and before any fetch, because onRateResponse
        // clears and fills it.
        rates = new ArrayList<>();
        // Built with the application context rather than the activity, and given the very list
        // that onRateResponse edits.
        adapter = new RateAdapter(this.getApplicationContext(), rates);
        recyclerView.setAdapter(adapter);

        currencySpinner = (Spinner) findViewById(R.id.spinner1);
        dateView = (TextView) findViewById(R.id.tvDate);


        // The first fetch uses PHP, the spinner's item at position 0. The answer arrives in
        // onRateResponse.
        getRate(this, "PHP", new ForeignExchangeOkListener());


        amountInput = (EditText) findViewById(R.id.etAmount);

        // Every edit reconverts, including the programmatic clear in onRateResponse.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Reads the field itself rather than arg0. Both hold the same text once the edit
                // is done.
                convertAmount(amountInput.getText().toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });

        // Items come straight from currencyCodes, so a spinner position is also an index into that
        // array.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_dropdown_item, currencyCodes);

        currencySpinner.setAdapter(dataAdapter);

        // The listener is registered last, after the spinner has its items.
        currencySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Each selection refetches with the chosen code as base. onRateResponse then replaces all rows.
        getRate(this, currencyCodes[position], new ForeignExchangeOkListener());
    }

    // When nothing is selected, the current rows and amount stay as they are.
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    // Click handler for the dialogs raised from this screen and handed to getRate. It only logs
    // and takes no other action.
    public class ForeignExchangeOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d("OnOKClickDialog", "OnOKClickDialog");
        }
    }
}
