/*
 * Lets a fragment submit an incident report. The report fields become a JSON object that loopj
 * posts to a profile's incidents path while a progress dialog is up. On success the raw response
 * goes to handleResponse. Connection failures and errors while starting the post show an alert
 * that runs the caller's listener.
 */
package com.valtatec.duterte.activities2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valtatec.duterte.ui.activities2.callbacks.IncidentCallbacks;
import com.valtatec.duterte.network.api.ApiClient;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import org.json.simple.JSONObject;

public abstract class IncidentActivity extends android.support.v4.app.Fragment implements IncidentCallbacks {

    /**
     * Builds a JSON body from the report fields and posts it to the incidents path for profileId. Always
     * returns true, because the result arrives asynchronously.
     */
    protected boolean sendIncident(final Context context, String profileId, String fullName, String reportType, String reportSubtype, String image, String birthDate, String gender, Double lat, Double lng, String location, final DialogInterface.OnClickListener listener) {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        // json-simple's JSONObject is a HashMap, so its keys are written in no fixed order, and a
        // null field is written as JSON null.
        JSONObject body = new JSONObject();

        body.put("full-name", fullName);
        body.put("type", reportType);
        body.put("sub-type", reportSubtype);
        body.put("image", image);
        body.put("birthday", birthDate);
        body.put("gender", gender);
        // lat and lng are joined into one string: 14.5 and 121.0, for example, give "14.5,121.0".
        // A null Double is concatenated as the text "null".
        body.put("coordinates", lat+","+lng);
        body.put("address", location);

        try {
            // profileId only fills the incidents path; the report itself travels in the body.
            ApiClient.post(context, String.format(Constants.incidentsPath, profileId), body,new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "sendIncedent request is starting...");


                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    // handleResponse is called before the dialog is dismissed, so it runs while
                    // the dialog is still showing.
                    handleResponse(response);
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
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Only errors raised while starting the post reach this catch; the asynchronous
            // callbacks handle everything after that.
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
