/*
 * Gives poll screens two request helpers: fetch one poll item by its sequence position, and send
 * an agree or disagree vote. Each helper creates a progress dialog and starts an asynchronous
 * ApiClient call whose loopj callbacks show the dialog in onStart. On success the raw response
 * text goes to onPollArticleResponse or onVoteResponse before the dialog is dismissed. On failure
 * the dialog is dismissed and an alert routed to listener is shown, and onFinish closes the dialog
 * if anything left it up. Both helpers return true before any response arrives.
 */
package com.valtatec.duterte.activities.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.activities.listeners.ActionListener;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network.api.ApiClient;
import org.json.simple.JSONObject;

public abstract class PollBaseActivity extends android.support.v7.app.AppCompatActivity implements ActionListener {

    /**
     * Fetches the poll item at position seq for profileId. Returns true at once, because the answer
     * arrives asynchronously.
     */
    protected boolean getPollArticle(final Context context, final String seq, String profileId, final DialogInterface.OnClickListener listener) {

        // The dialog is only created here. onStart shows it when the request begins.
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        RequestParams params = new RequestParams();
        params.put("seq", seq);

        try {
            // surveysPath takes profileId, and seq is sent as a query parameter.
            ApiClient.getWithParams(context, String.format(Constants.surveysPath, profileId), params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        // Shown at once, so the success and finish callbacks queued after onStart
                        // always find it showing and dismiss it.
                        progressDialog.show();
                        Log.d("DU30", "getPollArticle request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    Log.d("ID:", seq);
                    // The raw response text goes to onPollArticleResponse, and the dialog is
                    // closed only after it returns.
                    onPollArticleResponse(response);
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
                        // Any failure, whatever its cause, is shown as this end-of-section
                        // message.
                        DialogUtils.showAlertDialog(context, "Information", "You have reached the last article of this section." + " \n\n" + "Thank you for browsing " + "SURVEY!" + "\n\n" + "We hope you've enjoyed participating to our poll section.", false, listener);
                    }
                }

                @Override
                public void onFinish() {
                    // A second dismiss after success or failure is skipped by the isShowing check.
                    if (context != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when starting the request throws, so no callback will run.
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

    /**
     * Records an agree or disagree vote, passed in agreed, on pollId for profileId. Coordinates are
     * joined as "lat,lng", so 14.6 and 121.0 give "14.6,121.0" and nulls give "null,null".
     */
    protected boolean votePollArticle(final Context context, String pollId, String profileId, String fullName, boolean agreed, final String birthday, final String gender, Double latitude, Double longitude, final DialogInterface.OnClickListener listener) {

        // The dialog is created now and shown only once onStart fires.
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        JSONObject j = new JSONObject();
        // agreed is stored as a Boolean, so the body carries a JSON true or false.
        j.put("agreed", agreed);
        j.put("full-name", fullName);
        j.put("birthday", birthday);
        j.put("gender", gender);
        j.put("coordinates", latitude + "," + longitude);

        try {
            // surveyPath takes profileId first and pollId second.
            ApiClient.post(context, String.format(Constants.surveyPath, profileId, pollId), j, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "votePollArticle request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // The dialog is dismissed only after onVoteResponse returns.
                    Log.d("RESPONSE:", response.toString());
                    onVoteResponse(response);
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
                        // A failed vote is reported as a connection error, not as the end of the
                        // section.
                        DialogUtils.showAlertDialog(context, "Error", "Unable to connect to the server. Please check your internet connection and try again.", false, listener);
                    }
                }

                @Override
                public void onFinish() {
                    if (context != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (context != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Reached only when starting the request throws.
                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);
            }
        }

        // Returns true even when the request failed to start, so the result says nothing about
        // whether the vote was sent.
        return true;
    }
}
