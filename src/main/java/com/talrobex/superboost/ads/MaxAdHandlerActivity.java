/*
 * Shows an insert-type ad from a short-lived activity. start packs a scene, position id and ad
 * source into extras and launches the activity from the application context. onResume reads the
 * extras back, gets the loader for the source from AdMgr and asks it to show the ad. The activity
 * finishes at once if any extra is empty, the source has no loader or the show fails, finishes two
 * seconds after a successful show, and also finishes whenever it is paused.
 */
package com.talrobex.superboost.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talrobex.superboost.ads.loader.AdLoader;
import com.talrobex.superboost.application.SuperBoostApplication;

public class MaxAdHandlerActivity extends Activity {

    public static final String KEY_INSERT_SCENE = "key_insert_scene";
    public static final String KEY_INSERT_POSID = "key_insert_posid";
    public static final String KEY_INSERT_SOURCE = "key_insert_source";

    public static void start(String scene, String posId, String source) {
        Intent intent = new Intent(SuperBoostApplication.getAppContext(), MaxAdHandlerActivity.class);
        intent.putExtra(KEY_INSERT_SCENE, scene);
        intent.putExtra(KEY_INSERT_POSID, posId);
        intent.putExtra(KEY_INSERT_SOURCE, source);
        // NEW_TASK is required here because the launch goes through the application context rather
        // than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getAppContext().startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the activity from staying behind once something else, such as
        // the shown ad, takes the foreground.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String scene = intent.getStringExtra(KEY_INSERT_SCENE);
        String posId = intent.getStringExtra(KEY_INSERT_POSID);
        String source = intent.getStringExtra(KEY_INSERT_SOURCE);
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posId) || TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        AdLoader adLoader = AdMgr.getInstance().getAdLoader(source);
        if (null == adLoader) {
            finish();
            return;
        }
        if (adLoader.getAd(AdConstant.AdType.INSERT, scene, posId).show(this, scene, null)) {
            // Waits 2000 ms before closing after a successful show, rather than closing at once.
            delayFinish();
        } else {
            finish();
        }
    }

    private void delayFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000L);

    }
}
