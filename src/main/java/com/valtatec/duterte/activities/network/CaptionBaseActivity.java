/*
 * Gives caption screens four request helpers: fetch one caption item, post a caption, send an
 * up-vote and load a post's caption list. Each helper builds a progress dialog and either query
 * parameters or a json-simple body, then starts an asynchronous ApiClient call. The loopj
 * callbacks run in a fixed pattern. onStart shows the dialog. onSuccess hands the raw response
 * string to a matching hook and then dismisses the dialog. onFailure dismisses it and, except for
 * the caption list, shows an alert whose buttons go to listener. onFinish dismisses it again if it
 * is still up. Every helper returns true before any response arrives.
 */
package com.valtatec.duterte.activities.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.like.LikeButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtatec.duterte.activities.listeners.LikeListener;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network.api.ApiClient;
import org.json.simple.JSONObject;

public abstract class CaptionBaseActivity extends android.support.v7.app.AppCompatActivity implements LikeListener {

    /**
     * Fetches the caption item at position seq for profileId. Always returns true, because the
     * result arrives asynchronously.
     */
    protected boolean getCaptionArticle(final Context context, final String seq, String profileId, final DialogInterface.OnClickListener listener) {

        // The dialog is only created here. It is shown in onStart, which runs once the request
        // begins.
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        RequestParams params = new RequestParams();
        // seq travels as a query parameter, while profileId goes into the path.
        params.put("seq", seq);

        try {
            // captionsPath takes only profileId.
            ApiClient.getWithParams(context, String.format(Constants.captionsPath, profileId), params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        // Shown at once, so the success and finish callbacks queued after onStart
                        // always find it showing and dismiss it.
                        progressDialog.show();
                        Log.d("DU30", "getCaptionThisArticle request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    // The dialog stays up while onCaptionArticleResponse runs and is dismissed only
                    // afterwards.
                    Log.d("RESPONSE:", response.toString());
                    onCaptionArticleResponse(response);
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
                        // Any failure at all, whatever its cause, is shown to the user as this
                        // end-of-section message.
                        DialogUtils.showAlertDialog(context, "Information", "You have reached the last article of this section." + " \n\n" + "Thank you for browsing " + "CAPTION THIS!" + "\n\n" + "We hope you've enjoyed participating to our caption section.", false, listener);
                    }
                }

                @Override
                public void onFinish() {
                    // This is a backstop for the success and failure paths. The isShowing check
                    // makes a second dismiss a no-op.
                    if (context != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only when starting the request throws, so none of the callbacks above will
            // run.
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
     * Posts a caption on postId for profileId. The coordinates field joins both Doubles
     * with a comma, so 14.6 and 121.0 give "14.6,121.0" and null values give "null,null".
     */
    protected boolean sendCaption(final Context context, final String postId, String profileId, String fullName, String caption, final String birthday, final String gender, Double latitude, Double longitude, final DialogInterface.OnClickListener listener) {

        // The dialog is created now but shown only when onStart fires.
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        JSONObject j = new JSONObject();
        j.put("caption", caption);
        j.put("full-name", fullName);
        j.put("birthday", birthday);
        j.put("gender", gender);
        j.put("coordinates", latitude + "," + longitude);

        try {
            // captionPath takes profileId first and postId second, the same order
            // getCaptionMessages uses.
            ApiClient.post(context, String.format(Constants.captionPath, profileId, postId), j, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "sendCaption request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    // The raw response text goes to onSendCaptionResponse, and the dialog is
                    // closed only after it returns.
                    onSendCaptionResponse(response);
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
                        // Unlike getCaptionArticle, a failure here is reported as a connection
                        // error.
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
                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);
            }
        }

        return true;
    }

    /**
     * Sends an up-vote or its removal on captionId and reports the result through onLikeChanged.
     * likeButton is expected to already show the upVote state, because both failure paths set it
     * back to the opposite of upVote. The method returns true at once.
     */
    protected boolean sendUpVote(final Context context, String profileId, String fullName, String postId, String captionId, final boolean upVote, final LikeButton likeButton, final String birthday, final String gender, Double latitude, Double longitude, final DialogInterface.OnClickListener listener) {

        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        JSONObject j = new JSONObject();
        // upVote is stored as a Boolean, so the body holds a JSON true or false, not a string.
        j.put("upvote", upVote);
        j.put("full-name", fullName);
        j.put("birthday", birthday);
        j.put("gender", gender);
        // The two Doubles are joined with a comma, so 14.6 and 121.0 give "14.6,121.0".
        j.put("coordinates", latitude + "," + longitude);

        try {
            // captionItemPath takes profileId, postId and captionId.
            ApiClient.post(context, String.format(Constants.captionItemPath, profileId, postId, captionId), j, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "sendUpVote request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    // Passes the response together with the button and the requested state, so the
                    // hook can settle the button.
                    onLikeChanged(response, likeButton, upVote);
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
                        // The button is reverted before the alert is shown, so it returns to its
                        // earlier state even if the alert is never answered.
                        likeButton.setLiked(!upVote);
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
                // The same revert applies when the request could not even be started.
                likeButton.setLiked(!upVote);
                DialogUtils.showAlertDialog(context, "Error", "Something went wrong. Please try again.", false, listener);
            }
        }

        return true;
    }

    /**
     * Loads the caption list of postId for profileId. A failed response only closes the dialog.
     * listener is used only when the request cannot be started.
     */
    protected boolean getCaptionMessages(final Context context, String postId, String profileId, final DialogInterface.OnClickListener listener) {

        // Unlike the other helpers, this one gives the user no message on a failed response.
        // listener is used only by the catch block.
        final ProgressDialog progressDialog = DialogUtils.createProgressDialog(context, "Loading data...");

        try {
            // This uses the same captionPath, with profileId and postId, that sendCaption posts
            // to, so a GET reads back the list a POST adds to.
            ApiClient.get(context, String.format(Constants.captionPath, profileId, postId), new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    if (context != null) {
                        progressDialog.show();
                        Log.d("DU30", "getCaptionMessages request is starting...");
                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("RESPONSE:", response.toString());
                    onCaptionMessagesResponse(response);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Throwable e, String content) {
                    e.printStackTrace();
                    // The dialog is closed with no alert, and onCaptionMessagesResponse is not
                    // called.
                    if (context != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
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

        return true;
    }
}
