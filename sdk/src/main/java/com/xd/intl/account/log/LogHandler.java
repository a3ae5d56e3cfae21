/*
 * Buffers log messages per topic on a looper thread and posts them as JSON batches to a log
 * endpoint. A LOG_TYPE message appends one entry and posts that topic's whole buffer. A LOG_DELAY
 * message drains every topic in groups of the configured size. A failed post keeps the messages
 * and schedules a drain five seconds later, and a topic stops accepting messages once it holds
 * MESSAGES_EXCEED entries. Requests run synchronously inside handleMessage, so they block the
 * looper's thread rather than the caller's.
 */
package com.xd.intl.account.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taptap.skynet.logging.HttpLoggingInterceptor;
import com.taptap.skynet.okhttp3.MediaType;
import com.taptap.skynet.okhttp3.OkHttpClient;
import com.taptap.skynet.okhttp3.Request;
import com.taptap.skynet.okhttp3.RequestBody;
import com.taptap.skynet.okhttp3.Response;
import com.xd.intl.account.log.entities.LogConfig;
import com.xd.intl.account.log.entities.LogMessage;
import com.xd.intl.common.utils.TDSLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogHandler extends Handler {

    private static final int LOG_TYPE = 1;  // 上传单个日志

    private static final int LOG_DELAY = 2;   // 上传已积累的日志

    /**
     * Per-topic cap. At this size new messages for the topic are dropped, and a drain that reaches
     * it stops.
     */
    public static final int MESSAGES_EXCEED = 2000;

    /**
     * Retry delay, 5 × 1000 = 5000 ms.
     */
    public static final int DELAY_MILLIS = 5 * 1000;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public Map<String, String> headers = new HashMap<>();

    public OkHttpClient okHttpClient;

    public static final String REPORT_URL = "https://logstore.example/logstores/track";

    /**
     * Keyed by topic; each list holds messages not yet confirmed by a successful post.
     */
    Map<String, List<LogMessage>> messageListMap = new HashMap<>();

    public LogHandler(Looper looper) {
        super(looper);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build();
    }


    /**
     * A message that fits is added to its topic's buffer, and the whole buffer is posted in one
     * request, including entries from earlier failures. Success empties the buffer; failure keeps
     * it for a later drain.
     */
    private void doUploadLog(LogMessage logMessage) {
        LogConfig logConfig = logMessage.logConfig;
        List<LogMessage> bufferList;
        if (messageListMap.containsKey(logConfig.topic)) {
            bufferList = messageListMap.get(logConfig.topic);
        } else {
            bufferList = new ArrayList<>();
            messageListMap.put(logConfig.topic, bufferList);
        }

        upload:
        {
            // Null only if the map stores a null list for this topic. In that case the message is
            // neither kept nor sent.
            if (null == bufferList) {
                break upload;
            }
            // Returning here drops the message without buffering it.
            if (checkAbnormal(bufferList)) {
                return;
            }


            bufferList.add(logMessage);

            try {
                RequestBody body = RequestBody.create(JSON, makeUploadJsonObject(bufferList).toString());
                Request request = new Request.Builder()
                        .url(REPORT_URL)
                        .addHeader("x-log-apiversion", "0.6.0")  // API 版本
                        .addHeader("x-log-bodyrawsize", "3145728") // 原始 body 大小
                        .post(body)
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                // Only the status is read, so the body is closed and the connection freed.
                response.close();
                if (response.isSuccessful()) {
                    // Removing the list from itself empties it.
                    bufferList.removeAll(bufferList);
                } else {
                    sendLogMessageDelayed();  // 重新发送积压日志
                }
            } catch (Exception exception) {
                TDSLogger.e(exception.getMessage());
                sendLogMessageDelayed();
                break upload;
            }

            // Any topic still holding messages, this one or one that failed earlier, triggers a
            // delayed drain.
            if (checkShouldUpload()) {
                sendLogMessageDelayed();
            }
        }
    }

    private boolean checkShouldUpload() {
        boolean hasLog = false;
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (entry.getValue().size() > 0) {
                hasLog = true;
                break;
            }
        }
        return hasLog;
    }

    /**
     * True once a buffer holds 2000 or more entries; a null list counts as not full.
     */
    private boolean checkAbnormal(List<LogMessage> bufferList) {
        // 积压达到上限时不再处理
        if (null != bufferList) {
            if (bufferList.size() >= MESSAGES_EXCEED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts each topic's buffer in chunks of the first message's groupSize. For example, 25
     * messages with groupSize 10 go out as 10, 10 and 5. Any failure or a full buffer ends the
     * drain for all remaining topics.
     */
    private void doUploadLog() {
        for (Map.Entry<String, List<LogMessage>> entry : messageListMap.entrySet()) {
            if (null != entry.getValue()) {
                List<LogMessage> bufferList = entry.getValue();
                while (bufferList.size() > 0) {
                    LogMessage messageFirst = bufferList.get(0);
                    LogConfig logConfig = messageFirst.logConfig;
                    int listSize = bufferList.size();
                    int groupSize = Math.min(listSize, logConfig.groupSize);
                    try {
                        if (checkAbnormal(bufferList)) {
                            return;
                        }
                        // The sublist is a view over the buffer, so removing it on success shifts
                        // the remaining messages to the front for the next loop.
                        List<LogMessage> spliceList = bufferList.subList(0, groupSize);
                        RequestBody body = RequestBody.create(JSON, makeUploadJsonObject(spliceList).toString());
                        Request request = new Request.Builder()
                                .url(REPORT_URL)
                                .addHeader("x-log-apiversion", "0.6.0")  // API 版本
                                .addHeader("x-log-bodyrawsize", "3145728") // 原始 body 大小
                                .post(body)
                                .build();
                        Response response = okHttpClient.newCall(request).execute();
                        response.close();
                        if (response.isSuccessful()) {
                            bufferList.removeAll(spliceList);
                        } else {
                            // Stops the whole drain and relies on the scheduled retry to resume
                            // from the same position.
                            sendLogMessageDelayed();  // 重新发送积压日志
                            return;
                        }
                    } catch (Exception exception) {
                        sendLogMessageDelayed();
                        exception.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Topic, source and tags come from the first message's config and apply to the whole batch.
     * Each message contributes its own log item. Tags with empty values are skipped. An empty list
     * yields an object with no keys.
     */
    private JSONObject makeUploadJsonObject(List<LogMessage> listMessageGroup) throws JSONException {

        JSONObject logObj = new JSONObject();
        JSONArray logsArr = new JSONArray();
        for (int i = 0; i < listMessageGroup.size(); ++i) {
            LogMessage message = listMessageGroup.get(i);
            LogConfig logConfig = message.logConfig;
            if (0 == i) {
                logObj.put("__topic__", logConfig.topic);
                if (!TextUtils.isEmpty(logConfig.source)) {
                    logObj.put("__source__", logConfig.source);
                }
                JSONObject __tags__ = new JSONObject();
                for (Map.Entry<String, String> entry : logConfig.tagsMap.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        __tags__.put(entry.getKey(), entry.getValue());
                    }
                }
                logObj.put("__tags__", __tags__);
            }
            JSONObject logItem = new JSONObject();
            logItem.put("message", message.message);
            if (!TextUtils.isEmpty(message.customTag)) {
                logItem.put("logTag", message.customTag);
            }
            logItem.put("logType", "Debug");
            logItem.put("SDK_VERSION_CODE", String.valueOf(logConfig.sdkVersionCode));
            logItem.put("SDK_VERSION_NAME", logConfig.sdkVersionName);
            logsArr.put(logItem);
        }
        if (logsArr.length() > 0) {
            logObj.put("__logs__", logsArr);
        }
        return logObj;
    }

    @Override
    @SuppressWarnings("all")
    public void handleMessage(Message msg) {
        // Unknown message codes are ignored, as is a LOG_TYPE message whose payload is not a
        // LogMessage.
        if (msg.what != LOG_TYPE && msg.what != LOG_DELAY) {
            return;
        } else if (msg.what == LOG_TYPE) {
            if (!(msg.obj instanceof LogMessage)) {
                return;
            }
            LogMessage logMessage = (LogMessage) (msg.obj);
            doUploadLog(logMessage);
        } else {
            doUploadLog();
        }
    }

    /**
     * Only enqueues the message; the upload happens later on the handler's looper thread.
     */
    public void sendLogMessage(LogConfig logConfig, String value, String logTag) {
        Message msg = Message.obtain(this, LOG_TYPE, new LogMessage(logConfig, value, logTag));
        sendMessage(msg);
    }

    /**
     * Each call posts another delayed message without removing pending ones, so several drains can
     * be queued at once.
     */
    public void sendLogMessageDelayed() {
        sendMessageDelayed(Message.obtain(this, LOG_DELAY), DELAY_MILLIS);
    }

}
