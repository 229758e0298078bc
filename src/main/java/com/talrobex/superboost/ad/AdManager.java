/*
 * Singleton that picks, shows or preloads interstitial ads per scene and turns app lifecycle
 * broadcasts into ad prompts. A scene's rule list from AdConfigStore becomes an ordered chain of
 * (source, adId) pairs. Each source is matched to an AdProvider registered in init, and the chain
 * is walked until one provider shows or loads an ad. showInsertAd first asks AdGate, then checks
 * the splash switches set through setSceneSwitch. VappStateReceiver reads the launch info from
 * setLaunchInfo and shares an insertReady cooldown with its delayed tasks.
 */
package com.talrobex.superboost.ad;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.hms.ads.HwAds;
import com.elrozo.virtual.server.bit64.V32BitPluginHelper;
import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.ad.AdConstants.AdPosIds;
import com.talrobex.superboost.ad.AdConstants.AdScene;
import com.talrobex.superboost.ad.provider.AdProvider;
import com.talrobex.superboost.ad.provider.DefaultAdProvider;
import com.talrobex.superboost.applock.AppLockManager;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.ui.activity.FiveStarActivity;
import com.talrobex.superboost.util.DeviceChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * 职责：
 * 1）每个场景都有一份广告配置maps，存放的是广告位。
 * 2）每个广告位都有一个 对应的广告 handler。
 * </pre>
 */
public class AdManager {

    public static final String LOG_TAG = "AdManager";

    public static final int LAUNCH_FROM_HOME     = 1;
    public static final int LAUNCH_FROM_OTHER    = 2;

    public static final int     LAUNCH_FROM_VAPP                = 1;
    public static final int     LAUNCH_SOURCE_LIMIT             = 99;

    /**
     * Set by setLaunchInfo. The receiver compares it only with LAUNCH_FROM_VAPP, so any other
     * value, including the initial 0, takes the shortcut branches.
     */
    private int                 launchFrom                      = 0;
    /**
     * Package whose resume should trigger an insert. It is cleared after every resume callback,
     * whether or not the package matched, so a later resume shows nothing until setLaunchInfo runs
     * again.
     */
    private String              launchingPackage;
    /**
     * Cooldown for the finish-broadcast path. It is cleared before a prompt and set again 5000 ms
     * later, so finishes inside that window show nothing.
     */
    private boolean             insertReady                     = true;

    private static volatile AdManager instance;
    /**
     * Tracks only HwAds setup; init does not touch it.
     */
    private boolean initialized;


    /**
     * Gates the resume-insert branch of the finish handler. It starts false, so that branch shows
     * nothing until the flag is set to true.
     */
    public static boolean isAdEnabled = false;
    //广告来源对应的处理器
    private Map<String, AdProvider> adHandlers = new HashMap<>();
    private Map<String, com.talrobex.superboost.ad.provider2.AdProvider> adCaches = new ConcurrentHashMap<>();
    /**
     * Splash-scene flags written by setSceneSwitch and read by isSceneAllowed.
     */
    private Map<String, Boolean> sceneSwitches = new HashMap<>();


    public class VappStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info(LOG_TAG, "onReceive intent " + intent + " process: " + Process
                    .myPid() + " mLaunchVappFrom " + launchFrom);
            // On resume, once the app-lock call reports back, an insert is shown only if the
            // resumed package is the one recorded by setLaunchInfo.
            if (intent.getAction().equals("com.talrobex.superboost.app.RESUME_ACTIVITY")) {
                final String pkg = intent.getStringExtra("resume_activity_pkg_name");
                AppLockManager.safeLock(null, pkg, new AppLockManager.LockCallback() {

                    @Override
                    public void onResult(boolean result) {
                        if (pkg != null && pkg.equals(launchingPackage)) {
                            if (launchFrom == LAUNCH_FROM_VAPP) {
                                showVappInsertAd(SuperBoostApplication.getAppContext());
                            } else {
                                showShortcutInsertAd(SuperBoostApplication.getAppContext());
                            }
                        }
                        launchingPackage = null;
                    }
                });

            }

