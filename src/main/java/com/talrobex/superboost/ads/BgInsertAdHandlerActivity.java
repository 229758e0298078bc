package com.talrobex.superboost.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.talrobex.superboost.application.SuperBoostApplication;

/**
 * 后台场景化插屏广告处理
 *
 */
public class BgInsertAdHandlerActivity extends Activity {
    public static final int SCENE_TYPE_1 = 1;
    public static final int SCENE_TYPE_2 = 2;
    public static final int SCENE_TYPE_3 = 3;
    public static final int SCENE_TYPE_4 = 4;
    public static final int SCENE_TYPE_5 = 5;
    public static final int SCENE_TYPE_6 = 6;

    /**
     * intent 中场景字段的key
     */
    public static final String KEY_INSERT_SCENE = "key_insert_scene";
    /**
     * intent 中广告位id的key
     */
    public static final String KEY_INSERT_POSID = "key_insert_posid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String scene = intent.getStringExtra(KEY_INSERT_SCENE);
        String posId = intent.getStringExtra(KEY_INSERT_POSID);
        // Both extras are required. If either is missing, the activity closes without trying an
        // ad.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(posId)) {
            finish();
            return;
        }
        // 是否命中了后台处理
        boolean isSuc = AdMgr.getInstance().createAd(posId, AdConfig.AdPosition.INSERT, 2, scene).show(this, true);
        // The activity stays open only when an ad was actually shown. Otherwise it closes at once.
        if (isSuc) {
            // 2s 后关闭
            finishDelayed();
        } else {
            finish();
        }
    }

    public static void start(String scene, String posId) {
        Intent intent = new Intent(SuperBoostApplication.getInstance(), BgInsertAdHandlerActivity.class);
        intent.putExtra(KEY_INSERT_SCENE, scene);
        intent.putExtra(KEY_INSERT_POSID, posId);
        // This is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SuperBoostApplication.getInstance().startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground for any reason closes this activity, so it never lingers behind
        // other screens.
        finish();
    }

    private void finishDelayed() {
        // The Handler binds to the main looper because onCreate runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
