package com.talrobex.superboost.ad;

import android.text.TextUtils;

import com.talrobex.framework.util.CodecUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.net.ApiModule;
import com.talrobex.superboost.net.HttpClient;
import com.talrobex.superboost.net.TaskListener;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.apps.DeviceSimulator;
import com.talrobex.superboost.apps.RecommendAppManager;
import com.talrobex.superboost.clean.ClearConfig;
import com.talrobex.superboost.network.data.VipProductResponse;
import com.talrobex.superboost.pay.VipPopupPrefs;
import com.talrobex.superboost.pay.VipProductCache;
import com.talrobex.superboost.pay.VipProductIds;
import com.talrobex.superboost.share.ShareManager;
import com.talrobex.superboost.update.UpdateHelper;
import com.talrobex.superboost.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器配置
 */
public class ServiceConfigHelper {
    final static String LOG_TAG = "ConfigHelper";
    private static long lastRequestTime;

    /**
     * Two throttles guard the batch. The first is an in-memory 5-second gap since the last
     * dispatch. The second is a persisted gap of data_cache_time minutes since the last successful
     * global config response. With a cache time of 30, any call within 30 minutes of that response
     * is skipped, while 0 or a missing value disables the second check.
     */
    public static void requestServiceConfig() {
        ThreadHelper.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() - lastRequestTime < TimeUnit.SECONDS.toMillis(5)) {
                    return;
                }
                int cacheTime = AppSettings.getHttpReqCacheTime();
                // This local shadows the static field. It holds the persisted time, which only
                // AdGlobalConfigRequest writes, and only on errno 0.
                long lastRequestTime = AppSettings.getLastHttpReqTime();
                if (System.currentTimeMillis() - lastRequestTime < TimeUnit.MINUTES.toMillis(cacheTime)) {
                    return;
                }
                // All modules go out together in a single requestModules call.
                ArrayList<ApiModule> requests = new ArrayList<>();
                requests.add(new BannerRequest());
                requests.add(new ChapingRequest());
                requests.add(new HfzjmChapingRequest());
                requests.add(new KaipingRequest());
                requests.add(new AdGlobalConfigRequest());
                requests.add(new HoutaiChapingRequest());
                requests.add(new ShortcutChapingRequest());
                requests.add(new MainOpenScreenRequest());
                requests.add(new DoubleOpenAppAdRequest());
                requests.add(new ShortcutOpenScreenRequest());
                requests.add(new SubscriptionLifeRequest());
                requests.add(new UpdateHelper.ConfigCallback());
                requests.add(new GuojiAppRecommendRequest());
                requests.add(new SimulatorConfigRequest());
                requests.add(new ClearConfig.ClearConfigModule());
                requests.add(new ClearConfig.ClearRecommendModule());
                requests.add(new ShareManager.ShareConfigCallback());
                HttpClient.getInstance().requestModules(requests);
                // The stamp is taken when the batch is dispatched, not when responses arrive, so
                // the 5-second gap also covers requests still in flight.
                ServiceConfigHelper.lastRequestTime = System.currentTimeMillis();
                LogUtils.info(LOG_TAG, "****request service config****");
            }
        });
    }

    /**
     * Sends the single email module on its own, outside the throttled config batch.
     */
    public static void requestPasswdEmail(String email,String passwd,TaskListener listener){
        ArrayList<ApiModule> requests = new ArrayList<>(1);
        requests.add(new PasswdEmailRequest(email,passwd, listener));
        HttpClient.getInstance().requestModules(requests);
    }

    /**
     * Base for per-scene ad configs. The "data" object is stored under the scene key only on
     * success with errno 0; otherwise the stored config is left unchanged. Always returns true.
     */
    public static abstract class AdConfigRequestBase implements ApiModule {

        protected abstract String getAdConfigPosition();

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject json) {
            if (isSuccess && json != null) {
                // optInt returns 0 for a missing errno, so a response without one counts as
                // success.
                int errno = json.optInt("errno");
                if (errno == 0) {
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null) {
                        AdConfigStore.saveConfig(getAdConfigPosition(), dataObj.toString());
                    }
                }
            }

            return true;
        }
    }

    public static class BannerRequest extends AdConfigRequestBase {
        public final static String BANNER_NAME = "getGuojiAdBanner";

        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.BANNER_MAIN;
        }

        @Override
        public String getModuleName() {
            return BANNER_NAME;
        }
    }

    public static class ChapingRequest extends AdConfigRequestBase {
        public final static String CHAPING_NAME = "getGuojiAdChaping";

        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.INSERT_MAIN;
        }

        @Override
        public String getModuleName() {
            return CHAPING_NAME;
        }
    }

    public static class HfzjmChapingRequest extends AdConfigRequestBase {
        public final static String HFZJM_CHAPING_NAME = "getGuojiAdHfzjmChaping";

        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.INSERT_RESUME;
        }

        @Override
        public String getModuleName() {
            return HFZJM_CHAPING_NAME;
        }
    }

    public static class KaipingRequest extends AdConfigRequestBase {
        public final static String KAIPING_NAME = "getGuojiAdKaiping";

        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.INSERT_VAPP;
        }

        @Override
        public String getModuleName() {
            return KAIPING_NAME;
        }
    }

    public static class HoutaiChapingRequest extends AdConfigRequestBase {
        public final static String HOUTAI_CHAPING_NAME = "getGuojiAdHoutaiChaping";

        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.INSERT_BG_SCREEN_ON;
        }

        @Override
        public String getModuleName() {
            return HOUTAI_CHAPING_NAME;
        }
    }

    public static class ShortcutChapingRequest extends AdConfigRequestBase {
        public final static String SHORTCUT_CHAPING_NAME = "getGuojiAdShortcutChaping";

        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.INSERT_SHORTCUT;
        }

        @Override
        public String getModuleName() {
            return SHORTCUT_CHAPING_NAME;
        }
    }

    public static class MainOpenScreenRequest extends AdConfigRequestBase {
        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.SPLASH_LAUNCH;
        }

        @Override
        public String getModuleName() {
            return "getGuojiAdMainOpenScreen";
        }
    }

    public static class DoubleOpenAppAdRequest extends AdConfigRequestBase {
        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.SPLASH_VAPP;
        }

        @Override
        public String getModuleName() {
            return "getGuojiDoubleOpenAppAdConfig";
        }
    }

    public static class ShortcutOpenScreenRequest extends AdConfigRequestBase {
        @Override
        protected String getAdConfigPosition() {
            return AdConstants.AdScene.SPLASH_SHORTCUT;
        }

        @Override
        public String getModuleName() {
            return "getGuojiAdShortcutOpenScreen";
        }
    }

    /**
     * Global settings. Missing keys read as 0 or false, except ad_avoid_switch, which defaults to
     * true.
     */
    public static class AdGlobalConfigRequest implements ApiModule {
        public final static String GUOJI_AD_GLOBAL_NAME = "getGuojiAdGlobalConfig";

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject json) {
            if (isSuccess && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null) {
                        AppSettings.setNewUserAdAvoidTime(dataObj.optInt("new_user_guanggao_pingbi"));
                        AppSettings.setFiveStarIntervalDay(dataObj.optInt("vote_days"));
                        AppSettings.setHttpReqCacheTime(dataObj.optInt("data_cache_time"));
                        AppSettings.setInsertAdInterval(dataObj.optInt("insert_ad_intervals"));
                        AppSettings.setBackInsertMaxVersion(dataObj.optInt("backinsert_version"));
                        AppSettings.setShortcutInsertMaxVersion(dataObj.optInt("shortcutinsert_version"));
                        AppSettings.setInsertSplashAdAvoid(dataObj.optBoolean("ad_avoid_switch", true));
                        AppSettings.setBackInsertMaxVersion(dataObj.optInt("backinsert_version"));
                        AppSettings.setShortcutInsertMaxVersion(dataObj.optInt("shortcutinsert_version"));
                        AppSettings.setPayEnable(dataObj.optBoolean("multspace_pay_enable"));
                        AppSettings.setLogIsUpload(dataObj.optBoolean("report_key_behavior_logs"));
                        DeviceSimulator.saveSimSwitch(dataObj.optBoolean("simulate_devices_switch"));
                    }
                    // This is written whenever errno is 0, even without a data object, and it
                    // restarts the cache window checked in requestServiceConfig.
                    AppSettings.setLastHttpReqTime(System.currentTimeMillis());
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return GUOJI_AD_GLOBAL_NAME;
        }
    }

    /**
     * Parsing runs on a background thread. The product list and the popup settings are saved
     * independently: products depend on the Gson response reporting success, while popup settings
     * need errno 0 and a non-empty data object.
     */
    public static class SubscriptionLifeRequest implements ApiModule {

        @Override
        public JSONObject getPostData() throws JSONException {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean isSuccess, final JSONObject json) {
            if (isSuccess && json != null) {
                ThreadHelper.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        VipProductResponse response = GsonUtils.fromJson(json.toString(), VipProductResponse.class);
                        if (response != null && response.isSuccess()) {
                            VipProductIds.refreshProducts(response);
                            VipProductCache.saveBoughtProductIds(GsonUtils.toJson(response.getData()));
                        }
                        int errno = json.optInt("errno");
                        if (errno == 0) {
                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null && dataObj.length() > 0) {
                                VipPopupPrefs.setInitiativeVipPopEnabled(dataObj.optBoolean("active_vip_pop_switch"));
                                VipPopupPrefs.setInitiativeVipPopInterval(dataObj.optInt("active_vip_pop_interval"));
                                VipPopupPrefs.setVipPopInterval(dataObj.optInt("vip_pop_interval"));
                                VipPopupPrefs.setRemoveAdsToShowPop(dataObj.optInt("remove_ads_to_show_pop"));
                            }
                        }
                    }
                });
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return "getSubscriptionLife";
        }
    }

    /**
     * The recommended package list is replaced only by a non-empty data array. A non-string entry
     * throws a ClassCastException, which the catch below handles, so that response changes
     * nothing.
     */
    public static class GuojiAppRecommendRequest implements ApiModule {
        public final static String GUOJI_APP_RECOMMEND_NAME = "getGuojiAppRecommend";

        @Override
        public JSONObject getPostData() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean isSuccess, JSONObject json) {
            if (isSuccess && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONArray pkgArray = json.optJSONArray("data");
                        if (pkgArray != null && pkgArray.length() > 0) {
                            List<String> pkgList = new ArrayList<>(pkgArray.length());
                            for (int i = 0; i < pkgArray.length(); ++i) {
                                pkgList.add((String) pkgArray.get(i));
                            }
                            RecommendAppManager.getInstance().setRecommendPkgs(pkgList);
                        }
                    } catch (Throwable e) {
                        LogUtils.error(ServiceConfigHelper.LOG_TAG, e);
                    }
                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return GUOJI_APP_RECOMMEND_NAME;
        }
    }

    public static class SimulatorConfigRequest implements ApiModule {
        public final static String SIMULATOR_CONFIG_NAME = "getSimulatorConfig";

        /**
         * Sends the saved simulator config id as int_id.
         */
        @Override
        public JSONObject getPostData() {
            JSONObject jsonObject = new JSONObject();
            try {
                int configId = DeviceSimulator.getSavedConfigId();
                LogUtils.info("SimulateHuaWei", "请求模拟设备ID=" + configId);
                jsonObject.put("int_id", configId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean isSuccess, final JSONObject json) {
            if (isSuccess && json != null) {
                int errno = json.optInt("errno");
                if (errno == 0) {
                    ThreadHelper.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            // The data string is decoded, decompressed and then parsed as JSON. A
                            // null decode or text that does not parse returns early and leaves the
                            // saved config untouched.
                            String data = json.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                byte[] source = CodecUtils.decode(data);
                                if (source == null) {
                                    return;
                                }
                                byte[] sourceBytes = CodecUtils.decompress(source);
                                // This uses the platform default charset, which is UTF-8 on
                                // Android.
                                String configStr = new String(sourceBytes);
                                JSONObject configObject = null;
                                try {
                                    configObject = new JSONObject(configStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (configObject == null) {
                                    return;
                                }
                                LogUtils.info("SimulateHuaWei", "Service config=" + configObject.toString());
                                // Stores the re-serialised object rather than the raw decompressed
                                // text.
                                DeviceSimulator.saveSavedConfig(configObject.toString());
                            }
                        }
                    });

                }
            }
            return true;
        }

        @Override
        public String getModuleName() {
            return SIMULATOR_CONFIG_NAME;
        }
    }

    /**
     * The listener gets onBegin only on success with errno 0, and onEnd in every other case. Both
     * calls run on the main thread, and a null listener is ignored.
     */
    public static class PasswdEmailRequest implements ApiModule {
        public final static String PASSWD_EMAIL_NAME = "sendPasswdEmail";

        String email;
        String passwd;
        TaskListener listener;

        PasswdEmailRequest(String email,String passwd, TaskListener listener) {
            this.email = email;
            this.passwd = passwd;
            this.listener = listener;
        }

        @Override
        public JSONObject getPostData() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email", email);
                jsonObject.put("passwd", passwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(final boolean isSuccess,final JSONObject json) {
            ThreadHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess && json != null) {
                        int errno = json.optInt("errno");
                        if (errno == 0 && listener != null) {
                            listener.onBegin();
                        }else {
                            if(listener != null){
                                listener.onEnd();
                            }
                        }
                    }else {
                        if(listener != null){
                            listener.onEnd();
                        }
                    }
                }
            });
            return true;
        }

        @Override
        public String getModuleName() {
            return PASSWD_EMAIL_NAME;
        }
    }
}
