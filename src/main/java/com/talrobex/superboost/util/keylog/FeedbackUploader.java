/*
 * Uploads the key log file from KeyLogUtil, plus the logcat dump for feedback, as a multipart POST
 * on a background thread. upload checks AppSettings.isLogUpload and gathers the paths. It hands
 * them to uploadAsync, whose single-thread executor runs uploadPaths. uploadPaths sends a lone
 * file as it is or zips its directory when there are several files, then calls uploadFile, deletes
 * the archive and reports through UploadCallback. A successful upload also clears logcat through
 * LogcatUtil.
 */
package com.talrobex.superboost.util.keylog;

import android.text.TextUtils;

import com.talrobex.framework.util.HashUtils;
import com.talrobex.framework.log.LogUtils;
import com.talrobex.superboost.apps.AppSettings;
import com.talrobex.superboost.net.HttpClient;
import com.talrobex.superboost.util.ZipUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedbackUploader {
    private static final String TAG = "KeyLog";

    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_CRASH = "crashLog";

    public static int ERROR_UPLOAD = -1;
    public static int ERROR_EMPTY = -2;

    /**
     * One OkHttpClient shared by every upload of the singleton.
     */
    OkHttpClient client = new OkHttpClient();
    private static volatile FeedbackUploader instance;
    /**
     * Created lazily in uploadAsync; having one thread means queued uploads run one after another,
     * in submission order.
     */
    private static volatile ExecutorService executor;

    
    private FeedbackUploader(){

    }

    private void uploadPaths(List<String> paths, String type, String info, UploadCallback callback) {
        if (paths == null || paths.isEmpty()) {
            LogUtils.debug(TAG, "upload fail: paths == null");
            if (callback != null) {
                callback.onError(ERROR_EMPTY);
            }
            return ;
        }

        // With one path that file is sent directly; for example, a crash upload sends only the key
        // log file.
        String uploadFilePath = paths.get(0);
        if (paths.size() > 1) {
            // This zips the whole parent directory of the first path, not just the listed files;
            // for upload's two paths that is the keylog directory holding both logs.
            uploadFilePath = compressToZip(new File(paths.get(0)));
        }

        // compressToZip returns an empty string on failure, which ends the attempt here with
        // ERROR_EMPTY.
        if (TextUtils.isEmpty(uploadFilePath)) {
            LogUtils.debug(TAG, "uploadFilePath is empty");
            if (callback != null) {
                callback.onError(ERROR_EMPTY);
            }
            return ;
        }

        boolean ret = false;
        try {
            ret = uploadFile(new File(uploadFilePath), type, info);
        } catch (Exception e) {
            LogUtils.debug(TAG, "upload fail:" + e.getMessage());
            if (callback != null) {
                callback.onError(ERROR_EMPTY, e);
            }
            return ;
        }

        LogUtils.debug(TAG, "upload finish ret=" + ret);
        // The temporary archive is removed after every attempt, whether it succeeded or not; a
        // single path that itself ends in .zip is deleted too.
        if (uploadFilePath.endsWith(".zip")) {
            deleteFile(uploadFilePath);
        }
        if (ret) {
            if (callback != null) {
                callback.onSuccess();
            }
            // 上传成功后，删除logcat 日志
            LogcatUtil.clearLogcat();
        } else {
            if (callback != null) {
                callback.onError(ERROR_UPLOAD);
            }
        }
    }

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to threads
     * that skip the synchronized block.
     */
    public static FeedbackUploader getInstance() {
        if(instance == null){
            synchronized (FeedbackUploader.class){
                if(instance == null) {
                    instance = new FeedbackUploader();
                }
            }
        }

        return instance;
    }

    /**
     * For TYPE_FEEDBACK two paths are queued, the key log and the logcat file, so uploadPaths zips
     * them; any other type sends the key log alone. When the setting is off, nothing is queued and
     * the callback is never called.
     */
    public void upload(final String type, final String info, final UploadCallback callback) {
        if(AppSettings.isLogUpload()) {
            List<String> paths = new ArrayList<String>();
            paths.add(KeyLogUtil.getLogFilePath());
            if (TextUtils.equals(type, TYPE_FEEDBACK)) {
                paths.add(KeyLogFiles.getLogcatPath());
            }

            uploadAsync(paths, type,info, callback);
        }else{
            LogUtils.debug(KeyLogUtil.TAG,"云控上报关键行为日志为关");
        }
    }

    /**
     * Returns at once; the callback later runs on the executor thread, not on the caller's thread.
     */
    public void uploadAsync(final List<String> paths, final String type, final String info, final UploadCallback callback){
        if(executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        if(executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    uploadPaths(paths,type,info,callback);
                }
            });
        }
    }

    /**
     * The archive sits directly in filesDir while the source is filesDir/keylog, so the archive is
     * never inside the directory being zipped.
     */
    private String compressToZip(File file) {
        try {
            String zipPath = KeyLogFiles.getZipPath();
            // Removing any earlier archive first keeps the exists check below from passing on a
            // stale file.
            deleteFile(zipPath);
            File zipFile = ZipUtils.zipFile(file.getParentFile().getAbsolutePath(), zipPath);
            if (zipFile.exists()) {
                return zipFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, e.getMessage());
        }
        // An empty string signals failure to uploadPaths.
        return "";
    }

    private void deleteFile(String zipPath) {
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     *
     * @param file 上传的单个文件
     * @param feedbackType 上传的类型
     * @param packageName 上传的标识
     * @return 是否上传成功
     */
    private boolean uploadFile(File file, String feedbackType, String packageName) {

        try {

            LogUtils.debug(TAG, "uploadFile:" + file + " type=" + feedbackType + " idKey=" + packageName);

            // The id form part is the hex form of a digest of the info string that uploadPaths
            // passes in, not the raw string.
            String idValue = HashUtils.toHex(HashUtils.digest(packageName));
            // 构造请求体
            RequestBody fileBody;
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // With a null file the form gets no parts at all, not even type and id.
            if (file != null) {
                fileBody = RequestBody
                        .create(MediaType.parse("application/octet-stream"), file);
                builder.addFormDataPart("filedata", file.getName(), fileBody);
                builder.addFormDataPart("type", feedbackType);
                builder.addFormDataPart("id", idValue);
            }

            MultipartBody filedata = builder.build();

            Request.Builder callBuilder = new Request.Builder();
            callBuilder.url(HttpClient.serverUrl("https://feedback.example/api/update")).post(filedata);
            //创建请求
            Request request = callBuilder.build();
            // try-with-resources closes the response; isSuccessful means a 2xx status, and any
            // other status falls through to false.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    return true;
                }
            }

        } catch (Exception e) {
            // Any exception while building or sending is swallowed and reported as false, which
            // uploadPaths turns into ERROR_UPLOAD.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * onError receives ERROR_EMPTY for no paths, a zip that could not be made or a thrown upload. It
     * receives ERROR_UPLOAD when uploadFile returns false.
     */
    public interface UploadCallback {
        void onSuccess();
        void onError(int errorCode, Exception... e);
    }

}
