/*
 * Keeps the app's settings in SharedPrefs through static getters and setters, most of them bound
 * to one string key declared at the top of the class. Each getter supplies a fallback, either
 * fixed or given by the caller, which is returned while the key has never been written. A few
 * methods do more than store a value: onAppEntered updates two counters and a flag,
 * setMainAdShowTag and setFiveStarIntervalDay filter their input, install records go through Gson
 * as JSON, and per-package keys are built by appending a package name to a prefix. The field flag
 * is held only in memory and is never written to SharedPrefs.
 */
package com.talrobex.superboost.apps;

import com.google.gson.reflect.TypeToken;
import com.talrobex.superboost.util.GsonUtils;
import com.talrobex.superboost.util.pref.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

public class AppSettings {

    /**
     * Starts false in every new process, and nothing in this class persists it; setFlag and isFlag
     * are its only accessors here.
     */
    private static boolean flag;
    /**
     * Holds the version string written by setAppCurrentVersion, which isVersion503 compares
     * against.
     */
    private static final String appCurrentVersion = "key_app_current_version";

    private static final String updateData = "key_update_data";

    public static final String lockConfig = "lock_config";
    public static final String lockInnerConfig = "lock_inner_config";

    // 关闭广告相关
    private static final String insertSplashAdAvoid = "key_insert_splash_ad_avoid";
    // 后台插屏最大版本号
    private static final String backInsertMaxVersion = "key_back_insert_max_version";
    /**
     * Paired with backInsertMaxVersion; both getters return 0 until the matching setter stores a
     * value, and neither setter checks its argument.
     */
    private static final String shortcutInsertMaxVersion = "key_shortcut_insert_max_version";


    // 找回密码的邮箱和验证码
    private static final String retrieveEmail = "key_retrieve_email";
    private static final String retrieveEmailCode = "key_retrieve_email_code";


    // 是否支持支付
    private static final String payEnable = "key_is_pay_enable";

    // 锁定时间类型
    private static final String lockTimeType = "key_lock_time_type";

    /**
     * No method in this class reads or writes these three public keys.
     */
    public static final String currentPwdType = "key_current_pwd_type";
    public static final String patternPwd = "key_pattern_pwd";
    public static final String numberPwd = "key_number_pwd";

    // 是否开启指纹解锁
    public static final String openFingerprint = "key_is_open_fingerprint";

    // 是否支持震动
    public static final String vibration = "key_vibration";

    // 是否提示用户新安装的应用
    public static final String remindNewApp = "key_remind_new_app";

    //锁屏开关
    public static final String openStatus = "key_open_status";

    // 保存用户本地删除的推荐应用
    private static final String localDelRecommendApps = "local_del_recommend_apps";

    // 当前锁定类型是否开启
    public static final String currentLockTypeEnable = "key_current_lock_type_enable";

    // 最后弹更新时间
    private static final String lastPopUpdateTime = "key_last_pop_update_time";

    // 之前用户安装应用记录
    public static final String localUserInstallRecords = "local_user_install_records";

    // 上次显示五星好评时间
    private static final String lastShowFiveStarTime = "key_last_show_five_star_time";

    // 替换的应用图标别名
    private static final String replaceAppIconAlias = "key_replace_app_icon_alias";


    /**
     * onAppEntered caps this value at 10, so it tells apart the first ten entries but not any
     * later ones.
     */
    private static final String enterAppCount = "key_enter_app_count";

    // 进app次数，分享使用
    private static final String enterAppCountShare = "key_enter_app_count_share";

    private static final String subscribeAccountHold = "key_is_subscribe_account_hold";


    private static final String firstOpenShowGuide = "key_first_open_show_guide";

    private static final String hasLaunchCloneAppFlag = "key_has_launch_clone_app_flag";
    // 是否首次展示加号标志
    private static final String firstOpenShowAddFlag = "key_first_open_show_add_flag";

    public static final String buyProductIds = "key_buy_product_ids";


    // 主界面插屏广告开关
    private static final String mainInsertAdEnable = "key_main_insertad_enable";

    // 主界面banner广告开关
    private static final String mainBannerEnable = "key_main_banner_enable";