            if (intent.getAction().equals("com.talrobex.superboost.app.FINISH_ACTIVITY")) {
                final Boolean is32BitPlugin = intent.getBooleanExtra("key_is32BitPlugin", false);
                // Vapp launches show a rating prompt or the resume insert 300 ms after the finish.
                // Other launches wait 500 ms and act only when the top task is a launcher.
                if (launchFrom == LAUNCH_FROM_VAPP) {
                    ThreadHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdEnabled && insertReady) {
                                insertReady = false;
                                if (FiveStarActivity.shouldShowRating()) {
                                    FiveStarActivity.launch();
                                } else {
                                    AdManager.getInstance().showInsertAd(AppContextHolder.getContext(), AdConstants.AdScene.INSERT_RESUME);
                                }
                                // Readiness comes back after 5000 ms whether or not an ad was
                                // actually shown.
                                ThreadHelper.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        insertReady = true;
                                    }
                                }, 5000);
                            }
                        }
                    }, 300);
                }else{
                    ThreadHelper.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            List<ActivityManager.RunningTaskInfo> activitys = null;
                            // For 32-bit plugins the task list comes from V32BitPluginHelper
                            // instead of ActivityManager.
                            if(is32BitPlugin){
                                activitys = V32BitPluginHelper.b(1);
                            }else{
                                ActivityManager mActivityManager = (ActivityManager) SuperBoostApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                                if (mActivityManager == null) {
                                    return;
                                }
                                activitys = mActivityManager.getRunningTasks(1);
                            }
                            // The prompt fires only if the top activity's lowercased class name
                            // contains "launcher". For example, a class ending in "Launcher"
                            // passes.
                            if (activitys != null && activitys.size() > 0 && activitys.get(0).topActivity.getClassName().toLowerCase().contains("launcher") && insertReady) {
                                insertReady = false;
                                if (FiveStarActivity.shouldShowRating()) {
                                    FiveStarActivity.launch();
                                } else {
                                    AdManager.this.showShortcutInsertAd(SuperBoostApplication.getAppContext());
                                }
                                ThreadHelper.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        insertReady = true;
                                    }
                                }, 5000);
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    private void registerVappStateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talrobex.superboost.app.RESUME_ACTIVITY");
        filter.addAction("com.talrobex.superboost.app.FINISH_ACTIVITY");
        context.registerReceiver(new VappStateReceiver(), filter);
    }

    public void showShortcutInsertAd(Context context) {
        showInsertAd(context, AdScene.INSERT_SHORTCUT);
    }

    public boolean showVappInsertAd(Context context) {
        return getInstance().showInsertAd(context, AdScene.INSERT_VAPP);
    }

    public interface AdLoadCallback {
        /**
         * 广告回调
         */

        void onSuccess();
        void onFailure();
    }
    public interface AdShowCallback {
        /**
         * 广告回调
         */
        void onFailure();
        void onSuccess();
    }

    public interface AdLoadListener {
        /**
         * 广告回调
         */

        void onAdLoaded(com.talrobex.superboost.ad.provider2.AdProvider loadedAd);

        void onAdFailed();

        void onAdClosed();
    }

    /**
     * Double-checked locking on the volatile field, so only one instance is built even when the
     * first calls arrive at the same time.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
    }

    private void registerBgScreenReceivers() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The power and boot actions are added only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
            filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        }
        // Registered on the application object rather than an activity, so it stays registered
        // beyond any single screen.
        SuperBoostApplication.getInstance().registerReceiver(new BgInsertAdReceiver(), filter);
    }

    /**
     * Runs HwAds.init only once per manager and falls back to the application context when none is
     * given.
     */
    public void initHwAds(Context context) {
        if (!initialized) {
            HwAds.init(context == null ? SuperBoostApplication.getAppContext() : context);
            initialized = true;
        }
    }

    /**
     * Only the main process registers the receivers and the provider. In any other process the
     * handler map stays empty, so every chain walk there finds no handler.
     */
    public void init(Context context) {
        if (DeviceChecker.isMainProcess()) {
            registerBgScreenReceivers();
            registerVappStateReceiver(context);
            // This is the only provider registered here, keyed by INSERT_POS_ID; chain entries
            // with any other source are skipped.
            adHandlers.put(AdPosIds.INSERT_POS_ID, new DefaultAdProvider());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs the AdGate checks first, then the splash exclusion, then the chain walk. Returns true
     * only when a provider was asked to show an ad.
     */
    public boolean showInsertAd(Context context, String scene) {
        if (!AdGate.canShowInsert(scene)) {
            return false;
        }
        // 展示过开屏广告时，不显示插屏
        boolean isCover = isSceneAllowed(scene);
        if (!isCover){
            LogUtils.info(LOG_TAG, "展示了开屏广告，不显示插屏:" + scene);
            return false;
        }
        List<Pair<String, String>> adChain = getAdChain(scene);
        boolean showResult = showInsertRecursive(context, adChain, scene, 0);
        return showResult;
    }

    /**
     * 执行展示插屏广告
     */
    public boolean showInsertRecursive(Context context, List<Pair<String, String>> adChain, final String scene, int index) {
        // Walks the chain from index onward, skipping entries that have no registered handler or
        // no ready ad by recursing with index + 1. Example: in [(X,a),(1013,b)], with no handler
        // for X and b ready, b is shown and the method returns true. Reaching the end of the chain
        // returns false.
        if (adChain == null || index >= adChain.size()) {
            return false;
        }
        Pair pair = adChain.get(index);
        if (pair == null) {
            LogUtils.error(LOG_TAG, "recuShowInsert get pair is null");
            return false;
        }
        AdProvider adHandler = adHandlers.get(pair.first);
        if (adHandler == null) {
            return showInsertRecursive(context, adChain, scene, index + 1);
        }
        String adKey = (String) pair.second;
        if (!adHandler.isAdReady(scene, adKey)) {
            return showInsertRecursive(context, adChain, scene, index + 1);
        }
        // Does not wait for the outcome; true only means a ready ad was handed to the provider.
        adHandler.showAd(context, scene, adKey);
        return true;
    }

    public AdProvider getAdHandler(String adpositionId) {

        return adHandlers.get(adpositionId);
    }

    /**
     * Preloads the main and vapp insert scenes; each is skipped while AdGate rejects it.
     */
    public void loadInsertAds(Context context) {
        loadInsertAd(context, AdScene.INSERT_MAIN);
        loadInsertAd(context, AdScene.INSERT_VAPP);
    }

    public void loadInsertAd(Context context, String scene) {
        // Loading uses the same checks as showing, so no ad is fetched for a scene that could not
        // show it now.
        if (!AdGate.canShowInsert(scene)) {
            // 默认插屏广告不展示，那么也不需要加载
            return;
        }
        List<Pair<String, String>> adChain = getAdChain(scene);
        loadInsertRecursive(context, adChain, scene, 0, null);
    }

    /**
     * Keeps splash and insert ads apart. While AppSettings.isInsertSplashAdAvoid is on, an insert
     * scene is refused when its paired splash switch is TRUE. For example,
     * setSceneSwitch(SPLASH_VAPP, true) makes INSERT_VAPP return false, while unpaired scenes such
     * as INSERT_RESUME pass.
     */
    private boolean isSceneAllowed(String scene) {
        boolean isScreenSwitchOn = AppSettings.isInsertSplashAdAvoid();
        if (!isScreenSwitchOn) {
            // 开关关闭时不参与互斥
            return true;
        }
        boolean sceneSwitchSwitchOn = true;

        if (TextUtils.equals(scene, AdScene.INSERT_MAIN)) {
            Boolean isSplashToday = sceneSwitches.get(AdScene.SPLASH_LAUNCH);
            // A switch that was never set reads as null and counts as off.
            if (isSplashToday != null && isSplashToday) {
                return false;
            }
        } else if (TextUtils.equals(scene, AdScene.INSERT_VAPP)) {
            Boolean isSplashToday = sceneSwitches.get(AdScene.SPLASH_VAPP);
            if (isSplashToday != null && isSplashToday) {
                return false;
            }
        } else if (TextUtils.equals(scene, AdScene.INSERT_SHORTCUT)) {
            Boolean isSplashToday = sceneSwitches.get(AdScene.SPLASH_SHORTCUT);
            if (isSplashToday != null && isSplashToday) {
                return false;
            }
        }

        return sceneSwitchSwitchOn;
    }

    /**
     * 执行加载插屏广告
     */
    public void loadInsertRecursive(Context context, List<Pair<String, String>> adChain, final String scene, int index, AdLoadCallback callback) {
        // Asynchronous counterpart of showInsertRecursive. Each provider's failure callback moves
        // on to the next index, the first success reports success, and running past the end of the
        // chain reports failure.
        if (adChain == null || index >= adChain.size()) {
            notifyFailure(callback);
            return;
        }
        Pair pair = adChain.get(index);
        if (pair == null) {
            LogUtils.error(LOG_TAG, "recuLoadInsert get pair is null");
            return;
        }
        AdProvider adHandler = adHandlers.get(pair.first);
        if (adHandler == null) {
            loadInsertRecursive(context, adChain, scene, index + 1, callback);
            return;
        }
        adHandler.loadAd(context, scene, (String) pair.second, new AdLoadCallback() {
            @Override
            public void onSuccess() {
                notifySuccess(callback);
            }

            @Override
            public void onFailure() {
                // The walk continues from inside the provider's callback, so one load can span
                // several asynchronous attempts.
                loadInsertRecursive(context, adChain, scene, index + 1, callback);
            }
        });
    }

    /**
     * Builds the pairs in the config's priority order. A missing config or list gives an empty
     * chain, which both walks treat as the end.
     */
    public List<Pair<String, String>> getAdChain(String scene) {
        List<Pair<String, String>> adChain = new ArrayList<>();

        AdConfig config = AdConfigStore.getConfig(scene);
        if (config != null && config.priorityList != null) {
            for (int i = 0; i < config.priorityList.size(); i++) {
                adChain.add(Pair.create(config.priorityList.get(i).source, config.priorityList.get(i).adId));
            }
        }

        return adChain;
    }

    public static void notifySuccess(AdLoadCallback callback) {
        if (callback != null){
            callback.onSuccess();
        }
    }


    public static void notifyFailure(AdLoadCallback callback) {
        if (callback != null){
            callback.onFailure();
        }
    }

    /**
     * Must run before the launched app resumes, because the resume callback compares against this
     * package and the finish handler reads launchFrom.
     */
    public void setLaunchInfo(String pkg, int launchFrom) {
        this.launchingPackage = pkg;
        this.launchFrom = launchFrom;
    }

    public String getLaunchingPackage() {
        return launchingPackage;
    }

    /**
     * A TRUE value for a splash scene blocks its paired insert scene in isSceneAllowed while the
     * splash-avoid setting is on.
     */
    public void setSceneSwitch(String scene, Boolean switchvalue) {
        sceneSwitches.put(scene, switchvalue);
    }
}
