/*
 * Holds a server-corrected clock for the SDK. startSync queries every host in HostConfig.NTP_HOSTS
 * in parallel through querySource. The first host that answers sets the offset, notifies the
 * listener, marks the clock synced and stops the pool. currentDate then extrapolates from that
 * sync point using elapsed realtime, and it falls back to the device clock before any sync.
 */
package com.zenratra.sdk.dataacqu.network;

import android.os.SystemClock;
import android.text.format.DateUtils;

import com.zenratra.sdk.dataacqu.HostConfig;
import com.zenratra.utils.Log2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServerClock {
    public boolean synced = false;
    private long syncStartElapsed;//开始时间
    /**
     * Used as the socket timeout in each host's NtpClient call.
     */
    private final int timeoutMs = 3000;//超时时间

    private long syncWallTime;
    private long syncElapsedRealtime;
    private long offset;
    private static ServerClock instance;

    private ServerClock() {
        // The pool has one thread per NTP host, so all hosts are queried at the same time.
        executor = Executors.newFixedThreadPool(HostConfig.NTP_HOSTS.length);
    }

    public static ServerClock getInstance() {
        if (instance == null) {
            instance = new ServerClock();
        }
        return instance;
    }

    public boolean hasOffset = false;
    public boolean syncing = false;
    private ExecutorService executor;

    public void startSync() {

        // Once synced, a further call only repeats the listener notification.
        if (synced) {
            if (listener != null) {
                listener.onSynced();
            }
            return;
        }
        // A sync still unfinished after ten seconds, which isSynced no longer waits for, starts
        // again.
        if (syncing && !isSynced()) {
            return;
        }
        syncing = true;
        // This start time is what lets isSynced report true after ten seconds.
        syncStartElapsed = SystemClock.elapsedRealtime();
        //执行时间同步
        String[] sources = HostConfig.NTP_HOSTS;
        //多线程进行同步
        for (String host : sources) {
            // After the first success, shutdownNow leaves the pool unable to accept tasks, so the
            // loop stops submitting.
            if (executor.isShutdown()) {
                break;
            }
            try {
                executor.execute(() -> querySource(host));
            } catch (Exception e) {
                Log2.error(e.getMessage());
            }
        }
    }

    /**
     * 从单个网络源中查询时间
     */
    private void querySource(String source) {
        NtpClient client = new NtpClient();
        //执行时间同步
        if (client.syncWithServer(source, timeoutMs)) {
            // The lock lets only the first successful host record its result; later successes see
            // synced and return.
            synchronized (this) {
                if (synced) {
                    return;
                }
                //重设为最新时间
                syncElapsedRealtime = SystemClock.elapsedRealtime();
                offset = client.getOffset();
                // syncWallTime is the server-corrected wall time at the moment syncElapsedRealtime
                // was read.
                syncWallTime = System.currentTimeMillis() + client.getOffset();
                hasOffset = true;
                if (listener != null) {
                    listener.onSynced();
                }
                synced = true;
                // Stops the pool and interrupts the queries still running.
                executor.shutdownNow();
            }
        }
    }

    public static String getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        // getRawOffset leaves out daylight saving. For example, -12600000 ms is -210 minutes,
        // which gives hour 3, minute 30 and the string "-0330".
        int offset = tz.getRawOffset() / 60000;
        int minute = Math.abs(offset) % 60;
        int hour = Math.abs(offset) / 60;
        int plus = offset >= 0 ? '+' : '-';
        StringBuilder builder = new StringBuilder(9);
        builder.append((char) plus);
        appendPadded(builder, 2, hour);
        appendPadded(builder, 2, minute);
        return builder.toString();
    }

    private static void appendPadded(StringBuilder sb, int len, int n) {
        String value = Integer.toString(n);
        // Pads on the left and never truncates: with len 2, n = 5 gives "05" and n = 123 gives
        // "123".
        for (int pad = len - value.length(); pad > 0; pad--) {
            sb.append('0');
        }
        sb.append(value);
    }

    /**
     * 获取校准后的当前时间
     *
     * @return 当前时间
     */
    public synchronized Date currentDate() {
        long currentElapsedRealtime = SystemClock.elapsedRealtime();
        // Before any sync the device clock is used. After a sync, with syncWallTime W set at
        // elapsed 5000, a call at elapsed 8000 returns W + 3000, unaffected by later changes to
        // the device clock.
        if (syncElapsedRealtime == 0) {
            return new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + currentElapsedRealtime);
        } else {
            return new Date(currentElapsedRealtime - syncElapsedRealtime + syncWallTime);
        }
    }

    /**
     * 获取当前时间戳
     *
     * @return 当前时间戳
     */
    public long currentTimeMillis() {
        return currentDate().getTime();
    }

    /**
     * 格式化获取当前时间
     *
     * @param pattern 格式表达式
     * @return 格式化后的时间
     */
    public String formatNow(String pattern) {
        Date date = new Date(currentTimeMillis());
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 判断时间是否同步/依然处于同步状态超过十秒
     *
     * @return 已同步或同步已超过十秒则返回true
     */
    public boolean isSynced() {
        // A sync that has run for over ten seconds also counts, even if no host answered;
        // hasOffset tells whether a server offset was actually obtained.
        return synced || (syncing && syncStartElapsed < SystemClock.elapsedRealtime() - DateUtils.SECOND_IN_MILLIS * 10);
    }

    /**
     * 设置时间同步监听器
     *
     * @param listener 时间同步监听器
     */
    public void setListener(SyncListener listener) {
        // Only the first listener is kept; later calls are ignored.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    private SyncListener listener = null;

    public interface SyncListener {
        void onSynced();
    }
}
