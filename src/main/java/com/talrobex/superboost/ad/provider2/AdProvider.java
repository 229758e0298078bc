/*
 * Base for one ad source tied to a format, a placement id, a scene key and a priority. Subclasses
 * implement loading, showing and teardown. They tag log and statistics keys through withScene and
 * call recordShow after a successful show, so the scene's last-show time and, for most scenes, the
 * shared insert-ad time are saved.
 */
package com.talrobex.superboost.ad.provider2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hms.ads.BannerAdSize;
import com.talrobex.superboost.ad.AdConfigStore;
import com.talrobex.superboost.ad.AdConstants;
import com.talrobex.superboost.ad.AdManager;
import com.talrobex.superboost.apps.AppSettings;

public abstract class AdProvider {
    protected AdConstants.AdFormat adType;
    protected String posId;

    //使用哪个场景的配置
    protected String scene;

    //优先级
    protected int priority = 99;

    public int getPriority() {
        return priority;
    }

    public AdProvider(AdConstants.AdFormat type, String posId, String scene, int priority) {
        this.posId = posId;
        this.adType = type;
        this.scene = scene;
        this.priority = priority;
    }

    /**
     * Appends the scene after three underscores; for example "hms_insert_show" with scene "main"
     * becomes "hms_insert_show___main".
     */
    protected String withScene(String msg) {
        return msg + "___" + scene;
    }

    protected void recordShow(){
        //记录广告展示时间到本地
        AdConfigStore.saveLastShowTime(scene, System.currentTimeMillis());
        // Because the constant is on the left of equals, a null scene still reaches the shared
        // update; only the INSERT_BG_SCREEN_ON scene stays out of the app-wide insert-ad time.
        if (!AdConstants.AdScene.INSERT_BG_SCREEN_ON.equals(scene)) {
            AppSettings.setInsertAdTime(System.currentTimeMillis());
        }
    }

    public abstract void loadInterstitial(Context context, AdManager.AdLoadCallback cb);
    public abstract boolean showNative(Context context, View parent, boolean autoLoad, AdManager.AdShowCallback cb);
    /**
     * Default for providers without banner support: it reports failure to the callback
     * synchronously and returns false.
     */
    public boolean showBanner(Context context, ViewGroup parent, BannerAdSize bannerAdSize,AdManager.AdLoadListener callback) {
        if (callback != null) {
                callback.onAdFailed();
        }
        return false;
    }
    public abstract boolean showInterstitial(Context context);
    public abstract boolean isReady();
    public abstract void onVisibilityChanged(Context context, boolean isVisible);
    public abstract void destroy();
}
