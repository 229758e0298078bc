/*
 * Gives an insert ad an Activity to show itself on. launch passes the scene, position id and
 * source through the intent. onResume checks them, asks AdMgr for the source's factory, builds an
 * INSERT ad and shows it. An ad that shows keeps this screen alive for 2000 ms; missing extras, an
 * unknown source or a failed show finish it at once.
 */
package com.talrobex.superboost.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.talrobex.superboost.ads.factory.AdFactory;
import com.talrobex.superboost.application.SuperBoostApplication;

public class InsertAdHandlerActivity extends Activity {
    public static final String SCENE_KEY = "key_insert_scene";
    public static final String POSID_KEY = "key_insert_posid";
    public static final String SOURCE_KEY = "key_insert_source";

    /**
     * Closes the screen 2000 ms after the ad was shown, unless onPause has already finished it.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InsertAdHandlerActivity.this.finish();
            }
        }, 2000);
    }

    public static void launch(String scene, String posid, String adSource) {
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), InsertAdHandlerActivity.class);
        intent.putExtra(SCENE_KEY, scene);
        intent.putExtra(POSID_KEY, posid);
        intent.putExtra(SOURCE_KEY, adSource);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getAppContext().startActivity(intent);
    }

    /**
     * Any pause ends the screen, so the show in onResume is not repeated when the user comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        final String scene = intent.getStringExtra(SCENE_KEY);
        final String posid = intent.getStringExtra(POSID_KEY);
        final String adSource = intent.getStringExtra(SOURCE_KEY);
        // An empty or missing value for any of the three extras ends the screen before any factory
        // lookup.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posid) || TextUtils.isEmpty(adSource)) {
            finish();
            return;
        }
        AdFactory factory = AdMgr.getInstance().getFactory(adSource);
        if (factory == null) {
            finish();
            return;
        }
        // show returns whether the ad was displayed, and only then is closing delayed.
        if (factory.createAd(AdConstants.AdType.INSERT, scene, posid).show(InsertAdHandlerActivity.this, scene, null)) {
            finishDelayed();
        } else {
            finish();
        }
    }
}
