/*
 * Short-lived host activity that gives a provider an Activity to show an interstitial from. launch
 * puts the scene, position id and source into a new-task intent. onCreate finds the provider
 * registered for the source, asks it for an insert-format ad and shows it. The activity finishes
 * at once on missing input or a failed show, after 2000 ms on success, or as soon as it is paused.
 */
package com.talrobex.superboost.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talrobex.superboost.ad.provider.AdProvider;
import com.talrobex.superboost.application.SuperBoostApplication;

public class InsertAdHandlerActivity extends Activity {
    public static final String EXTRA_SCENE = "key_insert_scene";
    public static final String EXTRA_POS_ID = "key_insert_posid";
    public static final String EXTRA_SOURCE = "key_insert_source";


    public static void launch(String scene, String posId, String source){
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), InsertAdHandlerActivity.class);
        intent.putExtra(EXTRA_SCENE, scene);
        intent.putExtra(EXTRA_POS_ID, posId);
        intent.putExtra(EXTRA_SOURCE, source);
        // Needed because the intent is started from the application context rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String scene = intent.getStringExtra(EXTRA_SCENE);
        String posId = intent.getStringExtra(EXTRA_POS_ID);
        String source = intent.getStringExtra(EXTRA_SOURCE);
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posId) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        AdProvider adProvider = AdManager.getInstance().getAdHandler(source);
        if (adProvider == null) {
            finish();
            return;
        }
        if (adProvider.getOrCreateAd(AdConstants.AdFormat.INSERT, scene, posId).showInterstitial(this)) {
            finishAfterDelay();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the host as soon as another activity, such as the ad screen,
        // covers it, so it does not stay behind in the task.
        finish();
    }

    private void finishAfterDelay() {
        // Handler with no looper argument binds to the thread that calls it, here the main thread
        // from onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