    // 用户vip的状态值
    public static final String userVipState = "key_user_vip_state";

    // 恢复时插屏广告是否开启
    private static final String resumeInsertAdEnable = "key_resume_insertad_enable";

    // 用户vip的状态值
    public static final String userVipRemoveAdsState = "key_user_vip_remove_ads_state";

    // 启动插屏广告是否开启
    private static final String vappSplashInsertAdEnable = "key_vapp_splash_insertad_enable";

    // 用户vip的状态值
    public static final String userVipMultipleState = "key_user_vip_multiple_state";

    // 后台亮屏插屏广告是否开启
    private static final String bgScreenOnInsertAdEnable = "key_bg_screen_on_insertad_enable";

    // 锁定特权的状态值
    public static final String userVipLockState = "key_user_vip_lock_state";

    private static final String shortcutInsertAdEnable = "key_shortcut_insertad_enable";
    // 闪屏初始化标识
    private static final String splashInitFlag = "key_splash_init_flag";

    // 主界面广告展示标签
    private static final String mainAdShowTag = "key_main_ad_show_tag";


    // Google框架配置
    private static final String googleFrameConfig = "key_google_frame_config";

    // 新用户广告回避时间
    private static final String newUserAdAvoidTime = "key_new_user_ad_avoid_time";
    // 隐私协议弹窗点击同意
    private static final String agreementDialogShow = "key_agreement_dialog_show";
    // 后台插屏新用户回避时间
    private static final String bgInsertAvoidNewUserTime = "key_bg_insert_avoid_newuser_time";

    // 是否上传日志标识
    private static final String logIsUpload = "key_log_is_upload";
    //插屏广告间隔
    private static final String insertAdInterval = "key_insert_ad_interval";
    //插屏广告时间
    private static final String insertAdTime = "key_insert_ad_time";


    // 是否体验过双开
    private static final String experiencedDual = "key_experienced_dual";
    // 五星好评几天提醒一次
    private static final String fiveStarIntervalDay = "key_five_star_interval_day";
    // 五星好评是否提交
    private static final String fiveStarSubmit = "key_five_start_sumbit";
    // 是否是会员不显示广告
    private static final String vipNotAd = "key_is_vip_not_ad";

    // http请求的缓存时间
    private static final String httpReqCacheTime = "key_http_req_cache_time";
    // 上次http请求时间
    private static final String lastHttpReqTime = "key_last_http_req_time";
    // 上次推荐广告请求时间
    private static final String lastRcmdAdReqTime = "key_last_rcmd_ad_req_time";
    // 推荐应用自定义图标路径
    private static final String rcmdCustomImgPathPrefix = "key_rcmd_custom_img_path_prefix";
    // 推荐应用自定义json
    private static final String rcmdCustomJsonDataPrefix = "key_rcmd_custom_json_data_prefix";

    private static final String sourcePrioritySuffix = "_source_priority_suffix";

    // 反馈联系方式
    private static final String feedbackContact = "key_feedback_contact";

    // 分享后自己开启app的个数
    private static final String shareOpenAppNum = "key_share_open_app_num";

    // 分享后自己开启app的时间周期
    private static final String shareOpenIntervalTime = "key_share_open_interval_time";

    // 最后一次分享开启应用的时间
    private static final String shareOpenLastTime = "key_share_open_last_time";

    // 分享弹窗是否弹出过.
    private static final String shareDialogShow = "key_share_dialog_show";

    /**
     * Returns 0 until setLastShowFiveStarTime stores System.currentTimeMillis, so an elapsed time
     * measured from this value spans the whole epoch before the first show.
     */
    public static long getLastShowFiveStarTime() {
        return SharedPrefs.getLong(lastShowFiveStarTime, 0L);
    }

    /**
     * Falls back to 1 until setLockTimeType stores a value; the setter accepts any int.
     */
    public static int getLockTimeType() {
        return SharedPrefs.getInt(lockTimeType, 1);
    }

    /**
     * Falls back to 0. A value above 10 can only get here through setMainAdShowTag with bool set
     * to true.
     */
    public static int getMainAdShowTag() {
        return SharedPrefs.getInt(mainAdShowTag, 0);
    }

