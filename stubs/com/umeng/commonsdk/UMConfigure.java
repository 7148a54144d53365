// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure), which no registry serves.
package com.umeng.commonsdk;

public class UMConfigure {
    public static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
