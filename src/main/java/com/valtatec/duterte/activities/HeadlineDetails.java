/*
 * Shows one headline. Its title, publish text and header image come from the launching Intent's
 * extras, while the article body is fetched through the inherited fetchArticleDetails and
 * delivered to onArticleDetails. The body arrives Base64-encoded inside a JSON object and is
 * decoded into the message view. The fetch needs the headline id and the profile id read from
 * SessionManager's stored user data. A ParseException or a null parse result shows a connection
 * error dialog whose OK button only logs.
 */
package com.valtatec.duterte.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtatec.duterte.R;
import com.valtatec.duterte.activities2.ArticleDetailsActivity;
import com.valtatec.duterte.network2.Constants;
import com.valtatec.duterte.network2.DialogUtils;
import com.valtatec.duterte.network2.JsonUtils;
import com.valtatec.duterte.utils.SessionManager;

import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("ConstantConditions")
public class HeadlineDetails extends ArticleDetailsActivity {

    TextView titleView;
    TextView messageView;
    TextView dateView;
    ImageView headerImage;
    SessionManager session;
    HashMap<String, String> profile;
    String imageUrl;
    String headlineId;
    String profileId;
    String article;
    String title;
    String published;

    @Override
    public void onArticleDetails(String getArticleDetailsResponse) {
        Log.d("onGetArticleDetails", "here");
        JSONObject jObj;

        try {
            jObj = (JSONObject) new JSONParser().parse(getArticleDetailsResponse);
            if (jObj != null) {

                // The article field keeps the encoded text; only the decoded form is displayed.
                article = JsonUtils.valueOrDefault(jObj.get("article"), "").toString();

                // the article body arrives Base64-encoded
                byte[] valueDecoded = Base64.decodeBase64(article.getBytes());
                // The decoded bytes become text in the platform default charset, which is UTF-8 on
                // Android.
                messageView.setText(new String(valueDecoded));

            } else {
                // A null parse result shows this dialog, and so does a ParseException.
                DialogUtils.showAlertDialog(this, "Error", "Unable to connect to the server. Please check your internet connection and try again."
                        , false, new HeadlineOkListener());

            }

        } catch (ParseException e) {
            e.printStackTrace();
            DialogUtils.showAlertDialog(this, "Error", "Unable to connect to the server. Please check your internet connection and try again."
                    , false, new HeadlineOkListener());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headline_details);
        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);

        // Up navigation closes the screen both here and through the android.R.id.home case in
        // onOptionsItemSelected.
        topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(topToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The Intent must carry extras. HL_IMAGE in particular must be non-null because
        // imageUrl.equals is called on it, and an empty string means no image.
        title = getIntent().getExtras().getString("HL_TITLE");
        imageUrl = getIntent().getExtras().getString("HL_IMAGE");
        headlineId = getIntent().getExtras().getString("HL_ID");
        published = getIntent().getExtras().getString("HL_PUBLISHED");

        getSupportActionBar().setTitle(title);

        headerImage = (ImageView) findViewById(R.id.backdrop);
        messageView = (TextView) findViewById(R.id.tvmessage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        dateView = (TextView) findViewById(R.id.tvDate);

        // An empty URL loads the bundled placeholder. Otherwise the value is appended to
        // Constants.decryptedKey to form the address Glide loads.
        if (imageUrl.equals("")) {
            try {
                Glide.with(this)
                        .load(R.drawable.null_img)
                        .into((ImageView) findViewById(R.id.backdrop));

            } catch (Exception e) {

                // Any exception while setting up the load is only printed, and the header keeps
                // whatever the layout shows.
                e.printStackTrace();
            }
        } else {
            try {
                Glide.with(this)
                        .load(Constants.decryptedKey + imageUrl)
                        .into((ImageView) findViewById(R.id.backdrop));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        session = new SessionManager(this);
        profile = session.getUserData();
        // profile_id is read from the stored session data and passed to the fetch as it is.
        profileId = profile.get("profile_id");

        // The response reaches onArticleDetails. The title and date below are set without waiting
        // for it.
        fetchArticleDetails(this, headlineId, profileId, new HeadlineOkListener());

        titleView.setText(title);
        dateView.setText(published);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    /**
     * Given to the fetch and to the error dialogs. It only logs and does not close or retry
     * anything.
     */
    public class HeadlineOkListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.d("OnOKClickDialog", "OnOKClickDialog");
        }
    }
}