    public static String getRetrieveEmail() {
        return SharedPrefs.getString(retrieveEmail, "");
    }

    public static String getRetrieveEmailCode() {
        return SharedPrefs.getString(retrieveEmailCode, "");
    }

    /**
     * onAppEntered adds one to this count on every entry, with no upper bound, unlike
     * getEnterAppCount.
     */
    public static int getEnterAppCountShare() {
        return SharedPrefs.getInt(enterAppCountShare, 0);
    }

    /**
     * Falls back to 3 until setShareOpenIntervalTime stores a value.
     */
    public static int getShareOpenIntervalTime() {
        return SharedPrefs.getInt(shareOpenIntervalTime, 3);
    }

    /**
     * Falls back to 20 until setShareOpenAppNum stores a value.
     */
    public static int getShareOpenAppNum() {
        return SharedPrefs.getInt(shareOpenAppNum, 20);
    }

    public static int getShortcutInsertMaxVersion() {
        return SharedPrefs.getInt(shortcutInsertMaxVersion, 0);
    }

    /**
     * Once setSplashInitFlag runs, this stays true: no method here writes false to the key.
     */
    public static boolean isSplashInitFlag() {
        return SharedPrefs.getBoolean(splashInitFlag, false);
    }

    public static boolean isFlag() {
        return flag;
    }

    /**
     * Parses the JSON that setLocalUserInstallRecords wrote with GsonUtils.toJson. The anonymous
     * TypeToken subclass keeps the nested generic map types, which a plain Class argument would
     * lose. Before any record is saved, GsonUtils.fromJsonType receives the empty-string fallback.
     */
    public static Map<String, Map<Integer, Integer>> getLocalUserInstallRecords() {
        String json = SharedPrefs.getString(localUserInstallRecords, "");
        return GsonUtils.fromJsonType(json, new TypeToken<Map<String, Map<Integer, Integer>>>() {
        });
    }

    public static boolean isUserVipState() {
        return SharedPrefs.getBoolean(userVipState, false);
    }

    public static boolean isUserVipLockState() {
        return SharedPrefs.getBoolean(userVipLockState, false);
    }

    public static boolean isUserVipMultipleState() {
        return SharedPrefs.getBoolean(userVipMultipleState, false);
    }

    public static boolean isUserVipRemoveAdsState() {
        return SharedPrefs.getBoolean(userVipRemoveAdsState, false);
    }

    /**
     * Until setAppCurrentVersion first runs, the fallback "1.3.9" is compared and the result is
     * false; after that the stored "5.0.3" matches and the result is true.
     */
    public static boolean isVersion503() {
        return SharedPrefs.getString(appCurrentVersion, "1.3.9").equals("5.0.3");
    }

    /**
     * Falls back to true, so payment counts as enabled until setPayEnable(false) is stored.
     */
    public static boolean isPayEnable() {
        return SharedPrefs.getBoolean(payEnable, true);
    }

    /** Whether the multiple-accounts feature is paid: the server's pay switch (multspace_pay_enable). */
    public static boolean isMultipleFeatureEnabled() {
        // Uses the same key as isPayEnable, so one setPayEnable call changes both answers.
        return isPayEnable();
    }

    public static boolean isShareDialogShow() {
        return SharedPrefs.getBoolean(shareDialogShow, false);
    }

    /**
     * Only ever writes true. No method here clears the key, so isAgreementDialogShow stays true
     * while the stored prefs last.
     */
    public static void setAgreementDialogShown() {
        SharedPrefs.putBoolean(agreementDialogShow, true);
    }

    /**
     * Stores a fixed literal rather than reading the running version, which is the value
     * isVersion503 checks for.
     */
    public static void setAppCurrentVersion() {
        SharedPrefs.putString(appCurrentVersion, "5.0.3");
    }

