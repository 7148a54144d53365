/*
 * Turns a DataRecord into the JSON object uploaded for it. buildJson is the entry point: it first
 * replaces props with a copy whose keys are lowercase, then builds either an event payload or a
 * user-property payload depending on the record type. Both payloads merge the record's fields with
 * per-app values from AppRegistry and device values from the SdkConfig singleton, and each build
 * increments persistent counters through CounterStore, so building the same record twice yields
 * different counter values.
 */
package com.zenratra.sdk.dataacqu.network;

import com.zenratra.sdk.dataacqu.AppRegistry;
import com.zenratra.sdk.dataacqu.DataRecord;
import com.zenratra.sdk.dataacqu.SdkConfig;
import com.zenratra.utils.Log2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件JSON构建工具类
 */
public class EventJsonBuilder {

    /**
     * 构建事件json
     *
     * @param rec 数据记录
     * @return JSONObject
     */
    public static JSONObject buildEventJson(DataRecord rec) {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.NULL keeps the key present with an explicit null; putting a plain null
            // would drop the key from the object.
            json.put("props", rec.props == null ? JSONObject.NULL : rec.props);

            json.put("__appid", rec.appId);
            json.put("__event_name", rec.eventName);
            // eventTime is in milliseconds; __event_time keeps whole seconds, so 12345 becomes 12.
            json.put("__event_time", rec.eventTime / 1000);
            json.put("__event_ms", rec.eventTime);
            json.put("elapsed_real_time", rec.elapsedRealTime);
            json.put("__data_status", rec.dataStatus);
            // A fresh random id is drawn on every build.
            json.put("__none_id", IdUtils.generateId());

            AppRegistry appReg = AppRegistry.get(rec.appId);
            SdkConfig global = SdkConfig.getInstance();

            json.put("__bid", StringUtils.isNotEmpty(appReg.bid) ? appReg.bid : JSONObject.NULL);
            json.put("__first_start_time", appReg.firstStartTime);
            json.put("__activite_days", appReg.activeDays);

            // fid 非空时才写入
            if (StringUtils.isNotEmpty(global.fid)) {
                json.put("__fid", global.fid);
            }

            // Plain-valued fields such as these are left out of the output when their value is
            // null, since JSONObject.put with null removes the key.
            json.put("__did", global.deviceId);
            json.put("__environment", global.environment);
            json.put("__os_version", global.osVersion);
            json.put("__device_vender", global.deviceVendor);
            json.put("__device_model", global.deviceModel);
            json.put("__device_type", global.deviceType);
            json.put("__dpi_h", global.dpiHeight);
            json.put("__dpi_w", global.dpiWidth);
            json.put("__language", global.language);
            json.put("__zone", global.zone);
            json.put("__store", StringUtils.isNotEmpty(global.store) ? global.store : JSONObject.NULL);
            json.put("__reg", StringUtils.isNotEmpty(global.reg) ? global.reg : JSONObject.NULL);

            String nwType = NetworkMonitor.getInstance().getNetworkType();
            json.put("__network_type", StringUtils.isNotEmpty(nwType) ? nwType : JSONObject.NULL);
            json.put("__platform", global.platform);
            json.put("__pkg_name", global.pkgName);
            json.put("__current_version", global.currentVersion);
            json.put("__sdk_version", global.sdkVersion);

            // session_id
            json.put("__session_id", CounterStore.incrementCounter("__session_id_" + rec.appId, 1));

            // __lifetime_session_id
            json.put("__lifetime_session_id", CounterStore.incrementCounter("event__lifetime_session_id" + rec.appId, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 构建json
     *
     * @param rec 数据记录
     * @return JSONObject
     */
    public static JSONObject buildJson(DataRecord rec) {
        normalizeProps(rec);
        // Any type other than "event", including null, is built as user data.
        if ("event".equals(rec.type)) {
            return buildEventJson(rec);
        } else {
            return buildDataJson(rec);
        }
    }

    /**
     * 构建用户属性类 DataJson
     *
     * @param rec 数据记录
     * @return JSONObject
     */
    public static JSONObject buildDataJson(DataRecord rec) {
        JSONObject json = new JSONObject();
        try {
            json.put("__appid", rec.appId);
            json.put("__data_type", rec.dataType);
            json.put("props", rec.props == null ? JSONObject.NULL : rec.props);
            json.put("__event_time", rec.eventTime / 1000);
            json.put("__event_ms", rec.eventTime);
            json.put("elapsed_real_time", rec.elapsedRealTime);
            json.put("__data_status", rec.dataStatus);

            AppRegistry appReg = AppRegistry.get(rec.appId);
            SdkConfig global = SdkConfig.getInstance();

            json.put("__bid", StringUtils.isNotEmpty(appReg.bid) ? appReg.bid : JSONObject.NULL);
            json.put("__none_id", IdUtils.generateId());


            // fid 非空时才写入
            if (StringUtils.isNotEmpty(global.fid)) {
                json.put("__fid", global.fid);
            }

            json.put("__did", global.deviceId);
            json.put("__environment", global.environment);
            json.put("__platform", global.platform);
            json.put("__pkg_name", global.pkgName);
            json.put("__current_version", global.currentVersion);
            json.put("__sdk_version", global.sdkVersion);

            // __lifetime_session_id
            json.put("__lifetime_session_id", CounterStore.incrementCounter("user__lifetime_session_id" + rec.appId, 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 标准化 props 中的字段名为小写
     *
     * @param record 数据记录
     */
    public static void normalizeProps(DataRecord record) {
        if (record == null || record.props == null) {
            return;
        }
        // Keys that differ only by case collapse into one lowercase key holding whichever value
        // was iterated last, e.g. Level and level; the HashMap does not keep key order.
        Iterator<String> iterator = record.props.keys();
        Map<String, Object> sortedMap = new HashMap<>();
        String key = "";
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                Object value = record.props.get(key);
                sortedMap.put(key.toLowerCase(), value);
            } catch (JSONException e) {
                Log2.error("parse error:" + e.getMessage());
            }
        }
        // The record's props is replaced by a new object rather than edited in place.
        JSONObject newProps = new JSONObject(sortedMap);
        record.props = newProps;
    }
}
