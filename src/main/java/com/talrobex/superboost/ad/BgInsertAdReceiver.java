/*
 * Handles the screen, unlock, power and boot broadcasts that AdManager registers. When the
 * configured maximum is above 50081, it shows the screen-on insert after unlock, then preloads
 * that scene on every action it receives.
 */
package com.talrobex.superboost.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.superboost.apps.AppSettings;

/**
 * <pre>
 * 1.展示插屏广告
 * 2.加载广告
 * {@link AdManager#showInsertAd(Context, String)}
 * {@link AdManager#loadInsertAd(Context, String)}
 * </pre>
 */
public class BgInsertAdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (50081 >= AppSettings.getBackInsertMaxVersion()) {
            return;
        }
        // 锁屏后，解锁之后才展示
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) &&
               AdGate.canShowInsert(AdConstants.AdScene.INSERT_BG_SCREEN_ON) ) {
            // showInsertAd runs the same gate again and also applies the splash exclusion.
            AdManager.getInstance().showInsertAd(context, AdConstants.AdScene.INSERT_BG_SCREEN_ON);
        }
        // reload
        AdManager.getInstance().loadInsertAd(AppContextHolder.getContext(), AdConstants.AdScene.INSERT_BG_SCREEN_ON);

    }
}