    /**
     * Clamps the stored count to 10. For example, a stored 9 becomes 10 and is kept, while a
     * stored 10 becomes 11 and is clamped back to 10.
     */
    public static void onAppEntered() {
        int enterCount = getEnterAppCount() + 1;
        if (enterCount > 10) {
            enterCount = 10;
        }
        SharedPrefs.putInt(enterAppCount, enterCount);

        // 记录进app次数，分享使用
        incrementEnterAppCountShare();

        // Every entry sets the dual flag to true, overwriting any false stored earlier through
        // setExperiencedDual.
        setExperiencedDual(true);
    }

    /**
     * Like setFirstOpenShowGuide and setSplashInitFlag, this only writes true; getRecommendApps in
     * RecommendAppManager skips its cap of 8 once this flag is set.
     */
    public static void setFirstOpenShowAddFlag() {
        SharedPrefs.putBoolean(firstOpenShowAddFlag, true);
    }

    public static void setFirstOpenShowGuide() {
        SharedPrefs.putBoolean(firstOpenShowGuide, true);
    }

    /**
     * Stores epoch milliseconds; getLastPopUpdateTime returns 0 until this has run.
     */
    public static void setLastPopUpdateTime() {
        SharedPrefs.putLong(lastPopUpdateTime, System.currentTimeMillis());
    }

    public static void setLastShowFiveStarTime() {
        SharedPrefs.putLong(lastShowFiveStarTime, System.currentTimeMillis());
    }

    /**
     * Saves the whole map under one key with SharedPrefs.putHashMap, replacing any earlier map;
     * getLocalDelRecommendApps reads it back with SharedPrefs.getHashMap.
     */
    public static void setLocalDelRecommendApps(HashMap<String, String> map) {
        SharedPrefs.putHashMap(localDelRecommendApps, map);
    }

    public static void setShareOpenLastTime() {
        SharedPrefs.putLong(shareOpenLastTime, System.currentTimeMillis());
    }

    /**
     * The caller's value is returned only while the key has never been stored; once
     * setMainBannerEnable runs, the stored value wins. Every getter here that takes a boolean
     * argument works the same way.
     */
    public static boolean getMainBannerEnable(boolean value) {
        return SharedPrefs.getBoolean(mainBannerEnable, value);
    }

    /**
     * A read followed by a write. For example, a stored 41 becomes 42. There is no cap, so the int
     * wraps to a negative value only after Integer.MAX_VALUE increments.
     */
    public static void incrementEnterAppCountShare() {
        SharedPrefs.putInt(enterAppCountShare, getEnterAppCountShare() + 1);
    }

    // 主界面插屏广告开关
    public static boolean getMainInsertAdEnable(boolean value) {
        return SharedPrefs.getBoolean(mainInsertAdEnable, value);
    }

    public static void setSplashInitFlag() {
        SharedPrefs.putBoolean(splashInitFlag, true);
    }

    /**
     * The result is whatever SharedPrefs.getHashMap gives for the key; RecommendAppManager
     * replaces a null result with an empty map.
     */
    public static HashMap<String, String> getLocalDelRecommendApps() {
        return SharedPrefs.getHashMap(localDelRecommendApps);
    }

    /**
     * For example, 0 or -5 is saved as 1 and 3 is saved as 3; getFiveStarIntervalDay falls back to
     * 7 while nothing has been stored.
     */
    public static void setFiveStarIntervalDay(int fiveStarIntervalDay1) {
        // 非正数时置为1
        if(fiveStarIntervalDay1 <= 0){
            fiveStarIntervalDay1 = 1;
        }
        SharedPrefs.putInt(fiveStarIntervalDay, fiveStarIntervalDay1);
    }

    public static boolean isExperiencedDual() {
        return SharedPrefs.getBoolean(experiencedDual, false);
    }

    /**
     * Stores the value unchecked; getInsertAdInterval falls back to 0.
     */
    public static void setInsertAdInterval(int insertAdIntervalS1) {
        SharedPrefs.putInt(insertAdInterval, insertAdIntervalS1);
    }

    public static boolean isFirstOpenShowAddFlag() {
        return SharedPrefs.getBoolean(firstOpenShowAddFlag, false);
    }

    public static boolean isFirstOpenShowGuide() {
        return SharedPrefs.getBoolean(firstOpenShowGuide, false);
    }

