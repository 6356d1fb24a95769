/*
 * Supplies a fragment with three GET requests: an exchange rate into PHP, captions for an article
 * and a poll for an article. Each builds query parameters, shows a progress dialog while loopj
 * runs the request, and passes the raw response string to a matching ContentCallbacks method. The
 * rate request goes to an absolute URL rather than a Constants path, and its handler is kept in
 * handlers. The caption and poll requests fill a profile path from Constants. Only the rate
 * request and errors while starting a request show an alert.
 */
package com.valtatec.duterte.activities2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.ui.activities2.callbacks.ContentCallbacks;
import com.valtatec.duterte.network.api.ApiClient;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentActivity extends android.support.v4.app.Fragment implements ContentCallbacks{
    // loopj 1.4.4 holds a response handler only weakly once its request has run, so the screen
    // keeps its handlers until it goes: otherwise a garbage collection can drop the response.
    private final List<AsyncHttpResponseHandler> handlers = new ArrayList<>();

    /**
     * Requests the rate from the currency in base to PHP. base is sent as "base", and "symbols" is
     * fixed to PHP. The request always returns true.
     */
    protected boolean fetchRate(final Context context, String base, final DialogInterface.OnClickListener listener) {
        // The dialog is created before the try so that both the handler and the catch block close
        // the same instance.
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");
        RequestParams params = new RequestParams();
        params.put("base", base);
        // Because symbols is fixed, only the PHP rate is asked for: a base of "USD", for example,
        // requests USD to PHP.
        params.put("symbols", "PHP");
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
                    // onRateLoaded receives the unparsed body, so the implementing class has to
                    // read the rate out of it.
                    onRateLoaded(response);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();


                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        DialogUtils.showAlertDialog(context, "Error", "Unable to connect to the server. Please check your internet connection and try again.", false, listener);

                    }
                }

                @Override
                public void onFinish() {
                    // onFinish runs after success or failure and is the last place the dialog gets
                    // closed; the isShowing check keeps a second dismiss from acting twice.
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            };
            // The handler is added before the request starts, so it stays reachable for the whole
            // request. Nothing in this class removes entries, so the list gains one handler for
            // each fetchRate call.
            handlers.add(handler);
            ApiClient.getAbsoluteWithParamsNoSsl( "http://api.fixer.io/latest", params, handler);
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);

            }
        }
        // true comes back even when the catch block ran, so the result does not signal success.
        return true;
    }


    /**
     * Fetches captions for profileId, with id sent as the "seq" parameter. The result goes to
     * onCaptionLoaded.
     */
    protected boolean fetchCaptionThisArticle(final Context context, String id, String profileId, final DialogInterface.OnClickListener listener) {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");
        RequestParams params = new RequestParams();
        // profileId is used only to fill the path through String.format.
        params.put("seq", id);
        try {
            ApiClient.getWithParams(context, String.format(Constants.captionsPath, profileId), params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "getCaptionThisArticle request is starting...");


                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    onCaptionLoaded(response);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();


                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // Unlike fetchRate, a failed caption request only closes the dialog. No alert
                    // appears and onCaptionLoaded is not called, so the screen keeps whatever it
                    // showed before.
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();


                    }
                }

                @Override
                public void onFinish() {
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors raised while building or starting the request land here, since the
            // handler callbacks run later.
            e.printStackTrace();
            if (context != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);

            }
        }
        return true;
    }


    /**
     * Fetches the survey for profileId, with id sent as "seq". The result goes to
     * onPollLoaded, and the method always returns true.
     */
    protected boolean fetchPollArticle(final Context context, String id, String profileId, final DialogInterface.OnClickListener listener) {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");
        RequestParams params = new RequestParams();
        params.put("seq", id);
        try {
            // Polls are read from the surveys path in Constants.
            ApiClient.getWithParams(context, String.format(Constants.surveysPath, profileId), params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "getPollArticle request is starting...");


                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    // The handler captures id, which Java requires to be effectively final; it is
                    // logged so that a response can be matched to its request.
                    Log.d("ID:", id);
                    onPollLoaded(response);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();


                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // As with captions, a failure closes the dialog without an alert or a
                    // callback.
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();


                    }
                }

                @Override
                public void onFinish() {
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);

            }
        }
        return true;
    }

}
