/*
 * Sends batched JSON requests to the API server over one shared OkHttpClient. Each batch starts
 * from cached device and app fields plus a fresh timestamp, and nests every module's payload by
 * name. The batch is then encrypted, encoded, signed into the URL token and posted as a form
 * field. A reply counts only when the HTTP call succeeds and errno is 0. Its modules object is
 * then split by name and passed to each module's onResult, on the main thread or on the caller's
 * thread.
 */
package com.talrobex.superboost.net;

import android.os.Build;
import android.text.TextUtils;

import com.talrobex.framework.log.LogUtils;
import com.talrobex.framework.util.collection.CollectionUtils;
import com.talrobex.framework.util.CryptoUtils;
import com.talrobex.framework.util.ThreadHelper;
import com.talrobex.superboost.base.AppConfig;
import com.talrobex.superboost.util.CpuHelper;
import com.talrobex.superboost.util.DeviceId;
import com.talrobex.superboost.util.FileSizeFormatter;
import com.talrobex.superboost.util.MemoryInfo;
import com.talrobex.superboost.util.StorageUtil;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = "HttpClient";

    public interface ApiUrls {

        public static final String UPDATE_URL = "https://api.appclone.example/api/update";

        /**
         * The %s is filled with sign(data). serverUrl runs before formatting, and the placeholder
         * survives because it sits after the host.
         */
        public static final String URL_FORMAT = "https://api.appclone.example/api?token=%s";
    }

    /**
     * System property naming a server (scheme, host and port, e.g. "http://127.0.0.1:8080") that
     * every server URL of the app goes to instead of the host written in the code. Unset, the URLs
     * stay as written.
     */
    public static final String SERVER_PROPERTY = "superboost.server";

    private static HttpClient instance;
    /**
     * Created on first use and reused for every call, so all requests share its connection pool.
     */
    private static OkHttpClient client;

    private HttpClient() {
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }

        return client;
    }

    /**
     * The URL with its scheme and host replaced by the server that SERVER_PROPERTY names, if any.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }

        return instance;
    }

    /**
     * Device and app fields serialized once at class load and copied into every request. If
     * building them throws, the field stays null and buildBaseObject then returns null.
     */
    private static String baseParams;
    static {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("appVer", 50081);
            jsonObject.put("channel", AppConfig.channelName);
            jsonObject.put("mid", DeviceId.getMid());
            jsonObject.put("cpu_id", CpuHelper.getCpuId());
            jsonObject.put("ram_size", MemoryInfo.getTotalMemoryMb());

            // rom_size is sent as the formatted text from FileSizeFormatter, not as a raw byte
            // count.
            jsonObject.put("rom_size", FileSizeFormatter.formatBytes(StorageUtil.getTotalSize()));
            jsonObject.put("lang", AppConfig.languageCode);
            jsonObject.put("user_country",AppConfig.countryCode);
            jsonObject.put("area", "apse");
            baseParams = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.error(TAG, e);
        }
    }


    /**
     * Posts on a background thread, then calls onResult on the main thread. success means the
     * server answered with errno 0, and data is that module's section, which is null if the reply
     * lacks it.
     */
    public void requestModule(final ApiModule module) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = postModule(module);
                if (module != null) {
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = null;
                            if (result != null) {
                                json = result.optJSONObject(module.getModuleName());
                            }
                            module.onResult(result != null, json);
                        }
                    });
                }
            }
        });
    }

    private JSONObject postModule(ApiModule module) {
        return postModules(CollectionUtils.toList(module));
    }

    /**
     * Sends all modules in one request, so every callback sees the same success flag and a failed
     * post fails them all.
     */
    public void requestModules(final List<ApiModule> modules) {
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = HttpClient.this.postModules(modules);
                if (modules != null) {
                    ThreadHelper.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ApiModule module : modules) {
                                JSONObject json = null;
                                if (result != null) {
                                    json = result.optJSONObject(module.getModuleName());
                                }
                                module.onResult(result != null, json);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocks on OkHttp's execute, so it must not run on Android's main thread. It returns the
     * whole modules object without calling onResult, or null for a null module or any failure.
     */
    public JSONObject fetchModule(ApiModule module) {
        if (module != null) {
            List<ApiModule> list = new ArrayList<ApiModule>(1);
            list.add(module);

            return HttpClient.this.postModules(list);
        } else {
            LogUtils.error(TAG, "shit, module is null");
        }
        return null;
    }

    /**
     * Only the HTTP status decides the result; any exception, including a network failure, counts
     * as false.
     */
    public boolean isSuccessful(Request request) {
        boolean result = false;
        try (Response response = getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                result = true;
            }
        } catch (Throwable e) {
            LogUtils.warn(TAG, e);
        }

        return result;
    }

    private JSONObject postModules(List<ApiModule> modules) {
        // An empty list sends nothing and returns null.
        if (CollectionUtils.isEmpty(modules)) {
            LogUtils.error(TAG, "shit, module list is empty");
            return null;
        }

        JSONObject postData = null;
        JSONObject allModules = null;


        // A null base object makes the put below throw inside the try, so the call then returns
        // null.
        postData = buildBaseObject();
        try {
            allModules = new JSONObject();
            for (ApiModule module : modules) {
                // Modules with an empty name or a null payload are left out without stopping the
                // batch. getPostData is called up to three times per module, so it must return the
                // same data each time.
                if (!TextUtils.isEmpty(module.getModuleName())) {
                    if (module.getPostData() != null) {
                        allModules.put(module.getModuleName(), module.getPostData());
                        LogUtils.debug(TAG, module.getModuleName(), module.getPostData().toString());
                    } else {
                        LogUtils.error(TAG, String.format("shit, module %s post null object", module.getModuleName()));
                    }
                } else {
                    LogUtils.error(TAG, String.format("shit, module %s got empty moduleName", module.getClass().getSimpleName()));
                }
            }
            // Shape sent: the base fields, t, and a modules object that maps each name to its
            // payload.
            postData.put("modules", allModules);
        } catch (Throwable e) {
            LogUtils.error(TAG, "shit, construct post data failed, module list: " + modules.toString(), e);
            return null;
        }

        // The token is computed over exactly the string sent in the data field, so both must come
        // from this one value.
        String data = CryptoUtils.encode(CryptoUtils.encrypt(postData.toString()));
        String url = String.format(serverUrl(ApiUrls.URL_FORMAT), sign(data));
        FormBody formBody = new FormBody.Builder()
                .add("data", data).build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try (Response response = getClient().newCall(request).execute()) {
            // The body is read before the status check so the failure log can show it;
            // try-with-resources closes the response on every path.
            String resultStr = response.body().string();
            if (response.isSuccessful() && !TextUtils.isEmpty(resultStr)) {
                JSONObject resultJson = null;
                boolean success = false;
                try {
                    resultJson = new JSONObject(resultStr);
                    // A missing errno defaults to -1, so only an explicit 0 counts as success. A
                    // successful reply without a modules object still returns null.
                    success = resultJson.optInt(ResponseKeys.ERRNO_KEY, -1) == 0;
                    LogUtils.debug(TAG,
                            String.format("success to get result from examplecorp server, errno=%d, msg=%s",
                                    resultJson.optInt(ResponseKeys.ERRNO_KEY, -1), resultJson.optString("msg")));
                    if (success) {
                        return resultJson.optJSONObject("modules");
                    }
                } catch (Throwable e) {
                    LogUtils.error(TAG, "invalid response: " + resultStr, e);
                }
            } else {
                LogUtils.error(TAG, "post failed, responseCode:" + response.code() + " str:" + resultStr);
            }
        } catch (Throwable e) {
            LogUtils.error(TAG, "post failed becoz of unknown reason", e);
        }

        return null;
    }

    /**
     * Synchronous form of requestModules: callbacks run on the calling thread, and the return
     * value tells whether the post succeeded (false for a null list).
     */
    public boolean fetchModules(List<ApiModule> modules) {
        boolean success = true;
        JSONObject result = postModules(modules);
        if (modules != null) {
            for (ApiModule module : modules) {
                module.onResult(result != null, result != null ? result.optJSONObject(module.getModuleName()) : null);
            }
        }

        success = result != null;
        return success;
    }

    private static String sign(String content) {
        // Double MD5 with fixed text around the inner hash. The server has to apply the same
        // wrapping, so changing either text makes every token invalid.
        return CryptoUtils.md5("SIGN_SALT_PREFIX_" + CryptoUtils.md5(content) + "_SIGN_SALT_SUFFIX");
    }


    public static JSONObject buildBaseObject() {
        try {
            // Parses a fresh copy on each call, so the added timestamp and module data never touch
            // the cached string.
            JSONObject object = new JSONObject(HttpClient.baseParams);
            object.put("t", System.currentTimeMillis());
            return object;
        } catch (Throwable e) {
            LogUtils.warn(TAG, "build base object failed", e);
        }

        return null;
    }


    /**
     * Returns the body only for a 2xx status; any other status or an exception gives null.
     */
    public String executeForBody(Request request) {
        String bodyStr = null;
        try (Response response = getClient().newCall(request).execute()) {
            String resultStr = response.body().string();

            if (response.isSuccessful()) {
                bodyStr = resultStr;
            }
        } catch (Throwable e) {
            LogUtils.warn(TAG, e);
        }

        return bodyStr;
    }
}