    /**
     * Falls back to 7. Anything stored through setFiveStarIntervalDay is at least 1.
     */
    public static int getFiveStarIntervalDay() {
        return SharedPrefs.getInt(fiveStarIntervalDay, 7);
    }

    public static boolean isFiveStarSubmit() {
        return SharedPrefs.getBoolean(fiveStarSubmit, false);
    }

    public static void setShortcutInsertMaxVersion(int shortcutInsertMaxVersion1) {
        SharedPrefs.putInt(shortcutInsertMaxVersion, shortcutInsertMaxVersion1);
    }

    public static void setExperiencedDual(boolean experiencedDual1) {
        SharedPrefs.putBoolean(experiencedDual, experiencedDual1);
    }

    public static void setFiveStarSubmit(boolean fiveStarSubmit1) {
        SharedPrefs.putBoolean(fiveStarSubmit, fiveStarSubmit1);
    }

    public static void setInsertSplashAdAvoid(boolean enable) {
        SharedPrefs.putBoolean(insertSplashAdAvoid, enable);
    }

    public static void setVipNotAd(boolean enable) {
        SharedPrefs.putBoolean(vipNotAd, enable);
    }

    public static boolean isVipNotAd() {
        return SharedPrefs.getBoolean(vipNotAd, false);
    }

    public static void setSubscribeAccountHold(boolean b) {
        SharedPrefs.putBoolean(subscribeAccountHold, b);
    }

    public static boolean isSubscribeAccountHold() {
        return SharedPrefs.getBoolean(subscribeAccountHold, false);
    }

    public static void setMainBannerEnable(boolean value) {
        SharedPrefs.putBoolean(mainBannerEnable, value);
    }

    public static void setMainInsertAdEnable(boolean value) {
        SharedPrefs.putBoolean(mainInsertAdEnable, value);
    }

    public static String getUpdateData() {
        return SharedPrefs.getString(updateData, "");
    }

    public static void setResumeInsertAdEnable(boolean value) {
        SharedPrefs.putBoolean(resumeInsertAdEnable, value);
    }

    public static long getLastPopUpdateTime() {
        return SharedPrefs.getLong(lastPopUpdateTime, 0L);
    }

    public static void setShortcutInsertAdEnable(boolean value) {
        SharedPrefs.putBoolean(shortcutInsertAdEnable, value);
    }

    public static void setFlag(boolean inFlag) {
        flag = inFlag;
    }

    public static void setVappSplashInsertAdEnable(boolean value) {
        SharedPrefs.putBoolean(vappSplashInsertAdEnable, value);
    }

    public static boolean isAgreementDialogShow() {
        return SharedPrefs.getBoolean(agreementDialogShow, false);
    }

    /**
     * Reads the key that setNewUserAdAvoidTime writes, not the one setBgInsertAvoidNewUserTime
     * writes; getBgInsertAvoidNewUserTime2 reads that second key.
     */
    public static int getBgInsertAvoidNewUserTime(int defaultTime) {
        return SharedPrefs.getInt(newUserAdAvoidTime, defaultTime);
    }

    /**
     * The key is the prefix followed by the package name, so each package gets its own entry; an
     * empty pkg reads the bare prefix key. Returns an empty string when nothing is stored.
     */
    public static String getRcmdCustomJsonData(String pkg) {
        return SharedPrefs.getString(rcmdCustomJsonDataPrefix + pkg, "");
    }

    public static boolean getResumeInsertAdEnable(boolean value) {
        return SharedPrefs.getBoolean(resumeInsertAdEnable, value);
    }

    /**
     * Between 0 and 10 when it was written by onAppEntered.
     */
    public static int getEnterAppCount() {
        return SharedPrefs.getInt(enterAppCount, 0);
    }

    public static boolean getVappSplashInsertAdEnable(boolean value) {
        return SharedPrefs.getBoolean(vappSplashInsertAdEnable, value);
    }

    public static void setUpdateData(String updateDataStr) {
        SharedPrefs.putString(updateData, updateDataStr);
    }

