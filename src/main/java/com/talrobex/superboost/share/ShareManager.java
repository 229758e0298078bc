/*
 * Decides when to offer sharing, lists installed apps that accept image sends, orders them by a
 * fixed preference table, and launches the chosen one with a bundled picture and promo text. A
 * lazily created singleton queries the package manager once, so installedChannels is a snapshot
 * taken at first use. share() makes sure the picture exists in the image directory, then sends at
 * once or, if the file is still missing, saves it on a background thread and sends from the UI
 * thread. ShareConfigCallback stores server thresholds that shouldShowShareDialog later reads.
 */
package com.talrobex.superboost.share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.util.StreamUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.R;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.net.ApiModule;
import com.talrobex.superboost.util.StorageUtil;
import com.talrobex.superboost.util.StoragePaths;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ShareManager {
    private static final String TAG = "ShareManager";

    private static final String IMAGE_FILE_NAME = "dualspace.jpg";
    private static final String SHARE_URL = "https://play.google.com/store/apps/details?id=com.talrobex.superboost&referrer=utm_source%3DSHARE";
    private static final String FILE_PROVIDER_AUTHORITY = "com.talrobex.superboost.fileprovider";

    /**
     * Output of getSortedChannels: cleared and refilled on every call, and this same list object
     * is returned each time.
     */
    private List<ShareTarget> sortedChannels = new ArrayList<ShareTarget>();

    /**
     * Filled only by the constructor; holds the same ShareTarget objects that getSortedChannels
     * reweights in place.
     */
    private List<ShareTarget> installedChannels = new ArrayList<ShareTarget>();

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private volatile static ShareManager instance;

    private ShareManager() {
        loadInstalledChannels();
    }

    /**
     * 是否展示分享弹窗
     */
    public static boolean shouldShowShareDialog() {
        // 分享积分任务完成
        if (AppSettings.isFlag()) {
            return false;
        }
        // 分享过
        if (AppSettings.isShareDialogShow()) {
            LogUtils.debug(TAG, new Object[]{"分享弹窗不展示，因为已分享过"});
            return false;
        }

        // The app-open count must reach the server-set threshold; a threshold of 0 always passes.
        if (AppSettings.getEnterAppCountShare() < AppSettings.getShareOpenAppNum()) {
            LogUtils.debug(TAG, new Object[]{"分享弹窗不展示， 双开应用次数没达到 : " + AppSettings.getShareOpenAppNum()});
            return false;
        }

        long shareLastShowTime = AppSettings.getShareOpenLastTime();
        int shareShowInterval = AppSettings.getShareOpenIntervalTime();
        // The interval is in days: with an interval of 3 and a last show 2 days ago, 2 days of
        // millis is under 3 days, so the dialog is not shown.
        if (System.currentTimeMillis() - shareLastShowTime < TimeUnit.DAYS.toMillis(shareShowInterval)) {
            LogUtils.debug(TAG, new Object[]{"分享弹窗不展示，未达到显示的间隔时间"});
            return false;
        }

        // Every gate passed: task not done, not shared yet, enough opens, and the interval has
        // elapsed.
        return true;
    }

    /**
     * 获取图片文件夹
     */
    private static String getImageDir() {
        // Uses external storage/image when that volume reports free space, else the app's internal
        // files/image. It is resolved on every save and share, so a deleted directory is
        // recreated.
        String imageDir;
        // 外存目录可能不存在
        long externalAvailableSize = StorageUtil.getAvailableSize(StoragePaths.externalDir);
        if (externalAvailableSize > 0) {
            // 外存目录有可用空间
            imageDir = StoragePaths.externalDir + "/image";
        } else {
            // 否则放在files内部目录下
            File internal = new File(SuperBoostApplication.getInstance().getFilesDir(), "image");
            imageDir = internal.getAbsolutePath();
        }
        File fileImageDir = new File(imageDir);
        // A plain file at the directory path would block mkdirs, so it is removed first.
        if (fileImageDir.isFile()) {
            StreamUtils.deleteFile(fileImageDir);
        }
        StreamUtils.mkdirs(imageDir);
        return imageDir;
    }

    public static ShareManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // inside the lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }

        return instance;
    }

    private void loadInstalledChannels() {
        PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();

        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("image/*");
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        for (int i = 0; i < list.size(); i++) {
            ShareTarget activityInfo = new ShareTarget();

            ResolveInfo info = list.get(i);
            activityInfo.label = info.loadLabel(pm).toString();
            activityInfo.icon = info.loadIcon(pm);
            ActivityInfo resolvedActivity = info.activityInfo;
            activityInfo.packageName = resolvedActivity.packageName;
            activityInfo.activityName = resolvedActivity.name;

            installedChannels.add(activityInfo);
        }
    }

    /**
     * 确保存在指定的图片
     */
    private void ensureShareImage() {
        // Until the version flag is set, the picture is rewritten on every share. The flag is set
        // only after a successful write, so a failed write is retried next time.
        if (!AppSettings.isVersion503()) {
            boolean ret = saveResourceImage(R.drawable.share_pic, IMAGE_FILE_NAME, Bitmap.CompressFormat.JPEG);
            if (ret) {
                AppSettings.setAppCurrentVersion();
            }
        } else {
            // Once the flag is set, the picture is rewritten only when the file is missing.
            File imageFile = new File(getImageDir(), IMAGE_FILE_NAME);

            // 用户如果清理了我们的目录，保证图片存在
            if (!imageFile.exists()) {
                saveResourceImage(R.drawable.share_pic, IMAGE_FILE_NAME, Bitmap.CompressFormat.JPEG);
            }
        }
    }

    /**
     * Runs ensureShareImage on the caller's thread. If the file then exists it sends right away;
     * otherwise PrepareImageTask saves again in the background and posts the send to the UI
     * thread.
     */
    public void share(ShareTarget target) {
        // 确保存在文件
        ensureShareImage();

        File shareFile = new File(getImageDir(), IMAGE_FILE_NAME);
        if (shareFile.exists()) {
            shareToChannel(target, shareFile);
        } else {
            ThreadHelper.runInBackground(new PrepareImageTask(this, target, shareFile));
        }
    }

    public List<ShareTarget> getSortedChannels() {
        // 默认列表
        List<ShareTarget> defaultChannels = getDefaultChannels();

        // A copy so that removeAll below does not shrink installedChannels; its elements are still
        // the shared objects.
        List<ShareTarget> installedChannelTemp = new ArrayList<>(installedChannels);

        sortedChannels.clear();

        // 已安装的有权重，无权重放到最后
        for (int i = 0; i < defaultChannels.size(); i++) {
            for (int j = 0; j < installedChannelTemp.size(); j++) {
                if (defaultChannels.get(i).packageName.equals(installedChannelTemp.get(j).packageName)) {
                    // A default entry without an activity name claims only the first installed
                    // activity of that package, then breaks. For example, a package with two
                    // image-send activities gets weight 1 on the first, while the second keeps
                    // 100.
                    if (TextUtils.isEmpty(defaultChannels.get(i).activityName)) {
                        ShareTarget target = installedChannelTemp.get(j);
                        target.weight = defaultChannels.get(i).weight;
                        sortedChannels.add(target);
                        break;
                    } else {
                        // With an activity name, both package and activity must match.
                        if (defaultChannels.get(i).activityName.equals(
                                installedChannelTemp.get(j).activityName)) {
                            ShareTarget target = installedChannelTemp.get(j);
                            target.weight = defaultChannels.get(i).weight;
                            sortedChannels.add(target);
                        }
                    }
                }
            }
        }

        // 不在默认列表中的，没有权重， 放到最后面
        installedChannelTemp.removeAll(sortedChannels);
        // removeAll compares by identity, since ShareTarget does not override equals, so only the
        // objects already added are dropped. The rest keep weight 100 and are appended last.
        sortedChannels.addAll(installedChannelTemp);

        // 排序
        Collections.sort(sortedChannels, new Comparator<ShareTarget>() {
            @Override
            public int compare(ShareTarget lhs, ShareTarget rhs) {
                // Ascending weight. Collections.sort is stable, so ties, including every weight of
                // 100, keep their insertion order.
                if (lhs.weight > rhs.weight) {
                    return 1;
                }
                if (lhs.weight < rhs.weight) {
                    return -1;
                }

                return 0;
            }
        });

        return sortedChannels;
    }

    /**
     * @param shareChannel // 分享渠道
     * @param image        // 分享图片，注意：：“content://” 共享文件需要指定符合FileProvider设置的规则的目录下
     */
    public void shareToChannel(ShareTarget shareChannel, File image) {
        // Returns silently if the target package is no longer installed.
        if (!AppUtils.isAppInstalled(shareChannel.packageName)) {
            return;
        }

        String shareText = SuperBoostApplication.getInstance().getResources().getString(R.string.share_text_content) + SHARE_URL;
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(SuperBoostApplication.getAppContext(), FILE_PROVIDER_AUTHORITY, image);
            } else {
                uri = Uri.fromFile(image);
            }

            sharingIntent.setType("image/*");
            // An explicit component sends straight to the chosen activity, with no chooser.
            sharingIntent.setComponent(new ComponentName(shareChannel.packageName, shareChannel.activityName));
            sharingIntent.setClassName(shareChannel.packageName, shareChannel.activityName);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sharingIntent.putExtra("Kdescription", shareText);
            sharingIntent.putExtra("sms_body", shareText);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            String log = shareChannel.packageName;
            StatisticsManager.getInstance().sendNormal("SHARE", "share_channel_" + log, false);

            SuperBoostApplication.getInstance().startActivity(sharingIntent);
            // Set only after startActivity returns, which makes shouldShowShareDialog return false
            // from then on. Any exception, such as no matching activity, is printed and the flag
            // stays unset.
            AppSettings.setShareDialogShow(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preference table in which a lower weight sorts earlier. An entry with an activity name
     * matches only that activity; two entries share weight 8, so either of that package's
     * activities ranks the same. The list is rebuilt on each call.
     */
    public List<ShareTarget> getDefaultChannels() {
        List<ShareTarget> defaultChannels = new ArrayList<>();

        defaultChannels.add(new ShareTarget("com.whatsapp", 1));
        defaultChannels.add(new ShareTarget("com.facebook.katana", 2, "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"));
        defaultChannels.add(new ShareTarget("com.facebook.orca", 3));
        defaultChannels.add(new ShareTarget("com.instagram.android", 4));
        defaultChannels.add(new ShareTarget("com.facebook.lite", 5));
        defaultChannels.add(new ShareTarget("com.twitter.android", 6));
        defaultChannels.add(new ShareTarget("com.facebook.mlite", 7));

        defaultChannels.add(new ShareTarget("jp.naver.line.android", 8, "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity"));
        defaultChannels.add(new ShareTarget("jp.naver.line.android", 8, "jp.naver.line.android.activity.selectchat.SelectChatActivity"));

        defaultChannels.add(new ShareTarget("com.facebook.katana", 9, "com.facebook.inspiration.shortcut.InspirationCameraExternalShareActivity"));
        defaultChannels.add(new ShareTarget("com.facebook.katana", 10, "com.facebook.timeline.stagingground.Fb4aProfilePictureShareActivityAlias"));
        defaultChannels.add(new ShareTarget("jp.naver.line.android", 11, "com.linecorp.linekeep.ui.KeepSaveActivity"));

        defaultChannels.add(new ShareTarget("com.snapchat.android", 12));
        defaultChannels.add(new ShareTarget("com.kakao.talk", 13));
        defaultChannels.add(new ShareTarget("com.imo.android.imoim", 14));

        return defaultChannels;
    }

    ////////////////////////////////////////图片/////////////////////////////////////////////////////
    public boolean saveResourceImage(int drawableId, String fileName, Bitmap.CompressFormat format) {
        // Writes the drawable's bitmap under fileName in getImageDir. Returns false when no bitmap
        // is obtained or when saveBitmap fails.
        Drawable drawable = getResourceDrawable(drawableId);

        // 将图片保存成文件
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            // 失败
            return false;
        }

        return saveBitmap(bitmap, fileName, format);
    }

    public Drawable getResourceDrawable(int drawableId) {
        Resources res = SuperBoostApplication.getInstance().getResources();
        return res.getDrawable(drawableId);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // Expects a BitmapDrawable; any other drawable type throws ClassCastException here.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    public boolean saveBitmap(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
        // Any existing file with the same name is overwritten.
        String desDir = getImageDir();
        File desFile = new File(desDir, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(desFile);

            // Quality 100 applies to JPEG; PNG ignores this value.
            bitmap.compress(format, 100, fileOutputStream);
            fileOutputStream.close();

            return true;
        } catch (IOException e) {
            // Any IOException, including failure to open the file, leads to the false below.
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 从服务器获取分享配置信息
     */
    public static class ShareConfigCallback implements ApiModule {
        public static final String CONFIG_KEY = "getGuojiShareConfig";

        @Override
        public JSONObject getPostData() {
            // The request carries no parameters.
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject resp) {
            // Only a successful response with errno 0 is applied, and optInt returns 0 for a
            // missing errno, so that also counts. A missing pop_threshold or open_interval_days
            // likewise stores 0, which makes the matching gate in shouldShowShareDialog always
            // pass.
            if (success && resp != null) {
                int errno = resp.optInt("errno");
                if (errno == 0) {
                    try {
                        JSONObject data = resp.optJSONObject("data");
                        if (null != data) {
                            int appCount = data.optInt("pop_threshold");
                            AppSettings.setShareOpenAppNum(appCount);
                            int timeCount = data.optInt("open_interval_days");
                            AppSettings.setShareOpenIntervalTime(timeCount);
                        }
                    } catch (Throwable e) {
                        LogUtils.error(TAG, e);
                    }
                }
            }

            // Always returns true, whether or not the response was applied.
            return true;
        }

        @Override
        public String getModuleName() {
            return CONFIG_KEY;
        }
    }
}
