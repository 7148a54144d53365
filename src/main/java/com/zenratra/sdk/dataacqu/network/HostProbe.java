/*
 * Races a HEAD request to every candidate host on a pool with one thread per host, and switches
 * SdkConfig's API host to the match for the first host answering 200. HostConfig.hosts and
 * HostConfig.apiHosts are paired by index, so both must list hosts in the same order.
 */
package com.zenratra.sdk.dataacqu.network;

import com.zenratra.sdk.dataacqu.HostConfig;
import com.zenratra.sdk.dataacqu.SdkConfig;
import com.zenratra.utils.Log2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HostProbe {

    private static HostProbe instance;
    private ExecutorService executor;
    private volatile boolean probeDone = false;

    private HostProbe() {
        executor = Executors.newFixedThreadPool(HostConfig.hosts.length);
    }

    public static HostProbe getInstance() {
        if (instance == null) {
            instance = new HostProbe();
        }
        return instance;
    }

    public void probeHosts() {
        if (probeDone) return;
        final String[] cands = HostConfig.hosts;
        for (final String host : cands) {
            // If no host ever answers 200, probeDone stays false and the pool stays open, so a
            // later call probes again.
            if (executor.isShutdown()) return;
            try {
                executor.execute(() -> checkHost(host));
            } catch (Exception e) {
                Log2.error(e.getMessage());
            }
        }
    }

    private void checkHost(String host) {
        HttpClient.HttpResponse response = HttpClient.head(host);
        if (response.statusCode == 200) {
            synchronized (this) {
                // The lock and flag let only the first 200 response pick the host; shutdownNow
                // then interrupts the other checks.
                if (probeDone) return;
                for (int i = 0; i < HostConfig.hosts.length; i++) {
                    if (HostConfig.hosts[i].equals(host)) {
                        SdkConfig.apiHost = HostConfig.apiHosts[i];
                        SdkConfig.baseUrl = SdkConfig.apiHost;
                    }
                }
                probeDone = true;
            }
            executor.shutdownNow();
        }
    }
}