    /**
     * Writes true under any key the caller passes. No method here stores false for such a key, and
     * getBooleanFlag reads it with a fallback of false.
     */
    public static void setBooleanFlag(String key) {
        SharedPrefs.putBoolean(key, true);
    }

    public static void setNewUserAdAvoidTime(int time) {
        SharedPrefs.putInt(newUserAdAvoidTime, time);
    }

    public static void setShareOpenIntervalTime(int time) {
        SharedPrefs.putInt(shareOpenIntervalTime, time);
    }

    public static void setBgScreenOnInsertAdEnable(boolean value) {
        SharedPrefs.putBoolean(bgScreenOnInsertAdEnable, value);
    }

    public static void setCurrentLockTypeEnable(boolean entity) {
        SharedPrefs.putBoolean(currentLockTypeEnable, entity);
    }

    /**
     * Falls back to 60 * 4 = 240 until setHttpReqCacheTime stores a value.
     */
    public static int getHttpReqCacheTime() {
        return SharedPrefs.getInt(httpReqCacheTime, 60 * 4);
    }

    /**
     * Falls back to true, unlike most flags here, so the avoidance is on until
     * setInsertSplashAdAvoid(false) is stored.
     */
    public static boolean isInsertSplashAdAvoid() {
        return SharedPrefs.getBoolean(insertSplashAdAvoid, true);
    }

    public static int getInsertAdInterval() {
        return SharedPrefs.getInt(insertAdInterval, 0);
    }

    /**
     * Returns 0 until setInsertAdTime stores a time.
     */
    public static long getInsertAdTime() {
        return SharedPrefs.getLong(insertAdTime, 0L);
    }

    public static void setHasLaunchCloneAppFlag(boolean has) {
        SharedPrefs.putBoolean(hasLaunchCloneAppFlag, has);
    }

    public static boolean hasLaunchCloneAppFlag() {
        return SharedPrefs.getBoolean(hasLaunchCloneAppFlag, false);
    }

    public static void setLogIsUpload(boolean isUpload) {
        SharedPrefs.putBoolean(logIsUpload, isUpload);
    }

    public static boolean isLogUpload() {
        return SharedPrefs.getBoolean(logIsUpload, false);
    }

    public static String getReplaceAppIconAlias() {
        return SharedPrefs.getString(replaceAppIconAlias, "");
    }

    public static void setPayEnable(boolean value) {
        SharedPrefs.putBoolean(payEnable, value);
    }

    /**
     * Returns 0 until setLastHttpReqTime stores a time; the caller chooses the time, which is not
     * taken from the clock here.
     */
    public static long getLastHttpReqTime() {
        return SharedPrefs.getLong(lastHttpReqTime, 0L);
    }

    public static void setShareDialogShow(boolean value) {
        SharedPrefs.putBoolean(shareDialogShow, value);
    }


    public static long getLastRcmdAdReqTime() {
        return SharedPrefs.getLong(lastRcmdAdReqTime, 0L);
    }

    public static long getShareOpenLastTime() {
        return SharedPrefs.getLong(shareOpenLastTime, 0L);
    }

    public static boolean getBgScreenOnInsertAdEnable(boolean b) {
        return SharedPrefs.getBoolean(bgScreenOnInsertAdEnable, b);
    }

    public static void setLastHttpReqTime(long time) {
        SharedPrefs.putLong(lastHttpReqTime, time);
    }

    public static void setLastRcmdAdReqTime(long time) {
        SharedPrefs.putLong(lastRcmdAdReqTime, time);
    }

    /**
     * Writes the key that getBgInsertAvoidNewUserTime2 reads.
     */
    public static void setBgInsertAvoidNewUserTime(int time) {
        SharedPrefs.putInt(bgInsertAvoidNewUserTime, time);

    }

    public static boolean getShortcutInsertAdEnable(boolean defaultValue) {
        return SharedPrefs.getBoolean(shortcutInsertAdEnable, defaultValue);
    }

    public static void setHttpReqCacheTime(int requestCacheTime) {
        SharedPrefs.putInt(httpReqCacheTime, requestCacheTime);
    }

    public static String getFeedbackContact() {
        return SharedPrefs.getString(feedbackContact, "");
    }

