/*
 * Loads SDK configuration from two asynchronous sources and hands the merged OtherConfig to one
 * ConfigCallback. init starts a server lookup keyed by app name and version, which sets the
 * real-name flags, and a download of a per-app JSON keyed by the union app id, which sets the
 * privacy fields. Each source, or its local fallback when its key is missing, calls notifyCallback
 * once. The callback fires only after both sources have reported. Keys are read from manifest
 * meta-data first and from the UnionConfig.json asset second.
 */
package com.mellador.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.a.a.HttpError;
import com.mellador.a.a.HttpRequest;
import com.mellador.a.a.HttpResponse;
import com.mellador.a.a.i;
import com.mellador.common.bean.BmsConfig;
import com.mellador.common.bean.OtherConfig;
import com.mellador.common.callback.ConfigCallback;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigManager {
    /**
     * Starts false. It is set from the server's rnAuth, from the REAL_NAME_AUTH meta-data, or to
     * true when the request fails.
     */
    private boolean realNameAuth = false;
    private ConfigCallback callback;

    /**
     * Counts notifyCallback calls across all init runs and is never reset.
     */
    private AtomicInteger callCount;
    /**
     * One object is changed in place by both loaders and passed to the callback.
     */
    private OtherConfig otherConfig;

    private SdkConfigManager() {
        callCount = new AtomicInteger();
        otherConfig = new OtherConfig();
    }

    public static SdkConfigManager getInstance() {
        return ConfigManagerHolder.INSTANCE;
    }

    private static final class ConfigManagerHolder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    public boolean getRealNameAuth() {
        return realNameAuth;
    }

    private void setRealNameAuth(boolean realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public void init(ConfigCallback callback) {
        String unionAppId = getUnionAppId();
        // The callback must be stored before loadBmsConfig, because that method can call
        // notifyCallback synchronously when its keys are missing.
        this.callback = callback;
        loadBmsConfig();
        if (!TextUtils.isEmpty(unionAppId)) {
            String url = "https://cdn.example/union_sdk/v1.1/pro/game/common/" + unionAppId + ".json";
            HttpRequest.Builder builder = new HttpRequest.Builder(HttpRequest.Method.GET)
                    .url(url);
            i<OtherConfig> request = new i<OtherConfig>(false) {
                @Override
                public void onSuccess(HttpResponse<OtherConfig> response) {

                }

                @Override
                public void onResponse(String content){
                    Gson gson = new Gson();
                    try {
                        OtherConfig config = gson.fromJson(content, OtherConfig.class);
                        // privacyOpen and statInterval are copied as received. The two links keep
                        // their earlier values when the response leaves them empty.
                        otherConfig.privacyOpen = config.privacyOpen;
                        if (!TextUtils.isEmpty(config.privacyLink)) {
                            otherConfig.privacyLink = config.privacyLink;
                        }
                        if (!TextUtils.isEmpty(config.termsLink)) {
                            otherConfig.termsLink = config.termsLink;
                        }
                        otherConfig.statInterval = config.statInterval;
                    } catch (Exception ignored) {

                    }

                    notifyCallback();
                }
                @Override
                public void onFail(HttpError<OtherConfig> response) {
                    // If the download fails, privacy is switched on.
                    otherConfig.privacyOpen = 1;
                    notifyCallback();
                }
            };
            // Set the request's retry count through reflection.
            try {
                Class clazz = Class.forName("com.mellador.a.a.i");
                Field field = clazz.getDeclaredField("retryCount");
                field.setAccessible(true);
                field.set(request, 3);
            } catch (Exception ex) {
                // If the field cannot be set, the stack trace is printed and the request is still
                // sent.
                ex.printStackTrace();
            }
            HttpRequest call = builder.build();
            request.setRequestParams(call);
            // Each of the connect, read and write timeouts is 5000 ms.
            call.newCall().connectTimeout(5000L)
                    .readTimeout(5000L)
                    .writeTimeout(5000L)
                    .enqueue(request);
        } else {
            // Without an app id, privacy defaults to on and this source reports at once.
            otherConfig.privacyOpen = 1;
            notifyCallback();
        }

    }

    // Called once by each of the two config loads; the callback fires on every second call.
    private synchronized void notifyCallback() {
        // For example, the server lookup reports first (count 1, no callback) and the JSON then
        // reports (count 2, callback). A second init uses counts 3 and 4 and fires again on 4.
        int count = callCount.addAndGet(1);
        if (count % 2 == 0) {
            if (callback != null) {
                callback.onConfigLoaded(otherConfig);
            }
        }
    }

    /**
     * Works out the app name and version. If both are found it posts them to the config server;
     * otherwise it reads the REAL_NAME_AUTH meta-data and reports at once.
     */
    private void loadBmsConfig() {
        String bmsAppName = "";
        String bmsVersion = "";
        try {
            PackageManager pm = CommonUtils.getContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(CommonUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.containsKey("BMS_CONFIG_APP_NAME")) {
                bmsAppName = ai.metaData.getString("BMS_CONFIG_APP_NAME", "");
                // The version is read only when the app-name key is present in meta-data.
                bmsVersion = ai.metaData.getString("BMS_CONFIG_VERSION", "");
            }
        } catch (Exception ignored) {

        }
        if (TextUtils.isEmpty(bmsAppName)) {
            String unionConfig = readUnionConfig();
            if (!TextUtils.isEmpty(unionConfig)) {
                try {
                    JSONObject json = new JSONObject(unionConfig);
                    // getString throws when the key is missing. The exception is swallowed and the
                    // name stays empty.
                    bmsAppName = json.getString("bmsAppName");
                } catch (JSONException ignored) {

                }
            }
        }

        if (TextUtils.isEmpty(bmsVersion)) {
            try {
                // Falls back to the installed package's versionName.
                bmsVersion = CommonUtils.getContext().getPackageManager().getPackageInfo(CommonUtils.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (!TextUtils.isEmpty(bmsAppName) && !TextUtils.isEmpty(bmsVersion)) {
            String url = "https://api.example/common/config/v2/info";
            HttpRequest.Builder builder = new HttpRequest.Builder(HttpRequest.Method.POST)
                    .url(url)
                    .param("version", bmsVersion)
                    .param("app_name", bmsAppName);
            i<BmsConfig> request = new i<BmsConfig>(false) {
                @Override
                public void onSuccess(HttpResponse<BmsConfig> response) {
                    // These mappings invert the server flags. For example, rnAuth 0 gives
                    // realNameAuth true and realNameAuthOpen 1, while rnAuth 1 gives false and 0.
                    // rnAuthApi 1 gives apiAuth 0, and any other value gives 1.
                    setRealNameAuth(response.data.rnAuth == 0);
                    otherConfig.realNameAuthOpen = response.data.rnAuth == 1 ? 0 : 1;
                    otherConfig.apiAuth = response.data.rnAuthApi == 1 ? 0 : 1;
                    otherConfig.skipAuth = response.data.rnNoAuthBtn == 1 ? 0 : 1;
                    // Marks the values as coming from the server. The failure path leaves this
                    // field unchanged.
                    otherConfig.fromServer = 1;

                    notifyCallback();
                }

                @Override
                public void onFail(HttpError<BmsConfig> response) {
                    // On failure, real-name auth is switched on and both API auth and the skip
                    // option are switched off.
                    setRealNameAuth(true);
                    otherConfig.realNameAuthOpen = 1;
                    otherConfig.apiAuth = 0;
                    otherConfig.skipAuth = 0;
                    notifyCallback();
                }
            };
            // Set the request's retry count through reflection.
            try {
                Class clazz = Class.forName("com.mellador.a.a.i");
                Field field = clazz.getDeclaredField("retryCount");
                field.setAccessible(true);
                field.set(request, 3);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            HttpRequest call = builder.build();
            request.setRequestParams(call);
            call.newCall().connectTimeout(5000L)
                    .readTimeout(5000L)
                    .writeTimeout(5000L)
                    .enqueue(request);
        } else {
            try {
                PackageManager pm = CommonUtils.getContext().getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(CommonUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
                // realNameAuth changes only if the key exists. Otherwise it keeps its earlier
                // value.
                if (ai.metaData != null && ai.metaData.containsKey("REAL_NAME_AUTH")) {
                    setRealNameAuth(ai.metaData.getBoolean("REAL_NAME_AUTH", false));
                }
            } catch (Exception ignored) {

            }
            notifyCallback();
        }
    }


    /**
     * Returns the manifest UNION_APP_ID if it is not empty, then unionSdkAppId from
     * UnionConfig.json, and otherwise an empty string. A missing JSON key throws and also leads to
     * the empty result.
     */
    public String getUnionAppId() {
        try {
            if (CommonUtils.getContext() == null) {
                return "";
            }
            PackageManager pm = CommonUtils.getContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(CommonUtils.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                String unionSdkAppId=ai.metaData.getString("UNION_APP_ID");
                if (!TextUtils.isEmpty(unionSdkAppId)){
                    return unionSdkAppId;
                }
            }
            String unionConfig = readUnionConfig();
            if (!TextUtils.isEmpty(unionConfig)) {
                JSONObject json = new JSONObject(unionConfig);
                String unionSdkAppId=json.getString("unionSdkAppId");
                if (!TextUtils.isEmpty(unionSdkAppId)){
                    return unionSdkAppId;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the asset's text, or an empty string on any failure, including a missing file or a
     * missing context, because both catch blocks swallow the error.
     */
    public String readUnionConfig() {
        try {
            AssetManager am = CommonUtils.getContext().getAssets();
            InputStream inputStream = am.open("UnionConfig.json");
            return CommonUtils.readString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (Throwable throwable) {
            return "";
        }


    }
}
