/*
 * Shows a web page in a WebView and lets the user replace it by scanning a QR code with the zxing
 * IntentIntegrator. onCreate wires the back and scan buttons and reads the web_url and html
 * extras. onStart configures the WebView and loads webUrl when it is set. A scan result comes back
 * through onActivityResult, where it is checked as a URL and, if accepted, stored in webUrl and
 * loaded.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telvivan.clip.R;
import com.telvivan.wizlearnapp.utils.AppUtils;

import java.net.URL;

public class QRWebViewActivity extends Activity implements View.OnClickListener {
    private String html;
    ProgressBar progressBar;
    private WebView webView;
    String webUrl;

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            boolean isValid = false;
            String data = result.getContents();
            // A blank scan stops here with the failure toast.
            if (AppUtils.isBlank(data)) {
                Toast.makeText(this, getString(R.string.result_failed_why), Toast.LENGTH_LONG).show();
                return;
            }
            if (!TextUtils.isEmpty(data)) {
                // The text is accepted if it matches the platform web URL pattern; otherwise it
                // must be an http or https URL that java.net.URL can parse.
                isValid = Patterns.WEB_URL.matcher(data).matches();
                if (!isValid) {
                    isValid = URLUtil.isNetworkUrl("" + data);
                    if (isValid) {
                        try {
                            new URL(data);
                            isValid = true;
                        } catch (Exception e) {
                            isValid = false;
                        }
                    }
                }
            }
            if (isValid) {
                // Because the scan is saved to webUrl, a later onStart reloads the scanned page
                // rather than the one from the intent.
                webUrl = data;
                webView.loadUrl(webUrl);
                return;
            }
            Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_LONG).show();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qrweb_back_btn:
                finish();
                return;
            case R.id.qrweb_qr_btn:
                new IntentIntegrator(this).initiateScan(IntentIntegrator.QR_CODE_TYPES);
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_webview_layout);
        progressBar = (ProgressBar) findViewById(R.id.qrweb_progressbar);
        webView = (WebView) findViewById(R.id.qr_wv);
        findViewById(R.id.qrweb_back_btn).setOnClickListener(this);
        findViewById(R.id.qrweb_qr_btn).setOnClickListener(this);
        html = getIntent().getStringExtra("html");
        webUrl = getIntent().getStringExtra("web_url");
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onStart() {
        super.onStart();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new QRWebViewClient(this));
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new QRWebChromeClient(this));
        // webUrl takes priority; the html extra is never rendered and only triggers a toast when
        // no URL was given.
        if (!AppUtils.isBlank(webUrl)) {
            webView.loadUrl(webUrl);
        } else if (!AppUtils.isBlank(html)) {
            Toast.makeText(this, R.string.hyperlink_is_not_invalid_, Toast.LENGTH_LONG).show();
        }
    }
}
