/*
 * Queues statistics requests and sends them from one background thread with retry and backoff. The
 * send methods validate their arguments, wrap them in a NormalStatRequest and enqueue it. enqueue
 * calls scheduleWork, which hands this Runnable to a single-thread executor unless a run is in
 * progress or the queue is empty. run flushes the queue, dropping each task whose send succeeds.
 * It then posts a delayed check that starts another run while tasks remain: soon after a fully
 * successful pass, or after a backoff that grows five minutes per failed pass up to two hours.
 */
package com.talrobex.superboost.util.statistics;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsManager implements Runnable {

    private static final String TAG = "Statistics";
    /**
     * Created lazily by the synchronized getInstance, so only one manager, and with it one queue
     * and one executor, is ever created.
     */
    private static StatisticsManager instance;
    /**
     * Copy-on-write so producers can add while the worker iterates: each loop walks a snapshot,
     * and removing during it does not throw. It is package-private, so code in this package can
     * reach it directly.
     */
    CopyOnWriteArrayList<ReportTask> queue = new CopyOnWriteArrayList<>();
    /**
     * True only while run executes; scheduleWork reads it to skip submitting, relying on run's
     * second flush and delayed check to pick up tasks added meanwhile.
     */
    private boolean working = false;
    /**
     * Backoff in milliseconds, changed only by nextDelay and resetDelay, both called from run.
     */
    private long lastDelay;
    /**
     * A single worker thread, so submitted runs execute one after another and never overlap, even
     * if scheduleWork submits several.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private StatisticsManager() {
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot create two managers.
     */
    public synchronized static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    // 재시도 간격을 5분씩 늘리고 최대 2시간으로 제한
    private long nextDelay() {
        // Adds five minutes before comparing. The first failed pass waits 5 minutes, the second 10
        // and the 23rd 115; from the 24th on, the two-hour cap is returned, while lastDelay itself
        // keeps growing until resetDelay.
        lastDelay = lastDelay + DateUtils.MINUTE_IN_MILLIS * 5;
        if (lastDelay < DateUtils.HOUR_IN_MILLIS * 2) {
            return lastDelay;
        }
        return DateUtils.HOUR_IN_MILLIS * 2;
    }


    /**
     * Called after a fully successful pass, so the next failure starts again at five minutes.
     */
    private void resetDelay() {
        lastDelay = 0;
    }

    /**
     * Here and in sendWithExtra, the caller's normal flag becomes reportEnabled, which decides
     * whether NormalStatRequest stores the send result. An empty or null type or action is only
     * logged; nothing is queued or scheduled.
     */
    public void sendNormal(String type, String action, boolean normal) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action)) {
            LogUtils.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
        } else {
            LogUtils.debug(TAG, "send type", type + " action :" + action);
            NormalStatRequest normalStatRequest = new NormalStatRequest(action, type, normal);
            enqueue(normalStatRequest);
        }
    }


    /**
     * Queues only when type, action and ex1 are all non-empty and isDuplicate finds no queued
     * request with the same action, type and ex1. A duplicate also lands in the else branch, so it
     * is logged with the same error text and only calls scheduleWork for what is already queued.
     */
    public void sendWithExtraChecked(String type, String action, String ex1, boolean normal) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(action) && !TextUtils.isEmpty(ex1)
                && isDuplicate(action, type, ex1)) {
            LogUtils.debug(TAG, "send type", type + " action :" + action);
            NormalStatRequest normalStatRequest = new NormalStatRequest(action, type, ex1, normal);
            enqueue(normalStatRequest);
        } else {
            LogUtils.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
            scheduleWork();
        }
    }

    /**
     * Runs on the executor thread. The second flush happens only when the first sent everything
     * and tasks arrived during it; failed tasks stay queued for the delayed retry.
     */
    @Override
    public void run() {
        LogUtils.debug(TAG, "start work thread", Thread.currentThread().getId(), queue.size());
        working = true;

        boolean flush = flushQueue();
        if (flush && !queue.isEmpty()) {
            flush = flushQueue();
        }

        // Only a pass in which every attempted task succeeded resets the backoff; a single failure
        // keeps it growing.
        if (flush) {
            resetDelay();
        }

        // The delayed check re-enters through scheduleWork, so it starts nothing if the queue has
        // emptied or a run is in progress. The delay is 5 after a clean pass, otherwise the value
        // from nextDelay.
        ThreadHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!queue.isEmpty()) {
                    scheduleWork();
                }
            }
        }, flush ? 5 : nextDelay());
        // Cleared only after the check is posted; until then, scheduleWork calls from other
        // threads submit nothing.
        working = false;
        LogUtils.debug(TAG, "end work thread", Thread.currentThread().getId(), queue.size(), flush);
    }

    /**
     * Same validation as sendWithExtraChecked but without the duplicate check, so identical
     * requests can sit in the queue side by side.
     */
    public void sendWithExtra(String type, String action, String ex1, boolean normal) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(ex1)) {
            LogUtils.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
        } else {
            LogUtils.debug(TAG, "send type", type + " action :" + action);
            NormalStatRequest normalStatRequest = new NormalStatRequest(action, type, ex1, normal);
            enqueue(normalStatRequest);
        }
    }

    /**
     * Tries every task in the current snapshot once, in order, each send blocking on the network.
     * Returns true only if all of them succeeded, and true for an empty queue; tasks added during
     * the pass wait for the next one.
     */
    private boolean flushQueue() {
        boolean flush = true;
        for (ReportTask task : queue) {
            if (task.send()) {
                // remove matches by equals, which neither ReportTask nor NormalStatRequest
                // overrides, so only this exact object is removed.
                queue.remove(task);
            } else {
                flush = false;
            }
        }
        return flush;
    }


    /**
     * Needs at least one extra value; the varargs array is handed to the request as it is.
     */
    public void sendWithValues(String type, String action, String... extraValues) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || (extraValues == null || extraValues.length <= 0)) {
            LogUtils.error(TAG, "sendNormalStatistics error!!, type:" + type + " action:" + action);
        } else {
            LogUtils.debug(TAG, "send type", type + " action :" + action);
            // reportEnabled is fixed to false here, so the send result is never stored for these
            // requests.
            NormalStatRequest normalStatRequest = new NormalStatRequest(action, type, extraValues, false);
            enqueue(normalStatRequest);
        }
    }


    // 같은 요청이 대기열에 없으면 true 를 반환
    private boolean isDuplicate(String action, String type, String ex1) {
        // The cast holds for tasks added through enqueue, which takes only NormalStatRequest. ex1
        // is non-null because the only caller checks it first. Requests from sendNormal or
        // sendWithValues carry a null ex1 and so never match.
        boolean result = true;
        for (ReportTask task : queue) {
            NormalStatRequest normalStatRequest = (NormalStatRequest) task;
            if (normalStatRequest.getAction().equals(action)
                    && normalStatRequest.getType().equals(type)
                    && ex1.equals(normalStatRequest.getEx1())) {
                result = false;
                break;
            }
        }
        return result;
    }


    /**
     * Adds before scheduling, so a run submitted by scheduleWork sees the new task.
     */
    private void enqueue(NormalStatRequest statRequest) {
        queue.add(statRequest);
        scheduleWork();
    }


    /**
     * Package-private; also reached from run's delayed check and from sendWithExtraChecked's
     * rejection branch.
     */
    void scheduleWork() {
        if (!working) {
            if (queue.isEmpty()) {
                LogUtils.debug(TAG, "type list is empty.");
            } else {
                // If this is submitted twice before the first run starts, the single thread runs
                // both in turn, and the later one finds the queue drained or retries what failed.
                executor.execute(this);
            }
        } else {
            LogUtils.debug(TAG, "work thread already started.", queue.size());
        }
    }

    /**
     * The nested interfaces hold only string constants. Values such as show, dialog_show and
     * down_start repeat across groups, so a value alone does not tell which group it came from.
     */
    public interface PermissionEvents {
        String ALL_FILES_ACCESS_PERMISSION = "all_files_access_permission";
        String DIALOG_SHOW = "dialog_show";
        String CLICK_SETTING = "click_setting";
        String CLICK_EXIT = "click_exit";
        String ENABLE_SUCCESS = "enable_success";
    }

    public interface SimModelEvents {
        String MODEL_SIM = "model_sim";
    }

    public interface ShortcutPermissionEvents {
        String SHORTCUT_PERMISSION = "SHORTCUT_PERMISSION";
        String OPEN = "open";
        String CLOSE = "close";
        String INCONCLUSIVE = "inconclusive";
    }

    public interface VappPermissionEvents {
        String VAPP_PERMISSION = "VAPP_PERMISSION";
        String REQUEST = "request";
        String SUCCESS = "success";
        String FAIL = "fail";
    }

    public interface AddPageEvents {
        String ADD_PAGE = "ADD_PAGE";
        String SHOW = "show";
        String SEARCH_CLICK = "search_click";
        String CLONE_CLICK = "clone_click";
    }

    public interface LongPushMenuEvents {
        String LONG_PUSH_MENU = "long_push_menu";
        String CLICK_ADD = "click_add";
        String CLICK_CREATE_SHORTCUT = "click_create_shortcut";
        String CLICK_RENAME = "click_rename";
        String CLICK_DELETE = "click_delete";
        String SHOW = "show";
    }

    public interface RemoveAdsEvents {
        String REMOVE_ADS = "REMOVE_ADS";
        String MAIN_CLICK = "main_click";
        String CLICK_SUBSCRIBE_FREE_TRIAL = "click_subscribe_free_trial";
        String CLICK_SUBSCRIBE_LIFE_TIME = "click_subscribe_life_time";
        String CLICK_SUBSCRIBE_ONE_MONTH = "click_subscribe_one_month";
        String CLICK_SUBSCRIBE_THREE_MONTH = "click_subscribe_three_month";
        String CLICK_SUBSCRIBE_SIX_MONTH = "click_subscribe_six_month";
        String CLICK_SUBSCRIBE_ONE_YEAR = "click_subscribe_one_year";
        String PAGE_SUBSCRIBE_SUCCESS = "page_subscribe_success";
        String PAGE_SUBSCRIBE_FAILURE = "page_subscribe_failure";
        String DIALOG_SUBSCRIBE_SUCCESS = "dialog_subscribe_success";
        String DIALOG_SUBSCRIBE_FAILURE = "dialog_subscribe_failure";
        String DIALOG_SHOW = "dialog_show";
        String DIALOG_CLICK = "dialog_click";
        String DIALOG_CLOSE = "dialog_close";
        String SHOW = "show";
        String DIALOG_SUBSCRIBE_RESTORE_SHOW = "dialog_subscribe_restore_show";
        String DIALOG_SUBSCRIBE_RESTORE_CLICK = "dialog_subscribe_restore_click";
        String PAGE_SUBSCRIBE_RESTORE_SHOW = "page_subscribe_restore_show";
        String PAGE_SUBSCRIBE_RESTORE_CLICK = "page_subscribe_restore_click";
        String CLICK_SUBSCRIBE_REMOVE_ADS = "click_subscribe_remove_ads";
        String CLICK_SUBSCRIBE_MULTSPACE = "click_subscribe_multspace";
        String CLICK_SUBSCRIBE_PASSWORD = "click_subscribe_password";

        String SINGLE = "single";
        String ALL = "all";
        String MAIN_ICON = "main_icon";
    }

    public interface PasswordEvents {
        String PASSWORD = "password";
        String PASSWORD_LOCK_OPEN = "password_lock_open";
        String PASSWORD_LOCK_OFF = "password_lock_off";

        String CHOOSE_PATTERN = "choose_pattern";
        String CHOOSE_PIN = "choose_pin";
        String NOT_VIP_CHOOSE_PATTERN = "not_vip_choose_pattern";
        String NOT_VIP_CHOOSE_PIN = "not_vip_choose_pin";
        String SETTING_DONE = "setting_done";
        String CHANGE_PASSWORD = "change_password";

        String FINGERPRINT_ON = "fingerprint_on";
        String FINGERPRINT_OFF = "fingerprint_off";
        String PASSWORD_TYPE = "password_type";

        String PASSWORD_TYPE_PIN_DONE = "password_type_pin_done";
        String PASSWORD_TYPE_PATTERN_DONE = "password_type_pattern_done";

        String SETTING_MAIL = "setting_mail";
        String FINGERPRINT_CLICK = "fingerprint_click";

        String SHOW = "show";

        //비밀번호분실다이얼로그버튼클릭
        String RETRIEVE_PWD_OK = "retrieve_pwd_ok";
        String RETRIEVE_PWD_CLOSE = "retrieve_pwd_close";
        String RETRIEVE_PWD_SHOW = "retrieve_pwd_show";
    }

    public interface UpdateEvents {
        String UPDATE = "update";
        /**
         * 업데이트다이얼로그보기
         */
        String DIALOG_SHOW = "dialog_show";
        /**
         * 업데이트다이얼로그보기업데이트소스
         */
        String DIALOG_SHOW_FROM = "dialog_show_from";
        /**
         * 업데이트다이얼로그취소버튼클릭
         */
        String DIALOG_CLICK_CANCEL = "dialog_click_cancel";
        /**
         * 업데이트다이얼로그업데이트버튼클릭
         */
        String DIALOG_CLICK_UPDATE = "dialog_click_update";
        /**
         * 업데이트다이얼로그에서다른앱실행
         */
        String DIALOG_START_OTHER_APP = "dialog_start_other_app";
        String DIRECT_START_OTHER_APP = "direct_start_other_app";
        String SETTING_CLICK = "setting_click";
        String MAIN_PAGE = "main_page";
    }

    public interface GuideEvents {
        String NEWER_GUILD = "newer_guild";
        /**
         * 신수지침동화본보기
         */
        String GUIDE_VIDEO_SHOW = "guide_video_show";
        /**
         * 신수지침동화본재생완료
         */
        String GUIDE_VIDEO_FINISH = "guide_video_finish";
        /**
         * 첫설치지침페이지현시
         */
        String FIRST_INSTALL_GUIDE_SHOW = "first_install_guide_show";
        /**
         * 첫설치지침페이지클릭
         */
        String FIRST_INSTALL_GUIDE_CLICK = "first_install_guide_click";
    }

    public interface GlgDownloadEvents {
        String DOWNLOAD_GLG_PKG = "download_glg_pkg";
        /**
         * 다운로드시작
         */
        String DOWNLOAD_START = "download_start";
        /**
         * 다운로드성공
         */
        String DOWNLOAD_DONE = "download_done";
        /**
         * 설치성공
         */
        String INSTALL_SUCCESS = "install_success";
        /**
         * 설치실패
         */
        String INSTALL_FAIL = "install_fail";
    }

    /**
     * 메뉴통계
     */
    public interface MenuEvents {
        String MENU = "MENU";
        String CLICK_MENU = "click_menu";
        String CLICK_FEEDBACK = "click_feedback";
        String CLICK_SHARE = "click_share";
        String CLICK_FIVE_STAR = "click_five_star";
        String CLICK_PRIVACY_POLICY = "click_privacy_policy";
        String CLICK_TERM_OF_SERVER = "click_term_of_server";
        String CLICK_HIDE_APP = "click_hide_app";
        String CLICK_PASSWD_LOCK = "click_passwd_lock";
        String CLICK_SETTING = "click_setting";
        String CLICK_UPGRADE = "click_upgrade";
    }

    public interface WebBrowserEvents {
        String WEB_BROWSER = "WEB_BROWSER";
        String WEB_PRIVACY_POLICY_SHOW = "web_privacy_policy_show";
        String WEB_TERM_OF_SERVER_SHOW = "web_term_of_server_show";
    }

    /**
     * 사용자이용협의뷰통계
     */
    public interface UserAgreementEvents {
        String USER_AGREEMENT = "user_agreement";
        String USER_AGREEMENT_SHOW = "user_agreement_show";
        String CLICK_START_BUTTON = "click_start_button";
        String CLICK_EXIT_BUTTON = "click_exit_button";
        String CLICK_PRIVACY_POLICY = "click_privacy_policy";
        String CLICK_TERM_OF_SERVER = "click_term_of_server";
    }

    public interface RecommendImageEvents {
        String RCMD_IMG_DOWNLOAD = "RCMD_IMG_DOWNLOAD";
        /**
         * 다운로드시작
         */
        String DOWN_START = "down_start";
        /**
         * 다운로드성공
         */
        String DOWN_FINISH = "down_finish";
        /**
         * 다운로드실패
         */
        String DOWN_FAIL = "down_fail";
    }

    public interface LaunchEvents {
        String LAUNCH_VAPP = "launch_vapp";
        String LAUNCH_64BIT = "launch_64bit";
        String LAUNCH_32BIT = "launch_32bit";
        String LAUNCH_32BIT_PLUGIN = "launch_32bit_plugin";
    }


    /**
     * 32비트환경설정과통계인터페이스
     */
    public interface Plugin32BitEvents {
        /**
         * PLUGIN_32BIT_ENTRY in this group has this same value, so the two names are
         * interchangeable.
         */
        String PLUGIN_32BIT = "32bit_plugin";
        String INSTALL_DIALOG_SHOW = "install_dialog_show";
        String INSTALL_DIALOG_CLOSE = "install_dialog_close";
        String INSTALL_DIALOG_CLICK_INSTALL = "install_dialog_click_install";
        String PLUGIN_32BIT_ENTRY = "32bit_plugin";
        String LAUNCH_SUCCESS = "launch_success";
        String LAUNCH_FAILURE = "launch_failure";
    }

    /**
     * 잔존 파일청소와관련된행동
     */
    public interface ClearTrashEvents {
        String CLEAR_TRASH = "clear_trash";
        // 바로청소하다.
        String CLEAR_BTN_CLICK = "clear_btn_click";
        String CLEAR_FINISH = "clear_finish";
        /**
         * 빨간색의 스포트라이트 현시
         */
        String CLEAR_RED_DOT_SHOW = "clear_red_dot_show";
        /**
         * 쓰레기용량통계
         */
        String CLEAR_JUNK_SIZE = "clear_junk_size";
        /**
         * 추천청소
         */
        String RECOMMEND_CLEAN_SHOW = "recommend_clean_show";
        String RECOMMEND_CLEAN_CLICK = "recommend_clean_click";
    }

    public interface RecommendAdsEvents {
        String RECOMMEND_ADS = "RECOMMEND_ADS";
        String INSERT_SHOW_PREFIX = "insert_show_";
        String INSERT_CLICK_PREFIX = "insert_click_";
        String RECOMMEND_ADS_BANNER_SHOW = "recommend_ads_banner_show";
        String RECOMMEND_ADS_BANNER_CLICK = "recommend_ads_banner_click";
        String SHOW = "show";
    }

    public interface AppWallEvents {
        String AD_APPWALL = "ad_appwall";
        String APPWALL_SHOW = "appwall_show";
        String APPWALL_CLICK = "appwall_click";
    }


    /**
     * 친구초대
     */
    public interface ShareEvents {
        String SHARE = "SHARE";
        String CLICK_SHARE_BUTTON = "click_share_button";
        String FIXED_ENTRANCE_CHANNEL_CLICK = "fixed_entrance_channel_click";
        String SHARE_DIALOG_SHOW = "share_dialog_show";
        String INVITE_MORE_FRIENDS_CLICK = "invite_more_friends_click";
        String SHARE_CHANNEL = "share_channel";
    }

    public interface ServiceAliveRecordEvents {
        String SERVICE_ALIVE_RECORD = "service_alive_record";
    }

    public interface DownloadEvents {
        String DOWNLOAD = "DOWNLOAD";
        /**
         * 다운로드시작
         */
        String DOWN_START = "down_start";
        /**
         * 다운로드성공
         */
        String DOWN_FINISH = "down_finish";
        /**
         * 다운로드실패
         */
        String DOWN_FAIL = "down_fail";
    }

    /**
     * 피드백
     */
    public interface FeedbackEvents {
        String FEEDBACK = "FEEDBACK";
        String MAIN_FEEDBACK_CLICK = "main_feedback_click";
        String SELF_FEEDBACK_CLICK = "self_feedback_click";
        String FEEDBACK_BY_EMAIL = "feedback_by_email";
        String FEEDBACK_SUBMIT = "feedback_submit";
        String GZ_FEEDBACK_CLICK = "gz_feedback_click";
    }

    public interface VipEvents {
        String VIP = "VIP";
        String SHOW = "show";
        String CLICK_MONTH = "click_month";
        String CLICK_QUARTER = "click_quarter";
        /**
         * Unlike the others, this value mixes case and contains a hyphen; URLEncoder leaves both
         * unchanged in the query.
         */
        String CLICK_SEMI_ANNUAL = "click_Semi-annual";
        String CLICK_YEAR = "click_year";
        String CLICK_PERMANENT = "click_permanent";
        String PURCHASE_SUCCEEDED = "purchase_succeeded";
    }


    /**
     * 광고제거통계
     */
    public interface VipNoAdsEvents {
        String VIP_NO_ADS = "vip_no_ads";
        String NO_ADS_ICON_CLICK = "no_ads_icon_click";
        /**
         * vip제거 광고 페이지보기
         */
        String VIP_VIEW_SHOW = "vip_view_show";
        /**
         * vip제거광고가닫기를클릭하다
         */
        String VIP_VIEW_CLOSE = "vip_view_close";
        /**
         * vip제거 구매 버튼 클릭
         */
        String VIP_BUY_CLICK = "vip_buy_click";
    }



    /**
     * 5성요청통계
     */
    public interface FiveStarEvents {
        String FIVE_STAR_PRAISE = "five_star_praise";
        String FIVE_STAR_PRAISE_SHOW = "five_star_praise_show";
        String FIVE_STAR_CLICK = "five_star_click";
        String FIVE_STAR_CLOSE = "five_star_close";
        String FIVE_STAR_SUBMIT = "five_star_submit";
        String FIVE_STAR_CANCEL = "five_star_cancel";
        String FIVE_STAR_FEEDBACK = "five_star_feedback";
    }

    /**
     * 광고예비통계
     */
    public interface AdPreloadEvents {
        String AD_PRELOAD_RESULT = "ad_preload_result";
        String HMS_INSERT_LOADING = "hms_insert_loading";
        String HMS_INSERT_DONE = "hms_insert_done";
        String HMS_INSERT_FAILED = "hms_insert_failed";

        String HMS_SPLASH_LOADING = "hms_splash_loading";
        String HMS_SPLASH_DONE = "hms_splash_done";
        String HMS_SPLASH_FAILED = "hms_splash_failed";
    }

    /**
     * 광고노출과 클릭통계
     */
    public interface AdResultEvents {
        String AD_RESULT = "ad_result";

        String HMS_MAIN_BANNER_LOADING = "hms_main_banner_loading";
        String HMS_MAIN_BANNER_DONE = "hms_main_banner_done";
        String HMS_MAIN_BANNER_FAILED = "hms_main_banner_failed";
        String HMS_MAIN_BANNER_SHOW = "hms_main_banner_show";
        String HMS_MAIN_BANNER_CLICK = "hms_main_banner_click";

        String HMS_INSERT_SHOW = "hms_insert_show";
        String HMS_INSERT_CLICK = "hms_insert_click";
        String HMS_SPLASH_SHOW = "hms_splash_show";
        String HMS_SPLASH_CLICK = "hms_splash_click";
    }


    /**
     * 업데이트다이얼로그
     */
    public interface UpdateDialogEvents {
        String UPDATE_DLG = "update_dlg";
        String SHOW = "show";
        String CLICK_CANCEL = "click_cancel";
        String CLICK_OK = "click_ok";
    }


    /**
     * 주요페이지클릭현황
     */
    public interface MainClickEvents {
        String MAIN_CLICK = "main_click";
        String APP_ITEM_CLICK = "app_item_click";
        String ADD_ITEM_CLICK = "add_item_click";
        /**
         * Same value as InterDualspaceEvents.FEEDBACK_CLICK.
         */
        String FEEDBACK_CLICK = "feedback_click";

        String APP_ITEM_UPDATE = "app_item_update";
    }


    public interface UninstallVappEvents {
        String UNINSTALL_VAPP_NEW = "uninstall_vapp_new";
        /**
         * Same value as InstallVappNewEvents.CLONE_APK.
         */
        String CLONE_APK = "clone_apk";
        String UNINSTALL_GOOGLEPLAY = "uninstall_googleplay";
    }


    public interface InstallVappNewEvents {
        String INSTALL_VAPP_NEW = "install_vapp_new";
        String CLONE_APK = "clone_apk";
        String INSTALL_GOOGLEPLAY = "install_googleplay";
    }

    public interface InstallVappEvents {
        String INSTALL_VAPP = "install_vapp";
        String UNINSTALL_VAPP = "uninstall_vapp";
        String CREATE_SHORTCUT = "create_shortcut";
        String LAUNCH_SHORTCUT = "launch_shortcut";
    }

    public interface ServiceAliveEvents {
        /**
         * Equals the type that NormalStatRequest.handleResult checks for, so such requests built
         * with reportEnabled must carry a yyyy-MM-dd ex1.
         */
        String SERVICE_ALIVE = "service_alive";
        String SERVICE = "service";
    }

    public interface AppInfoEvents {
        String DUALSPACE_APP_INFO = "dualspace_app_info";
        String APP_NEW_INSTALL_REFERRER = "app_new_install_referrer";
        String APP_NEW_INSTALL_PKGNAME = "app_new_install_pkgname";
        String APP_NEW_INSTALL_SIGNATURE = "app_new_install_signature";
    }

    public interface InstallReferrerEvents {
        String INSTALL_REFERRER = "install_referrer";
        String NEW_INSTALL_REFERRER = "new_install_referrer";
        String NEW_INSTALL_CHANNEL = "new_install_channel";
    }

    public interface AppEnvEvents {
        String APP_ENV = "app_env";
        String APP_OPEN = "app_open";
        String APP_OPEN_EX = "app_open_ex";
        String APP_NEW_INSTALL = "app_new_install";
        String APP_UPDATE = "app_update";
        String WITH_GMS = "with_gms";
        String WITHOUT_GMS = "without_gms";
    }
}
