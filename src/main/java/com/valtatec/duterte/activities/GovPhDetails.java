/*
 * Shows a government web page inside the app in a WebView with zoom, JavaScript and DOM storage
 * turned on. A progress bar stays up until the page reports full progress. A load error hides the
 * WebView and shows the retry text; tapping it starts a fresh copy of this activity and closes the
 * current one. Certificate errors cancel the load and explain the cause in a dialog, and links
 * followed inside the page load in the same WebView.
 */
package com.valtatec.duterte.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtatec.duterte.R;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class GovPhDetails extends AppCompatActivity implements View.OnClickListener {
    public float scaleFactor = 0;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView retryView;

    @Override
    public void onClick(View v) {
        // Only the retry text is registered with this listener, so the switch has one case.
        switch (v.getId()) {
            case R.id.textView1:
                Log.d("REFRESH", "REFRESH");
                // Restarting means starting a new instance before finishing this one. That gives a
                // new WebView with all settings reapplied and the page loaded from the start.
                startActivity(new Intent(this, GovPhDetails.class));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_govph_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        retryView = (TextView) findViewById(R.id.textView1);
        retryView.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setBuiltInZoomControls(true);
        // The smallest initial scale, together with overview mode and a wide viewport, makes the
        // page open zoomed out to its full width, and the built-in zoom lets the user enlarge it.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only full progress hides the bar, and nothing shows it again, so later
                // navigations inside the page run without it.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);//make progress bar disappear after loading is over

                }
            }
        });

        webView.setWebViewClient(new WebViewClient() //load the page in the app instead of calling in firefox or other browser
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The retry text is set to "Try Again" here and becomes the visible control, and
                // tapping it goes through onClick.
                webView.setVisibility(WebView.GONE); //hide webview if page don't load error occurs
                retryView.setText("Try Again");
                retryView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The load is cancelled before the dialog is built, so the page with the bad
                // certificate is not shown. The dialog only reports why.
                handler.cancel();
                final AlertDialog.Builder builder = new AlertDialog.Builder(GovPhDetails.this);
                String message = "SSL Certificate error.";
                // Error kinds not listed keep the generic message set above.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the navigation is handled, since this view has
                // already started loading the URL itself.
                view.loadUrl(url);
                return true;
            }
        });

        // Loading starts only after both clients are set, so the first page's progress and errors
        // reach them.
        webView.loadUrl("https://www.gov.ph/home");

    }

}
