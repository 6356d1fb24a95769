/*
 * Gives a fragment two message requests through the shared API client: a GET of a user's messages
 * and a PUT that sets one message's status. Each one shows a progress dialog from loopj's start
 * callback and closes it on success, failure or finish. The status update only logs its response
 * and reports nothing back to the fragment. Errors while starting either request show an alert
 * wired to the caller's listener.
 */
package com.valtatec.duterte.activities2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valtatec.duterte.ui.activities2.callbacks.MessageCallbacks;
import com.valtatec.duterte.network.api.ApiClient;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import org.json.simple.JSONObject;

/**
 * Base class for message requests. A fetched message list is passed to onMessagesLoaded from
 * MessageCallbacks.
 */
public abstract class MessagesActivity extends android.support.v4.app.Fragment implements MessageCallbacks{
    /**
     * userId fills the messages path and is logged again in onStart, so it must stay effectively
     * final for the handler to capture it. The call always returns true.
     */
    protected boolean fetchMessages(final Context context, String userId, final DialogInterface.OnClickListener listener) {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        try {
            // No query parameters are sent; the user is identified only by the formatted path.
            ApiClient.get(context, String.format(Constants.messagesPath, userId), new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "getMessages request is starting..." + String.format(Constants.messagesPath, userId));


                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    onMessagesLoaded(response);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();


                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // A failed list load closes the dialog but shows no alert and does not call
                    // onMessagesLoaded.
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();


                    }
                }

                @Override
                public void onFinish() {
                    // The isShowing checks let onFinish repeat the dismiss already done in
                    // onSuccess or onFailure without harm.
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


    /**
     * Sends status in a JSON body to one message's path. No callback reports the outcome, so the
     * caller learns of a failure only through the error alert.
     */
    protected boolean sendReadMessage(final Context context, String messageId, String profileId, String status, final DialogInterface.OnClickListener listener) {
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");
        JSONObject body = new JSONObject();
        body.put("status", status);
        try {
            // profileId fills the first slot of the message path and messageId the second, so their
            // order matters.
            ApiClient.put(context, String.format(Constants.messagePath, profileId, messageId), body, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "sendReadMessage request is starting...");


                    }
                }

                @Override
                public void onSuccess(String response) {
                    // The response is only logged; nothing in the fragment is told that the status
                    // changed.
                    Log.d("RESPONSE:", response.toString());
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();


                }

                @Override
                public void onFailure(Throwable e, String response) {
                    e.printStackTrace();
                    if (context != null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Unlike fetchMessages, a failed update shows the connection alert with
                        // the caller's listener.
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
            // Reached when building the path or starting the PUT throws. The catch closes the
            // dialog itself because no handler callback will run.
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
