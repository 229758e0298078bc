// Stand-in for the HMS ads SDK (com.huawei.hms.ads), which no registry serves: only the members the app calls.
package com.huawei.hms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The interstitial on screen: a plain dialog with a placeholder labelled as an ad and a close
 * button. Tapping the placeholder reports onAdClicked; leaving the screen reports onAdClosed.
 */
public class InterstitialAdActivity extends Activity {

    static final String EXTRA_AD = "hms_standin_interstitial";
    static final String EXTRA_AD_ID = "hms_standin_ad_id";

    private InterstitialAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_AD, 0);
        synchronized (InterstitialAd.SHOWING) {
            ad = InterstitialAd.SHOWING.get(id);
            InterstitialAd.SHOWING.remove(id);
        }
        if (ad == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        TextView label = new TextView(this);
        label.setText("Ad\n" + getIntent().getStringExtra(EXTRA_AD_ID));
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.LTGRAY);
        label.setMinHeight(400);
        label.setOnClickListener(v -> ad.reportClicked());
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(close);
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) {
            ad.reportClosed();
            ad = null;
        }
    }
}
