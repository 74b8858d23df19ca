/*
 * Turns one tracking intent into a JSON envelope and posts it to AppConfig.logUrl. doWork reads
 * the event type from the intent and fills the matching record with identity fields from AppConfig
 * and device IDs from DeviceInfoCollector. It Base64-encodes the record's JSON into the envelope's
 * model and serializes the envelope. sendWithRetry calls sendOnce up to three times. A failed send
 * is stored in the save_log_sp preferences file. A successful send triggers resendSavedLogs, which
 * drains that file and stores again each entry that fails, until its save count reaches the limit.
 */
package com.obtavan.auction.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.statistics.model.ActionRecord;
import com.obtavan.auction.statistics.model.Envelope;
import com.obtavan.auction.statistics.model.PageInRecord;
import com.obtavan.auction.statistics.model.PageOutRecord;
import com.obtavan.auction.statistics.model.PushRecord;
import com.obtavan.auction.statistics.worker.Task;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogSubmitTask extends Task {
    private static final String SEPARATOR = "-----";
    public static final MediaType FORM_MEDIA_TYPE
            = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

    private static final String SAVE_LOG_PREFS = "save_log_sp";
    private static final String FLAG_TRUE = "1";
    private static final String LEVEL_INFO = "INFO";
    /**
     * Used twice: as the number of attempts per sendWithRetry call, and as the save count at which
     * a failed resent entry is no longer stored.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private Intent intent = null;

    public LogSubmitTask(Intent intent) {
        // Works on a clone rather than the caller's instance; a null intent throws here.
        this.intent = (Intent) intent.clone();
    }

    @Override
    protected void doWork() {
        Envelope envelope = new Envelope();
        // Set before the switch so that every event type shares the same operation type, version,
        // level and app id; the timestamp is left empty.
        envelope.getOperation().setType(FLAG_TRUE);
        envelope.setVersion(FLAG_TRUE);
        envelope.setTimestamp("");
        envelope.setLevel(LEVEL_INFO);
        envelope.setAppId(AppConfig.appId);

        // Only fields marked @Expose are serialized, for the records and for the envelope, so a
        // new field stays out of the payload until it is annotated.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        int type = intent.getIntExtra(StatisticsTracker.TYPE_KEY, StatisticsTracker.TYPE_NONE);
        DeviceInfoCollector infoCollector = DeviceInfoCollector.getInstance();
        // The device report is built for every type, because each branch after app-enter, except
        // default, copies its IMEI and IMSI.
        PageInRecord pageInRecord = infoCollector.buildReport(CustomApplication.getContext());
        switch (type) {
            case StatisticsTracker.TYPE_APP_ENTER:
                pageInRecord.setDateIn(intent.getStringExtra(StatisticsTracker.TIME_KEY));
                pageInRecord.setActionId("1");
                pageInRecord.setUuid(AppConfig.uuid);
                pageInRecord.setOpenId(AppConfig.openId);
                pageInRecord.setUserId(AppConfig.userId);

                envelope.setModel(StatisticsAesUtils.encodeBase64(gson.toJson(pageInRecord)));
                envelope.setEventType("0");
                break;
            case StatisticsTracker.TYPE_APP_EXIT:
                // Resets the collector's flag on app exit; the report above is unaffected because
                // buildReport has already run.
                infoCollector.extrasCollected = false;
                PageOutRecord pageOutRecord = new PageOutRecord();
                pageOutRecord.setDateOut(intent.getStringExtra(StatisticsTracker.TIME_KEY));
                pageOutRecord.setActionId("2");
                pageOutRecord.setUuid(AppConfig.uuid);
                pageOutRecord.setOpenId(AppConfig.openId);
                pageOutRecord.setImei(pageInRecord.getImei());
                pageOutRecord.setImsi(pageInRecord.getImsi());

                envelope.setModel(StatisticsAesUtils.encodeBase64(gson.toJson(pageOutRecord)));
                envelope.setEventType("0");
                break;

            case StatisticsTracker.TYPE_PAGE_ENTER:
                ActionRecord pageEnterRecord = new ActionRecord();
                pageEnterRecord.setDate(intent.getStringExtra(StatisticsTracker.TIME_KEY));
                pageEnterRecord.setIdent(intent.getStringExtra(StatisticsTracker.TAG_KEY));
                pageEnterRecord.setName(intent.getStringExtra(StatisticsTracker.NAME_KEY));
                pageEnterRecord.setActionId("3");
                pageEnterRecord.setUuid(AppConfig.uuid);
                pageEnterRecord.setOpenId(AppConfig.openId);
                pageEnterRecord.setImei(pageInRecord.getImei());
                pageEnterRecord.setImsi(pageInRecord.getImsi());

                envelope.setModel(StatisticsAesUtils.encodeBase64(gson.toJson(pageEnterRecord)));
                envelope.setEventType("0");
                break;
            case StatisticsTracker.TYPE_PAGE_EXIT:
                ActionRecord pageExitRecord = new ActionRecord();
                pageExitRecord.setDate(intent.getStringExtra(StatisticsTracker.TIME_KEY));
                pageExitRecord.setIdent(intent.getStringExtra(StatisticsTracker.TAG_KEY));
                pageExitRecord.setName(intent.getStringExtra(StatisticsTracker.NAME_KEY));
                pageExitRecord.setActionId("4");
                pageExitRecord.setUuid(AppConfig.uuid);
                pageExitRecord.setOpenId(AppConfig.openId);
                pageExitRecord.setImei(pageInRecord.getImei());
                pageExitRecord.setImsi(pageInRecord.getImsi());

                envelope.setModel(StatisticsAesUtils.encodeBase64(gson.toJson(pageExitRecord)));
                envelope.setEventType("0");
                break;
            case StatisticsTracker.TYPE_BUTTON_CLICK:
                ActionRecord clickRecord = new ActionRecord();
                clickRecord.setDate(intent.getStringExtra(StatisticsTracker.TIME_KEY));
                clickRecord.setIdent(intent.getStringExtra(StatisticsTracker.TAG_KEY));
                clickRecord.setName(intent.getStringExtra(StatisticsTracker.NAME_KEY));
                String extra = intent.getStringExtra(StatisticsTracker.EXTRA_KEY);
                if (!TextUtils.isEmpty(extra)) {
                    // Parsed with a plain Gson without the Expose filter, so every matching
                    // ActionExtra field in the JSON is read; malformed JSON throws out of doWork
                    // uncaught.
                    clickRecord.setExtra(new Gson().fromJson(extra, ActionRecord.ActionExtra.class));
                }
                clickRecord.setActionId("5");
                clickRecord.setUuid(AppConfig.uuid);
                clickRecord.setOpenId(AppConfig.openId);
                clickRecord.setImei(pageInRecord.getImei());
                clickRecord.setImsi(pageInRecord.getImsi());

                envelope.setModel(StatisticsAesUtils.encodeBase64(gson.toJson(clickRecord)));
                envelope.setEventType("0");
                break;
            case StatisticsTracker.TYPE_PUSH:
                PushRecord pushRecord = new PushRecord();
                pushRecord.setActionId("11");
                pushRecord.setUuid(AppConfig.uuid);
                pushRecord.setOpenId(AppConfig.openId);
                pushRecord.setDate(intent.getStringExtra(StatisticsTracker.TIME_KEY));
                pushRecord.setImei(pageInRecord.getImei());
                pushRecord.setImsi(pageInRecord.getImsi());
                pushRecord.setType(intent.getStringExtra("type"));
                pushRecord.setMessage(intent.getStringExtra("messageId"));
                pushRecord.setDeviceId(AppConfig.deviceId);

                envelope.setModel(StatisticsAesUtils.encodeBase64(gson.toJson(pushRecord)));
                envelope.setEventType("0");
                break;
            default:
                // A type that matches no case nulls the envelope, so nothing is sent or saved.
                envelope = null;
                break;
        }

        // encodeBase64 returns null for empty JSON or on failure, and then nothing is sent or
        // saved.
        if (envelope != null && !TextUtils.isEmpty(envelope.getModel())) {
            String json = gson.toJson(envelope);
            if (TextUtils.isEmpty(json)) {
                return;
            }

            // The backlog is retried only after a fresh send succeeds; a failed fresh send is
            // stored with save count 1 and the zip flag off.
            if (sendWithRetry(json, false)) {
                resendSavedLogs();
            } else {
                saveLog(1, json, false);
            }
        }
    }

    /**
     * Makes up to MAX_RETRY_COUNT back-to-back attempts with no delay and stops at the first
     * success; for example fail, fail, succeed returns true after three calls.
     */
    private boolean sendWithRetry(String json, boolean isZip) {
        boolean success = false;
        int i = 0;
        while (i < MAX_RETRY_COUNT) {
            success = sendOnce(json, isZip);
            if (success) {
                break;
            }
            i++;
        }
        if (success) {
            AppLogger.logInfo("Submit log success!!");
        }
        return success;
    }

    /**
     * Returns true only for a 2xx response; exceptions are caught and give false. Each attempt
     * creates a new OkHttpClient.
     */
    private boolean sendOnce(String json, boolean isZip) {
        AppLogger.logData(json);
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(FORM_MEDIA_TYPE,
                json);
        Request request;
        // The flag only decides whether a Content-Encoding: gzip header is added; the body is json
        // in both cases.
        if (isZip) {
            request = new Request.Builder()
                    .url(AppConfig.logUrl)
                    .addHeader("Content-Encoding", "gzip")
                    .post(body)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(AppConfig.logUrl)
                    .post(body)
                    .build();
        }

        boolean result = false;
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            // The body is read in full for logging before the status is checked; the finally block
            // closes the response even when reading throws.
            String responseStr = response.body().string();
            AppLogger.logInfo("response = " + responseStr);
            result = response.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    /**
     * Stores one payload with its count and zip flag; count 2, unzipped, json {"a":1} becomes
     * 2-----0-----{"a":1}.
     */
    private void saveLog(int saveCount, String json, boolean isZip) {
        AppLogger.logInfo("Save log and save count = " + saveCount + " isZip = " +
                isZip + " log = " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // Stored as: saveCount-----zipFlag-----json
        StringBuilder builder = new StringBuilder();
        builder.append(saveCount);
        builder.append(SEPARATOR);
        builder.append(isZip ? FLAG_TRUE : "0");
        builder.append(SEPARATOR);
        builder.append(json);

        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(SAVE_LOG_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is the current time in milliseconds, so a second save in the same millisecond
        // replaces the first; commit writes synchronously.
        editor.putString(System.currentTimeMillis() + "", builder.toString());
        editor.commit();
    }

    private void resendSavedLogs() {
        SharedPreferences sp = CustomApplication.getContext().getSharedPreferences(SAVE_LOG_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each entry is removed and committed before it is resent, so an entry that fails again
        // does not stay under its old key; saveLog stores it under a new time key.
        Map<String, ?> map = sp.getAll();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                // Casts every value to String; in the shown code only saveLog writes to this file.
                String logStr = (String) entry.getValue();
                editor.remove(key);
                editor.commit();
                resendLogEntry(logStr);
            }
        }
    }

    private void resendLogEntry(String saveLog) {
        AppLogger.logInfo("Save log = " + saveLog);
        if (TextUtils.isEmpty(saveLog)) {
            return;
        }
        // Entries whose json contains the separator split into more than three parts, and entries
        // whose count cannot be parsed, are not sent and not stored again.
        String[] datas = saveLog.split(SEPARATOR);
        if (datas != null && datas.length == 3) {
            int saveCount = 0;
            try {
                saveCount = Integer.parseInt(datas[0]);
            } catch (Exception e) {
                return;
            }

            boolean isZip = FLAG_TRUE.equals(datas[1]);
            boolean success = sendWithRetry(datas[2], isZip);
            // Trace: a failed fresh send is stored at count 1, failed resends store it at 2 and
            // then 3, and a failure at count 3 is not stored. With three attempts per call, a
            // payload gets at most 12 sends.
            if (!success && saveCount < MAX_RETRY_COUNT) {
                saveLog(saveCount + 1, datas[2], isZip);
            }
        }
    }
}
