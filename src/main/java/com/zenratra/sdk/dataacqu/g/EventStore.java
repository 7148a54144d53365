/*
 * Stores JSON records in two SQLite tables, "user" and "event", with one serialized object per
 * row, and turns them into upload payloads. Reading deletes data: readEvents removes every row up
 * to the last one it returned, so the caller of buildPayload holds the only copy. On the way out,
 * event times are corrected against the server clock. User records that share an app and a data
 * type are merged into one. The constructor also starts a thread that copies rows from two older
 * database files into the new tables and then deletes those files.
 */
package com.zenratra.sdk.dataacqu.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.zenratra.sdk.dataacqu.AppRegistry;
import com.zenratra.sdk.dataacqu.SdkConfig;
import com.zenratra.sdk.dataacqu.network.HttpClient;
import com.zenratra.sdk.dataacqu.network.ServerClock;
import com.zenratra.utils.Log2;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {

    private StoreDbHelper dbHelper;
    private static EventStore instance;//单例

    /**
     * The context from the first call builds the store; later calls ignore their argument.
     */
    public static EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }
    /**
     * Parses with BigDecimal first, then requires the canonical string to be plain decimal
     * notation. "-2.5" passes and "abc" fails parsing. "1e3" parses but prints as "1E+3", so it
     * fails the pattern.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String bigStr;
        try {
            bigStr = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;//异常 说明包含非数字。

        }
        Matcher isNum = pattern.matcher(bigStr); //matcher是全匹配
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Merges the props of an older record into a newer record of the same data type and returns
     * the newer object, so every field outside props comes from the newer record. user_setonce
     * keeps the first value for each key, user_set lets the newer value win, and user_add sums
     * numbers. For any other type, the newer props are replaced by the older ones.
     */
    private JSONObject mergeProps(String data_type, JSONObject old_data, JSONObject new_data) {
        JSONObject old_props = old_data.optJSONObject("props");
        JSONObject new_props = new_data.optJSONObject("props");
        if (old_props == null) {
            old_props = new JSONObject();
        }
        if (new_props == null) {
            new_props = new JSONObject();
        }
        Iterator<String> ite = new_props.keys();
        while (ite.hasNext()) {
            String key = ite.next();
            try {
                Object new_value = new_props.opt(key);
                if ("user_setonce".equals(data_type)) {
                    if (!old_props.has(key)) {
                        old_props.put(key, new_value);
                    }
                } else if ("user_set".equals(data_type)) {
                    old_props.put(key, new_value);
                } else if ("user_add".equals(data_type)) {
                    // A non-numeric increment is skipped and the older value stays.
                    if (isNumeric(new_value.toString())) {
                        if (old_props.has(key)) {
                            String oldVal = String.valueOf(old_props.get(key));
                            DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "US"));
                            df.applyPattern(".00");
                            DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "US"));
                            symbols.setDecimalSeparator('.');
                            df.setDecimalFormatSymbols(symbols);
                            // Sums as floats and stores a string with two decimals: old "1.5" plus
                            // new 2 gives "3.50". An old value that Float cannot parse throws
                            // NumberFormatException, which leaves the key unchanged.
                            String format = df.format(Float.valueOf(oldVal) + Float.valueOf(new_value.toString()));
                            old_props.put(key, format);
                        } else {
                            old_props.put(key, new_value);
                        }
                    }
                }
            } catch (JSONException | NumberFormatException ignore) {
            }
        }
        try {
            new_data.put("props", old_props);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new_data;
    }

    /**
     * Creates the helper without opening the database; the migration thread runs alongside any
     * reads and writes made from other threads.
     */
    EventStore(final Context context) {

        dbHelper = new StoreDbHelper(context, "easpro_data");

        new Thread(new Runnable() {
            @Override
            public void run() {

                //迁移老数据到新结构里面
                migrateLegacy(context, "easpro_user_android", "easpro_user_android", "user");
                // Each legacy database is copied into the new table named by the last argument.
                migrateLegacy(context, "easpro_android.db", "easpro_android", "event");

            }
        }).start();
    }

    /**
     * Opens a legacy database at version 3 with empty create and upgrade callbacks, so only
     * existing rows are read. The event_values text of each row is wrapped in an object under
     * "__data".
     */
    private class LegacyDbReader extends SQLiteOpenHelper {
        private final String tableName;

        LegacyDbReader(Context context, String databaseName, String tableName) {
            super(context, databaseName, null, 3);
            this.tableName = tableName;
        }

        JSONArray readLegacyRows() {
            JSONArray arr = new JSONArray();
            Cursor         cursor = null;

            try {
                SQLiteDatabase db = getReadableDatabase();
                cursor = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY id ASC", null);

                while (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex("event_values"));
                    JSONObject item = new JSONObject();
                    item.put("__data", data);
                    arr.put(item);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // Closes the helper itself after the read, so each reader serves a single call.
                close();
            }

            return arr;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }
    /**
     * Acts only when the database file exists. Each row is inserted separately, so one failed
     * insert does not stop the others. The file is deleted after the loop regardless of how the
     * rows fared.
     */
    private void migrateLegacy(Context context, String databaseName, String table, String event_type) {
        try {
            File databaseFile = context.getDatabasePath(databaseName);
            if(databaseFile.exists()) {
                LegacyDbReader legacyDbReader = new LegacyDbReader(context, databaseName, table);
                JSONArray      dataArray      = legacyDbReader.readLegacyRows();
                for(int i = 0; i < dataArray.length(); i++) {
                    try {
                        JSONObject dataItem = dataArray.getJSONObject(i);
                        ContentValues values = new ContentValues();
                        values.put("__data", dataItem.optString("__data"));
                        dbHelper.getWritableDatabase().insert(event_type, null, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                databaseFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both tables have an autoincrement __id, which fixes the read order, and a __data column
     * holding the record JSON. Any upgrade drops and recreates both tables, which discards the
     * stored rows.
     */
    private static class StoreDbHelper extends SQLiteOpenHelper {

        private final File databaseFile;

        public StoreDbHelper(Context context, String name) {
            super(context, name, null, 1);
            databaseFile = context.getDatabasePath(name);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + "user" + " (__id INTEGER PRIMARY KEY AUTOINCREMENT,__data TEXT NOT NULL DEFAULT '')");
            db.execSQL("CREATE TABLE " + "event" + " (__id INTEGER PRIMARY KEY AUTOINCREMENT,__data TEXT NOT NULL DEFAULT '')");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int version1, int version2) {
            db.execSQL("DROP TABLE IF EXISTS " + "user");
            db.execSQL("CREATE TABLE " + "user" + " (__id INTEGER PRIMARY KEY AUTOINCREMENT,__data TEXT NOT NULL DEFAULT '')");
            db.execSQL("DROP TABLE IF EXISTS " + "event");
            db.execSQL("CREATE TABLE " + "event" + " (__id INTEGER PRIMARY KEY AUTOINCREMENT,__data TEXT NOT NULL DEFAULT '')");
        }
    }


    /*
    // 获取并清除 指定查询条件日志数据
    */
    public JSONArray readEvents(String tableName, int limit) {
        // Reads rows in __id order, at most limit of them, where -1 means no limit. It remembers
        // the __id of the last row so that the finally block deletes that row and every earlier
        // one. A row whose JSON fails to parse is left out of the result but still deleted.
        Cursor cursor = null;
        JSONArray array = new JSONArray();
        String maxID = null;
        String limitStr = "";
        if(limit == -1) {
            limitStr = "";
        } else {
            limitStr = " LIMIT " + limit;
        }
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " ORDER BY __id ASC " + limitStr, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    //游标到最后一条
                    if(cursor.isLast()){
                        maxID = cursor.getString(cursor.getColumnIndex("__id"));
                    }
                    JSONObject json = null;
                    try {
                        json = new JSONObject(cursor.getString(cursor.getColumnIndex("__data")));
                        // Status 1 marks a record whose time still needs correcting; it is
                        // corrected only after the server clock is synced, and until then it goes
                        // out unchanged.
                        if(1 == json.optInt("__data_status") && ServerClock.getInstance().synced) {
                            long elapsed_real_time = json.optLong("elapsed_real_time");
                            long real_time = SystemClock.elapsedRealtime();
                            // Rebuilds wall time as server now minus the time since the event:
                            // recorded 10000, elapsed now 25000 and server now 1000000 ms give
                            // 985000 ms and __event_time 985. A recorded value that is not below
                            // the current elapsed time is left as is.
                            if(elapsed_real_time > 0 && elapsed_real_time < real_time) {
                                long curTime = SystemClock.elapsedRealtime() - elapsed_real_time;
                                curTime = ServerClock.getInstance().currentTimeMillis() - curTime;
                                json.put("__event_time", curTime / 1000L);
                                json.put("__event_ms", curTime);
                                json.put("__data_status", 3); //校准时间成功
                            }
                            // Fills in the first start time and, for event rows, the active days
                            // from the app state looked up by __appid.
                            if (json.has("__first_start_time") && json.optLong("__first_start_time") <= 0) {
                                json.put("__first_start_time", AppRegistry.getAppState(json.optString("__appid")).firstStartTime);
                            }
                            if ("event".equals(tableName)) {
                                json.put("__activite_days", AppRegistry.getAppState(json.optString("__appid")).activeDays);
                            }
                        }
                        // Removed from every parsed row, corrected or not, so it is never
                        // uploaded.
                        json.remove("elapsed_real_time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log2.error("parse json error:"+e.getMessage());
                    }
                    if(json != null) {
                        array.put(json);
                    }
                }
            }
        } catch (SQLiteException e) {

        } finally {
            if (cursor != null){
                cursor.close();
            }
            if(maxID != null) {
                //删除当前游标到最后一条的数据
                try {
                    // Removes exactly the rows read in this call; rows inserted later get larger
                    // autoincrement ids and remain.
                    dbHelper.getWritableDatabase().delete(tableName, "__id <= "+maxID, null);
                } catch (SQLiteException e) {
                    Log2.error("cleanData error:" + e.getMessage());
                }
            }
        }
        return array;
    }

    /**
     * Counts only the event table, which DataManager compares with maxBatchSize; returns -1 when
     * the query fails.
     */
    public int getEventCount() {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT COUNT(*) FROM " + "event", null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception e) {
            Log2.error("getEventCount error:" + e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }
    /**
     * Merges all user rows, reads up to maxBatchSize events and wraps them as an object with "u"
     * and "e" arrays, encoded by HttpClient.gzipBase64. Returns null when both arrays are empty.
     * If encoding throws, the plain JSON text is returned instead.
     */
    public String buildPayload() {
        JSONArray localUserArray = mergeUserRecords();
        JSONArray localEventArray = readEvents("event", SdkConfig.maxBatchSize);
        JSONObject data = new JSONObject();
        if((localUserArray == null || localUserArray.length() == 0)
                && (localEventArray == null || localEventArray.length() == 0))
        {
            return null;
        }
        try {
            data.putOpt("u", localUserArray);
            data.putOpt("e", localEventArray);
        } catch (JSONException e) {
            Log2.error("put error:" + e.getMessage());
        }

        String jsonText = data.toString();
        Log2.debug("get data:" + jsonText);
        try {
            jsonText = HttpClient.gzipBase64(jsonText);
        } catch (IOException e) {
            Log2.error("encode error:" + e.getMessage());
        }

        return jsonText;
    }

    /**
     * Groups user records by __appid concatenated with __data_type and merges each into the
     * earlier one in __id order, so later records take precedence as mergeProps decides. The
     * output order follows the HashMap, not the read order.
     */
    public JSONArray mergeUserRecords() {
        JSONArray userRecords   = readEvents("user", -1);
        Map<String, JSONObject> recordMap        = new HashMap<>();
        for(int index = 0; index < userRecords.length(); index++){
            JSONObject points = userRecords.optJSONObject(index);
            String appid = points.optString("__appid");
            String data_type = points.optString("__data_type");
            String sign = appid + data_type;
            if (recordMap.containsKey(sign)) {
                points = mergeProps(data_type, recordMap.get(sign), points);
            }
            recordMap.put(sign, points);
        }
        JSONArray finalUserArray = new JSONArray(recordMap.values());
        return finalUserArray;
    }



    /*
     * 缓存数据
     */
    public void saveRecord(String table, JSONObject jsonObject) {
        // Inserts one row per record; on failure the error is logged, and the record is neither
        // stored nor retried.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String data = jsonObject.toString();
            ContentValues values = new ContentValues();
            values.put("__data", data);
            db.insert(table, null, values);
            Log2.debug("save data:" + table + ":" + jsonObject);
        } catch (Exception e) {
            Log2.error("saveData error:" + e.getMessage());
        }
    }


}
