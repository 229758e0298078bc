package com.talrobex.superboost.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.talrobex.framework.util.AppUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.download.DownloadItem;
import com.talrobex.superboost.download2.DownloadManager;
import com.talrobex.superboost.download2.ImagePathHelper;
import com.talrobex.superboost.util.statistics.StatisticsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdHelper {
    interface RecommendConfigKeys {
        String PKG_NAMES_KEY = "pkg_names";
        String IMG_URLS_KEY = "img_urls_ex";
        String JUMP_URLS_KEY = "jump_urls";
        String PROBS_KEY = "probs";
    }

    public static final String SHORTCUT_TYPE = "shortcut";
    public static final String BANNER_TYPE = "banner";
    public static final String MAIN_INSERT_TYPE = "maininsert";
    public static final String VAPP_INSERT_TYPE = "vappinsert";
    public static final String RESUME_INSERT_TYPE = "resumeinsert";
    public static final String BACK_INSERT_TYPE = "backinsert";

    public static final String DEFAULT_PKG = "com.default.ad";
    /**
     * URLs with a download in flight. All access synchronizes on the set itself.
     */
    public final static HashSet<String> downloadingUrls = new HashSet<>();

    // 按权重随机选择推荐项
    public static final Random random = new Random(System.currentTimeMillis());

    public static class RecommendItem {
        public String pkgName = "";
        public String imgUrl = "";
        public String jumpUrl = "";

        RecommendItem() {
        }
    }

    /**
     * Returns an index with probability proportional to its weight, or -1 when the array is null
     * or empty or the weights sum to zero or less. For example, weights [1, 3] give a total of 4:
     * a draw of 0 picks index 0, and draws 1 to 3 pick index 1. Missing or non-numeric entries
     * read as 0 through optInt, so they are never picked.
     */
    public static int pickWeightedIndex(JSONArray probArray) {
        if (probArray == null || probArray.length() == 0) {
            return -1;
        }

        int totalProb = 0;
        for (int i = 0; i < probArray.length(); ++i) {
            totalProb += probArray.optInt(i);
        }

        if (totalProb <= 0) {
            return -1;
        }

        int left = 0;
        int right = 0;

        // nextInt needs a positive bound, which the total check above guarantees.
        int randomResult = random.nextInt(totalProb);
        for (int i = 0; i < probArray.length(); ++i) {
            right += probArray.optInt(i);
            // Each index owns the half-open range [left, right), so a zero weight gives an empty
            // range that no draw can hit.
            if (randomResult >= left && randomResult < right) {
                return i;
            }
            left = right;
        }

        return -1;
    }

    /**
     * 根据位置，加载一个推荐app
     *
     * @return null如果不应该显示
     */
    public static RecommendItem loadRecommend(String type) {
        RecommendItem item = new RecommendItem();

        JSONObject config = parseConfigObject(type);
        if (config == null) {
            return null;
        }

        JSONArray pkgNames = config.optJSONArray(RecommendConfigKeys.PKG_NAMES_KEY);
        JSONArray imgUrls = config.optJSONArray(RecommendConfigKeys.IMG_URLS_KEY);
        JSONArray jumpUrls = config.optJSONArray(RecommendConfigKeys.JUMP_URLS_KEY);
        JSONArray probs = config.optJSONArray(RecommendConfigKeys.PROBS_KEY);

        if (pkgNames == null || imgUrls == null || jumpUrls == null || probs == null) {
            return null;
        }

        // The index is drawn before the lengths are compared, so it only means something once the
        // check below confirms that all four arrays match.
        int randomIndex = pickWeightedIndex(probs);

        // The four arrays are parallel: entry i of each describes the same app, so any length
        // mismatch rejects the whole config.
        if (pkgNames.length() != imgUrls.length() ||
                pkgNames.length() != jumpUrls.length() ||
                pkgNames.length() != probs.length() ||
                pkgNames.length() <= randomIndex ||
                randomIndex == -1) {
            return null;
        }

        LogUtils.info("rcmd_pkg", "probs: " + probs.toString()
                + "-------------" + randomIndex + "    " + (TextUtils.isEmpty(pkgNames.optString(randomIndex)) ? "null" : pkgNames.optString(randomIndex)));

        // If the weighted pick is unusable, fall back to the first usable entry in array order,
        // ignoring weights. Every entry checked here whose image is not cached queues a download,
        // so a later call can succeed where this one returns null.
        if (!isPkgImageUsable(imgUrls.optString(randomIndex), pkgNames.optString(randomIndex), true)) {
            int firstIndex = -1;
            for (int i = 0; i < pkgNames.length(); ++i) {
                if (isPkgImageUsable(imgUrls.optString(i), pkgNames.optString(i), true)) {
                    firstIndex = i;
                    break;
                }
            }
            randomIndex = firstIndex;
        }

        // Reached with -1 when the fallback scan found no usable entry.
        if (randomIndex == -1) {
            return null;
        }

        item.pkgName = pkgNames.optString(randomIndex);
        item.imgUrl = imgUrls.optString(randomIndex);
        item.jumpUrl = jumpUrls.optString(randomIndex);

        return item;
    }

    /**
     * Returns null when nothing is stored for the type or the stored text is not a JSON object.
     */
    public static JSONObject parseConfigObject(String type) {
        String configSource = AppSettings.getRcmdCustomJsonData(type);

        if (TextUtils.isEmpty(configSource)) {
            return null;
        }

        JSONObject jsonResult = null;
        try {
            jsonResult = new JSONObject(configSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * @param type server下来的配置存储的key
     */
    public static JSONArray parseConfigArray(String type) {
        String configSource = AppSettings.getRcmdCustomImgPath(type);

        if (TextUtils.isEmpty(configSource)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(configSource);
        } catch (JSONException e) {
            // 有可能返回的是一个str
            e.printStackTrace();
            // A stored value that is not a JSON array is wrapped as a one-element array holding
            // the raw string.
            List<String> oneStr = new ArrayList<>(1);
            oneStr.add(configSource);
            jsonArray = new JSONArray(oneStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray;
    }


    /**
     * Reads from the local cache only. Returns null when the image is not cached and never starts
     * a download.
     */
    public static Bitmap loadBitmap(String imgUrl) {

        Bitmap bitmap = null;
        if (!isImageCached(imgUrl)) {
            return bitmap;
        }

        String imagePath = ImagePathHelper.getImagePathByUrl(imgUrl);
        bitmap = BitmapFactory.decodeFile(imagePath);

        return bitmap;
    }


    /**
     * The only test is whether a file exists at the URL's cache path. A null or empty URL counts
     * as not cached.
     */
    public static boolean isImageCached(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return false;
        }

        String imagePath = ImagePathHelper.getImagePathByUrl(imgUrl);
        File file = new File(imagePath);
        return file.exists();
    }

    /**
     * 直接判断是否可用
     *
     * @param imgUrl           图片链接
     * @param pkgName          包名
     * @param needDownloadIfno 需要在主动下载图片
     * @return true可用，否则不可用
     */
    public static boolean isPkgImageUsable(String imgUrl, String pkgName, boolean needDownloadIfno) {
        // Order matters: the download is only queued after both package checks pass. Installed
        // apps and DEFAULT_PKG entries therefore never fetch images.
        if (imgUrl == null || pkgName == null) {
            return false;
        }

        if (pkgName.equals(DEFAULT_PKG)) {
            return false;
        }

        if (AppUtils.isAppInstalled(pkgName)) {
            return false;
        }

        if (!isImageCached(imgUrl)) {
            if (needDownloadIfno) {
                downloadImage(imgUrl);
            }
            return false;
        }

        return true;
    }


    /**
     * Applies the same usability rules as isPkgImageUsable to a built item. A download is queued
     * only when the item passes both package checks and its image is missing.
     */
    public static boolean isItemReady(RecommendItem item) {
        if (item == null) {
            return false;
        }
        boolean hasCached = isImageCached(item.imgUrl);
        if (AppUtils.isAppInstalled(item.pkgName)) {
            return false;
        }

        if (TextUtils.equals(item.pkgName, DEFAULT_PKG)) {
            return false;
        }

        if (!hasCached) {
            downloadImage(item.imgUrl);
            return false;
        }

        return true;
    }

    /**
     * Deduplicates by URL. A second call for the same URL returns at once until onError or
     * onFinish removes the URL from the set. Both the check and the add happen under one lock, so
     * two threads cannot both start the same download.
     */
    public static void downloadImage(final String url) {
        synchronized (downloadingUrls) {
            if (downloadingUrls.contains(url)) {
                // 避免重复添加下载任务
                return;
            }

            downloadingUrls.add(url);
        }

        if (!TextUtils.isEmpty(url)) {
            ThreadHelper.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // The task writes to the same path that isImageCached checks, so a finished
                    // download makes the entry usable on the next lookup.
                    DownloadItem downloadItem = DownloadManager.getInstance().getOrCreateUrlTaskAt(url,
                            url,
                            null,
                            ImagePathHelper.getImagePathByUrl(url), false, new DownloadManager.DownloadCallback() {
                                @Override
                                public void onError(String errorMessage) {
                                    synchronized (downloadingUrls) {
                                        if (downloadingUrls.contains(url)) {
                                            downloadingUrls.remove(url);
                                        }
                                    }
                                    StatisticsManager.getInstance().sendWithExtra("RCMD_IMG_DOWNLOAD", "down_fail", url, false);
                                    String imagePath = ImagePathHelper.getImagePathByUrl(url);
                                    File file = new File(imagePath);
                                    // A failed download can leave a file at the cache path.
                                    // Deleting it keeps isImageCached from treating a broken image
                                    // as ready.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }

                                @Override
                                public void onFinish(String downloadUrl, String imagePath, boolean isDeleted) {
                                    synchronized (downloadingUrls) {
                                        if (downloadingUrls.contains(url)) {
                                            downloadingUrls.remove(url);
                                        }
                                    }
                                    if (!isDeleted) {
                                        StatisticsManager.getInstance().sendWithExtra("RCMD_IMG_DOWNLOAD", "down_finish", url, false);
                                    }
                                }

                                @Override
                                public void onProgress(String _url, String progress) {

                                }

                                @Override
                                public void onStart(String downloadUrl) {
                                    StatisticsManager.getInstance().sendWithExtra("RCMD_IMG_DOWNLOAD", "down_start", url, false);
                                }
                            });

                    DownloadManager.getInstance().ensureDownloadedFile(downloadItem);
                }
            });

        }
    }

    /**
     * Behaves exactly like isItemReady.
     */
    public static boolean isItemValid(RecommendItem item) {
        if (item == null) {
            return false;
        }
        boolean hasCached = isImageCached(item.imgUrl);
        if (AppUtils.isAppInstalled(item.pkgName)) {
            return false;
        }

        if (TextUtils.equals(item.pkgName, DEFAULT_PKG)) {
            return false;
        }

        if (!hasCached) {
            downloadImage(item.imgUrl);
            return false;
        }

        return true;
    }
}
