/*
 * Gives an activity one request that fetches an article's details through the shared API client
 * while a progress dialog is up. The dialog is created before the request, shown when loopj
 * reports the start, and closed on success, failure or finish. If the request fails or cannot
 * start, an alert appears whose button runs the caller's listener.
 */
package com.valtatec.duterte.activities2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.ui.activities2.callbacks.ArticleCallbacks;
import com.valtatec.duterte.network.api.ApiClient;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;

/**
 * Base class for fetching article details. The raw response body is handed to onArticleDetails from
 * ArticleCallbacks.
 */
public abstract class ArticleDetailsActivity extends android.support.v7.app.AppCompatActivity implements ArticleCallbacks{
    /**
     * Always returns true, even after the catch block has run. The outcome arrives later through
     * onArticleDetails or an error alert, so the return value cannot tell a caller whether the
     * request failed.
     */
    protected boolean fetchArticleDetails(final Context context, String headlineId, String profileId, final DialogInterface.OnClickListener listener) {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");
        RequestParams params = new RequestParams();
        params.put("id", headlineId);
        try {
            // profileId fills the headlines path, and headlineId is sent as the "id" query
            // parameter.
            ApiClient.getWithParams(context, String.format(Constants.headlinesPath, profileId), params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "getArticleDetails request is starting...");


                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    onArticleDetails(response);
                    // The isShowing check guards each dismiss, because loopj calls onFinish after
                    // onSuccess or onFailure and all of them try to close the same dialog.
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();


                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        // The false flag and the listener go to DialogUtils unchanged, so the
                        // caller's listener decides what the alert's button does.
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
            // Only errors thrown while formatting the path or starting the request reach this
            // block. No handler callback follows, so the dialog has to be closed here.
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
