package com.zenratra.sdk.dataacqu;

/**
 * Settings of the data SDK. The static fields are the upload settings (the remote settings update
 * them); baseUrl and configUrl are the hosts, which a run or test may point at any server.
 */
public class SdkConfig {
    /** Upload base; uploads go to baseUrl + uploadPath. */
    public static String baseUrl = "https://eas.example";
    /** Remote settings are read from configUrl + appId. */
    public static String configUrl = "https://epcfg.example/sapi/v1/config/";
    public static String apiHost;
    /** Seconds between sends. */
    public static int flushIntervalSeconds = 25;
    /** Events per upload; this many stored events send at once. */
    public static int maxBatchSize = 50;

    private static final SdkConfig instance = new SdkConfig();

    public String uploadPath = "/sapi/v1/data";
    public String fid;
    public String deviceId;
    public String environment;
    public String osVersion;
    public String deviceVendor;
    public String deviceModel;
    public String deviceType;
    public String language;
    public String zone;
    public String store;
    public String reg;
    public String platform = "android";
    public String pkgName;
    public String currentVersion;
    public String sdkVersion = "1.0.0";
    public int dpiHeight;
    public int dpiWidth;

    public static SdkConfig getInstance() {
        return instance;
    }
}
