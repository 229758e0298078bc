/*
 * Shows one web page inside the app. createIntent packs the URL and the title into extras, and
 * onCreate reads them back to fill the title bar and load the page. Back steps through the page's
 * own history before it closes the screen, and the WebView is destroyed together with the
 * Activity.
 */
package com.talrobex.superboost.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.R;
import com.talrobex.superboost.base.BaseActivity;

/**
 * In-app web page (privacy policy, terms, VIP terms) with a title bar and a back button.
 */
public class WebActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    /** An intent for the page, to be started from any Activity. */
    public static Intent createIntent(String url, String title) {
        // The application context only names the target class; the caller still starts the
        // returned intent from its own Activity.
        return new Intent(AppContextHolder.getContext(), WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.toolbar_nav_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL extra the page stays blank, but the title is still shown.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // After following two links, the first two back presses step back through the page history
        // and the third one closes the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
