package com.zenratra.sdk.dataacqu;

/**
 * Candidate hosts. hosts and apiHosts line up by index: the first host that answers a HEAD makes its
 * API host the upload base. No real hosts are known, so these are placeholders; a run sets its own.
 */
public class HostConfig {
    public static String[] hosts = {"https://eas.example/ping"};
    public static String[] apiHosts = {"https://eas.example"};
    public static String[] NTP_HOSTS = {"ntp1.example", "ntp2.example"};
}