    public static void setLockTimeType(int type) {
        SharedPrefs.putInt(lockTimeType, type);
    }

    public static void setRetrieveEmail(String email) {
        SharedPrefs.putString(retrieveEmail, email);
    }

    public static void setRetrieveEmailCode(String code) {
        SharedPrefs.putString(retrieveEmailCode, code);
    }

    public static void setShareOpenAppNum(int num) {
        SharedPrefs.putInt(shareOpenAppNum, num);
    }

    public static String getGoogleFrameConfig() {
        return SharedPrefs.getString(googleFrameConfig, "");
    }

    /**
     * Reads the key written by setBgInsertAvoidNewUserTime, with the caller's value as the
     * fallback.
     */
    public static int getBgInsertAvoidNewUserTime2(int defaultTime) {
        return SharedPrefs.getInt(bgInsertAvoidNewUserTime, defaultTime);
    }

    /**
     * Uses the same per-package key scheme as getRcmdCustomJsonData, with its own prefix so the
     * two entries for one package do not collide.
     */
    public static String getRcmdCustomImgPath(String pkg) {
        return SharedPrefs.getString(rcmdCustomImgPathPrefix + pkg, "");
    }

    public static void setBackInsertMaxVersion(int version) {
        SharedPrefs.putInt(backInsertMaxVersion, version);
    }

    public static void setFeedbackContact(String s) {
        SharedPrefs.putString(feedbackContact, s);
    }

    public static void setGoogleFrameConfig(String config) {
        SharedPrefs.putString(googleFrameConfig, config);
    }

    public static void setReplaceAppIconAlias(String alias) {
        SharedPrefs.putString(replaceAppIconAlias, alias);
    }

    public static void setUserVipState(boolean state) {
        SharedPrefs.putBoolean(userVipState, state);
    }

    public static void setUserVipLockState(boolean state) {
        SharedPrefs.putBoolean(userVipLockState, state);
    }

    public static void setUserVipMultipleState(boolean state) {
        SharedPrefs.putBoolean(userVipMultipleState, state);
    }

    public static void setUserVipRemoveAdsState(boolean state) {
        SharedPrefs.putBoolean(userVipRemoveAdsState, state);
    }

    /**
     * With bool true, any tag is stored. With bool false, a tag of 11 or more is dropped and the
     * previous value stays, while 10 or less is saved. A null Boolean throws NullPointerException
     * when it is unboxed in the if.
     */
    public static void setMainAdShowTag(int tag, Boolean bool) {
        if (bool) {
            SharedPrefs.putInt(mainAdShowTag, tag);
        } else {
            // 非强制时，tag大于10不保存
            if (tag > 10) {
                return;
            }
            SharedPrefs.putInt(mainAdShowTag, tag);
        }
    }

    public static void setRcmdCustomJsonData(String pkg, String jsonData) {
        SharedPrefs.putString(rcmdCustomJsonDataPrefix + pkg, jsonData);
    }

    /**
     * Falls back to true, so the current lock type counts as enabled until
     * setCurrentLockTypeEnable(false) is stored.
     */
    public static boolean isCurrentLockTypeEnable() {
        return SharedPrefs.getBoolean(currentLockTypeEnable, true);
    }

    public static int getBackInsertMaxVersion() {
        return SharedPrefs.getInt(backInsertMaxVersion, 0);
    }

    public static void setInsertAdTime(long time) {
        SharedPrefs.putLong(insertAdTime, time);
    }

    public static void setRcmdCustomImgPath(String pkg, String path) {
        SharedPrefs.putString(rcmdCustomImgPathPrefix + pkg, path);
    }

    /**
     * Reads any caller-given key with a fallback of false; this pairs with setBooleanFlag.
     */
    public static boolean getBooleanFlag(String key) {
        return SharedPrefs.getBoolean(key, false);
    }

    /**
     * Serializes the whole map with GsonUtils.toJson into one string, replacing any earlier
     * record.
     */
    public static void setLocalUserInstallRecords(Map<String, Map<Integer, Integer>> record) {
        SharedPrefs.putString(localUserInstallRecords, GsonUtils.toJson(record));
    }
}
