/*
 * Buffers analytics records in a local SQLite store and uploads them in batches from two
 * background threads. addEvent and addUser tag a record with its table and hand it to the save
 * thread. That thread converts the record to JSON, writes it through EventStore, then asks the
 * send thread for an immediate or a delayed upload, depending on how many events are stored. The
 * send thread merges repeated requests, builds or reuses a payload, posts it and reschedules
 * itself after each run. init must run before the other instance methods, because it creates the
 * store and both workers.
 */
package com.zenratra.sdk.dataacqu.g;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenratra.sdk.dataacqu.DataRecord;
import com.zenratra.sdk.dataacqu.SdkConfig;
import com.zenratra.sdk.dataacqu.network.CounterStore;
import com.zenratra.sdk.dataacqu.network.EventJsonBuilder;
import com.zenratra.sdk.dataacqu.network.HttpClient;
import com.zenratra.sdk.dataacqu.network.IdUtils;
import com.zenratra.sdk.dataacqu.network.NetworkMonitor;
import com.zenratra.sdk.dataacqu.network.ServerClock;
import com.zenratra.sdk.dataacqu.network.StringUtils;
import com.zenratra.utils.Log2;

import org.json.JSONObject;

public class DataManager {

    private static DataManager instance;
    private EventStore store;
    private SendWorker sendWorker;
    private SaveWorker saveWorker;
    /**
     * Set to false only while the HTTP post is in flight and set back to true after either
     * outcome; sendPending returns early while it is false.
     */
    private boolean continueSending = true;
    private Context appContext;
    private DataManager() {

    }

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Supplies the store that init uses. It returns the shared EventStore singleton, and a
     * subclass can override it to provide a different store before the workers start.
     */
    protected EventStore createStore(Context context) {
        return EventStore.getInstance(context);
    }

    /**
     * Creates the store before the workers because both worker threads read the store field.
     * Calling init again starts two more HandlerThreads and replaces the workers.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        store = createStore(appContext);

        sendWorker = new SendWorker();
        saveWorker = new SaveWorker();
    }
    /**
     * Runs on the caller's thread and chooses an immediate or a delayed send by the current event
     * count.
     */
    public void flush() {
        saveWorker.flushOrSchedule();
    }

    public void addEvent(DataRecord data) {
        // The table name decides which SQLite table the save thread writes to; only "event" rows
        // count toward the batch threshold.
        data.tableName = "event";
        saveWorker.enqueue(data);
    }

    public void addUser(DataRecord data) {
        data.tableName = "user";
        saveWorker.enqueue(data);
    }

    // message 0: send request, message 1: a send is running
    public class SendWorker {
        private final Handler handler;
        private final Object lock = new Object();
        SendWorker() {
            HandlerThread thread = new HandlerThread("eas.sdk.sendWorker", 1);
            thread.start();
            handler = new SendHandler(thread.getLooper());
        }

