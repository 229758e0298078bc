/*
 * Builds the list of installed mail apps that can take a feedback message, and sends feedback
 * through the one the user picks. A single shared instance keeps the preferred package names and
 * the last query result. queryMailApps refills that list, getMailApps hands the same list to the
 * dialog, and sendEmail takes one of its items. The message body is the user's text followed by a
 * device-information block that is computed once, when the class is first loaded.
 */
package com.talrobex.superboost.feedback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.talrobex.framework.util.AppContextHolder;
import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.util.DensityUtils;
import com.talrobex.framework.util.FormatUtils;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.application.SuperBoostApplication;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.pay.VipPayManager;
import com.talrobex.superboost.util.CpuHelper;
import com.talrobex.superboost.util.DeviceId;
import com.talrobex.superboost.util.MemoryInfo;
import com.talrobex.superboost.util.StorageUtil;
import com.talrobex.superboost.util.keylog.KeyLogFiles;
import com.talrobex.superboost.util.keylog.KeyLogUtil;
import com.talrobex.superboost.util.statistics.StatisticsManager;
import com.talrobex.superboost.versionlink.VersionLinkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FeedbackMailer {

    /**
     * Recipient placed in EXTRA_EMAIL of every feedback intent.
     */
    private static final String supportEmail = "support@feedback.example";
    /**
     * Volatile so the double-checked locking in getInstance cannot publish a half-built object.
     */
    private static volatile FeedbackMailer instance;
    /**
     * Package names that count as preferred; a match marks an item visible and sorts it first.
     */
    private ArrayList<String> mailPackages;
    /**
     * Shared result list; getMailApps returns this same object, so a later queryMailApps changes
     * what earlier callers see.
     */
    private ArrayList<FeedbackItem> mailApps;

    /**
     * Built in the static initializer, so device, language, country and version values are
     * captured on first use of the class, and later changes to them do not appear in mails.
     */
    private static String feedbackInfo = new StringBuffer()
            .append("\r\n\r\n\r\n\r\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\r\n")
            .append("For fixing problem, please keep info below:\r\n")
            .append(String.format(Locale.ENGLISH, "Brand: %s\r\n", Build.BRAND))
            .append(String.format(Locale.ENGLISH, "Model: %s\r\n", Build.MODEL))
            .append(String.format(Locale.ENGLISH, "mid: %s\r\n", DeviceId.getMachineId()))
            .append(String.format(Locale.ENGLISH, "update_log: %s\r\n", VersionLinkManager.getInstance().getLinksJson()))
            .append(String.format(Locale.ENGLISH, "CPU: %s Cores %s\r\n", CpuHelper.getCoreCount(), FormatUtils.formatFrequency(CpuHelper.getMaxFrequency())))
            .append(String.format(Locale.ENGLISH, "RAM: %s\r\n", MemoryInfo.formatTotalMemory()))
            .append(String.format(Locale.ENGLISH, "Storage: %s\r\n", FormatUtils.formatSize(StorageUtil.getTotalStorage(), false)))
            .append(String.format(Locale.ENGLISH, "Resolution: %dx%d\r\n", DensityUtils.getScreenWidth(AppContextHolder.getContext()), DensityUtils.getScreenHeight(AppContextHolder.getContext())))
            .append(String.format(Locale.ENGLISH, "System Language: %s\r\n", AppConfig.languageCode))
            .append(String.format(Locale.ENGLISH, "Country: %s\r\n", AppConfig.countryCode))
            .append(String.format(Locale.ENGLISH, "Android Version: %s\r\n", Build.VERSION.RELEASE))
            .append(String.format(Locale.ENGLISH, "Channel: %s\r\n", AppConfig.channelName))
            .append(String.format(Locale.ENGLISH, "From DualSpace %s(%s)", AppUtils.getVersionName(), AppUtils.getVersionCode()))
            .toString();

    public static FeedbackMailer getInstance() {
        if (instance == null) {
            synchronized (FeedbackMailer.class) {
                if (instance == null) {
                    instance = new FeedbackMailer();
                }
            }
        }
        return instance;
    }

    private FeedbackMailer() {
        mailPackages = new ArrayList<>(5);
        mailApps = new ArrayList<>();
    }

    public List<FeedbackItem> getMailApps() {
        return mailApps;
    }

    /**
     * Clears the previous result and asks the package manager for every activity that accepts
     * ACTION_SEND with an RFC 822 message type, then keeps those that look like mail apps.
     */
    public List<FeedbackItem> queryMailApps() {
        mailApps.clear();
        mailPackages.add("com.google.android.gm");
        mailPackages.add("com.microsoft.office.outlook");
        mailPackages.add("com.samsung.android.email.provider");
        mailPackages.add("com.yahoo.mobile.client.android.mail");
        mailPackages.add("ru.mail.mailapp");

        final PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
        Intent mailIntent = new Intent(Intent.ACTION_SEND, null);
        mailIntent.setType("message/rfc822");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mailIntent, 0);
        for (int i = 0; i < resolveInfoList.size(); i++) {
            ResolveInfo item = resolveInfoList.get(i);
            boolean isPreferred = mailPackages.contains(item.activityInfo.packageName);

            // An activity is kept if its package is preferred or its package name ends with
            // "mail". For two specific packages only the activity whose class name ends with the
            // given suffix passes, so their other share targets are skipped.
            if ((isPreferred || item.activityInfo.packageName.endsWith("mail"))
                    && (!TextUtils.equals(item.activityInfo.packageName, "com.tencent.androidqqmail") || item.activityInfo.name.endsWith("LaunchComposeMail"))
                    && (!TextUtils.equals(item.activityInfo.packageName, "ru.mail.mailapp") || item.activityInfo.name.endsWith("SharingActivity"))) {
                FeedbackItem feedbackItem = new FeedbackItem();

                feedbackItem.title = item.loadLabel(packageManager).toString();
                feedbackItem.icon = item.loadIcon(packageManager);
                feedbackItem.packageName = item.activityInfo.packageName;
                // version holds the activity class name, which sendEmail later uses as the
                // explicit component class.
                feedbackItem.version = item.activityInfo.name;
                feedbackItem.needsPadding = false;
                // visible marks preferred apps and is the only sort key below.
                feedbackItem.visible = isPreferred;

                mailApps.add(feedbackItem);
            }
        }

        // Lists of two or fewer items keep the package manager's order.
        if (mailApps.size() > 2) {
            // Collections.sort is stable, so preferred apps move to the front while each group
            // keeps its query order, e.g. [A, B*, C, D*] with * preferred becomes [B*, D*, A, C].
            Collections.sort(mailApps, new Comparator<FeedbackItem>() {
                @Override
                public int compare(FeedbackItem lhs, FeedbackItem rhs) {
                    if (lhs.visible != rhs.visible) {
                        if (lhs.visible) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                }
            });
        }

        return mailApps;
    }

    /**
     * Does nothing if the chosen package is no longer installed. Otherwise it records logs and a
     * statistics event, then launches the chosen activity with the mail filled in.
     */
    public void sendEmail(FeedbackItem item, String emailBody) {
        if (!AppUtils.isAppInstalled(item.packageName)) {
            return;
        }
        KeyLogUtil.logInstalledAppList();
        StatisticsManager.getInstance().sendWithExtra("FEEDBACK", "feedback_by_email",
                item.packageName, false);

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        // Both calls set the same explicit component, so the intent goes straight to the activity
        // found by queryMailApps rather than to a chooser.
        intent.setComponent(new ComponentName(item.packageName, item.version));
        intent.setClassName(item.packageName, item.version);
        StringBuilder sb = new StringBuilder();
        sb.append(emailBody).append(feedbackInfo);
        // A non-zero VIP level is appended on its own line after the device block; level 0 adds
        // nothing.
        if(VipPayManager.getInstance().getVipLevel() != 0){
            sb.append(VipPayManager.getInstance().getVipLevel() + "\n");
        }
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // Needed because the activity is started from the application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Attachments are added only when log upload is enabled in the app settings; the two log
        // files are exposed as content URIs through the app's FileProvider authority.
        if (AppSettings.isLogUpload()) {
            List<File> uris = new ArrayList<>();
            uris.add(new File(KeyLogUtil.getLogFilePath()));
            uris.add(new File(KeyLogFiles.getLogcatPath()));
            ArrayList<Uri> arrUff = new ArrayList<>();
            for (File f : uris) {
                arrUff.add(FileProvider.getUriForFile(AppContextHolder.getContext(), "com.talrobex.superboost.fileprovider", f));
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrUff);
        }

        // Launch failures, such as the target activity no longer existing, are printed and
        // otherwise ignored.
        try {
            SuperBoostApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
