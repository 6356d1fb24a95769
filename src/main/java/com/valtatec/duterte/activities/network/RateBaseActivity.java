package com.valtatec.duterte.activities.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.activities.listeners.ItemListener;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens that request the "latest" endpoint at a fixed absolute URL. It sends base as a
 * query parameter and hands the raw response to onRateResponse.
 */
public abstract class RateBaseActivity extends android.support.v7.app.AppCompatActivity implements ItemListener {

    // loopj 1.4.4 holds a response handler only weakly once its request has run, so the screen
    // keeps its handlers until it goes: otherwise a garbage collection can drop the response.
    private final List<AsyncHttpResponseHandler> handlers = new ArrayList<>();

    /**
     * Returns true at once. The outcome arrives later through onRateResponse, or through an error dialog
     * whose buttons go to listener.
     */
    protected boolean getRate(final Context context, String base, final DialogInterface.OnClickListener listener) {

        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context,"Loading data...");

        RequestParams params = new RequestParams();
        params.put("base", base);

        try {
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "getRate request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    onRateResponse(response);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        DialogUtils.showAlertDialog(context, "Error", "Unable to connect to the server. Please check your internet connection and try again.", false, listener);
                    }
                }

                @Override
                public void onFinish() {
                    if (context != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            };
            handlers.add(handler);
            ApiClient.getAbsoluteWithParamsNoSsl("http://api.fixer.io/latest", params, handler);
        } catch (Exception e) {
            // Reached only when starting the request throws. A generic error is shown instead of
            // the connection message.
            e.printStackTrace();
            if (context != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);
            }
        }

        return true;
    }
}