        /**
         * Does not check for a request that is already pending, so duplicates can queue;
         * handleMessage removes the extra code 0 messages when it starts.
         */
        void sendNow() {
            synchronized (lock) {
                if(handler != null && !handler.hasMessages(1)){
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }
        /**
         * Unlike sendNow, it also skips when any request is pending, so periodic and
         * save-triggered delayed requests never stack, and the earlier pending request keeps its
         * own time.
         */
        void sendDelayed(long delay) {
            synchronized (lock) {
                if(handler != null && !handler.hasMessages(0) && !handler.hasMessages(1)) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        }
        /**
         * Runs only on the send thread. A payload that a failed post left in "data_cache" is
         * resent before new rows are read, because buildPayload deletes the rows it reads and the
         * cache is their only remaining copy.
         */
        private void sendPending() {
            boolean isNetworkAvailable = NetworkMonitor.getInstance().isNetworkAvailable();//网络状态
            boolean isCalibrated = ServerClock.getInstance().isSynced();//服务器时间是否校准
            Log2.debug("send check isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,isContinueSending: " + continueSending);
            if(isNetworkAvailable && isCalibrated) {

                if(!continueSending) {
                    return;
                }
                String saveData = CounterStore.getCache().getString("data_cache");
                if(StringUtils.isEmpty(saveData)) {
                    String data = store.buildPayload();
                    if(StringUtils.isEmpty(data)) {
                        return ;
                    }
                    saveData = IdUtils.md5Hex(data)  + "#" + data;
                }
                if(StringUtils.isEmpty(saveData)) {
                    return;
                }
                // Prefixes the server-corrected time in whole seconds; for example 1234567 ms
                // gives "1234#" followed by the hash, "#" and the data.
                String requestBody = ServerClock.getInstance().currentTimeMillis() / 1000 + "#" +saveData;
                continueSending = false;
                HttpClient.HttpResponse response = HttpClient.post(SdkConfig.baseUrl + SdkConfig.getInstance().uploadPath, null, requestBody, false);
                // Any 2xx status drops the cached payload; any other status stores it for the next
                // run, whether it came from the cache or was just built.
                if(response.statusCode < 300 && response.statusCode >= 200) {
                    CounterStore.getCache().remove("data_cache");
                    continueSending = true;
                    Log2.debug("send success:" + requestBody);
                }else {
                    CounterStore.getCache().putString("data_cache", saveData);
                    continueSending = true;
                    Log2.debug("send error:" + response.statusCode + ":" + response.body);
                }
            }
        }

        private class SendHandler extends Handler {

            SendHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Only the marker changes run under lock, so sendNow and sendDelayed on other
                // threads never wait for the network. Message 1 goes to this handler's own queue
                // as a running marker that those methods check. It is removed before this method
                // returns, so it is never dispatched.
                if (msg.what == 0) {
                    synchronized (lock) {
                        //设置当前正在执行
                        Message msgs = Message.obtain();
                        msgs.what = 1;
                        handler.sendMessage(msgs);
                        // Drops the other queued requests so that several sendNow calls lead to a
                        // single upload.
                        removeMessages(0);
                    }
                    try {
                        sendPending();
                    } catch (RuntimeException e) {
                        Log2.error("Send data failed exception: " + e.getMessage());
                    }
                    synchronized (lock) {
                        removeMessages(1);
                        // Reschedules after every run, including early returns for no network or
                        // no data, so uploads repeat every flushIntervalSeconds once the first
                        // request arrives.
                        sendDelayed(SdkConfig.flushIntervalSeconds * 1000);
                    }
                }
            }
        }
    }

    public class SaveWorker {
        private final Handler handler;

        SaveWorker() {
            HandlerThread thread = new HandlerThread("eas.sdk.saveWorker", 1);
            thread.start();
            handler = new SaveHandler(thread.getLooper());
        }

        private class SaveHandler extends Handler {

            SaveHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        DataRecord data = (DataRecord) msg.obj;
                        if (data == null) {
                            return;
                        }
                        JSONObject json = EventJsonBuilder.buildJson(data);
                        store.saveRecord(data.tableName, json);

                        // Checked after each save so that reaching maxBatchSize triggers an upload
                        // without waiting for the interval.
                        flushOrSchedule();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * With maxBatchSize 50, a count of 50 calls sendNow and a count of 49 calls sendDelayed; a
         * count of -1 from a failed query takes the delayed path.
         */
        private void flushOrSchedule() {
            if (store.getEventCount() >= SdkConfig.maxBatchSize) {
                sendWorker.sendNow();
            } else {
                sendWorker.sendDelayed(SdkConfig.flushIntervalSeconds * 1000);
            }
        }
        /**
         * Returns at once on the caller's thread; the save thread handles records in the order
         * they were enqueued.
         */
        private void enqueue(DataRecord data) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.obj = data;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

    }


}
