/*
 * Fetches upload settings for an app from SdkConfig.configUrl plus the app id and writes them into
 * SdkConfig and that app's AppRegistry entry. The request runs asynchronously through
 * HttpClient.get, and a static flag stops further fetches after the first successful load.
 */
package com.zenratra.sdk.dataacqu.network;

import com.zenratra.sdk.dataacqu.AppRegistry;
import com.zenratra.sdk.dataacqu.SdkConfig;
import com.zenratra.utils.Log2;

import java.util.Arrays;

import org.json.JSONObject;

public class RemoteConfig {
    private static boolean loaded = false;

    public static void fetchConfig(final String appId) {
        // The flag is shared by all app ids, so once one app loads, calls for other app ids return
        // here; it is set only when parsing succeeds.
        if (loaded) return;

        final String url = SdkConfig.configUrl + appId;
        HttpClient.get(url, null, null, false, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(HttpClient.HttpResponse response) {
                if (response.statusCode != 200) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body);
                    String code = jsonObject.optString("code");
                    if ("200".equals(code)) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // A missing data or eventUpload object throws inside the try, is logged,
                        // and leaves the flag false so a later call retries.
                        JSONObject eventUploadJson = data.optJSONObject("eventUpload");
                        int encodeGap = eventUploadJson.optInt("encodeGap", 25);
                        int encodeMount = eventUploadJson.optInt("encodeMount", 50);
                        int eventUpload = eventUploadJson.optInt("enable", 1);
                        // 解析禁用的 事件列表
                        String disEventStr = eventUploadJson.optString("disableEvents");
                        // Non-positive values fall back to the defaults: a gap of 0 becomes 25 and
                        // an amount of -3 becomes 50.
                        if (encodeMount <= 0) encodeMount = 50;
                        SdkConfig.flushIntervalSeconds = encodeGap > 0 ? encodeGap : 25;
                        SdkConfig.maxBatchSize = encodeMount;

                        AppRegistry appReg = AppRegistry.get(appId);
                        appReg.eventEnabled = eventUpload;
                        // A comma list "a,b" gives [a, b]; an absent or empty value gives a
                        // one-element list holding an empty string.
                        appReg.disabledEvents = Arrays.asList(disEventStr.split(","));

                        loaded = true;
                    }
                    Log2.debug("AppConfig " + jsonObject);
                } catch (Exception e) {
                    Log2.error(e.getMessage());
                }
            }

            @Override
            public void onError(HttpClient.HttpResponse response) {
                Log2.debug(" onResponse: error: " + response.errorMessage);
            }
        });
    }
}
