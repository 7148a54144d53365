package com.zenratra.sdk.dataacqu;

import org.json.JSONObject;

/**
 * One captured event or user-property change, before it is built into the stored JSON.
 */
public class DataRecord {
    /** "event" or "user": the store table. */
    public String tableName;
    public String appId;
    public String eventName;
    /** "event" for events; anything else is built as user data. */
    public String type;
    /** For user data: user_set, user_setonce or user_add. */
    public String dataType;
    public JSONObject props;
    public long eventTime;
    public long elapsedRealTime;
    /** 1: captured before the server clock synced (calibrated to 3 when read); 2: server time. */
    public int dataStatus;
}
