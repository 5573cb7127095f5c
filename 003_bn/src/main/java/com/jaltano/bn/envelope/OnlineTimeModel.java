/*
 * Keeps a per-user daily counter of completed online intervals in a JSON cache that is written
 * both to a file and to shared preferences. A CountDownTimer runs for 60 seconds; when it
 * finishes, saveData increments the count for the current channel uid and the timer restarts
 * itself, so counting continues until it is cancelled. Timing, upload, save and delete all return
 * early while context is null. Each data change loads the whole cache through loadData, edits one
 * uid entry and writes the whole object back. Each entry holds a "time" string that BnFmdsz.ulRole
 * produces from "day,count".
 */
package com.jaltano.bn.envelope;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnFileUtils;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import org.json.JSONObject;

/**
 * 环境上报
 */
public final class OnlineTimeModel {

    /**
     * Created in the static block; getInstance is private, so the instance is reachable only
     * inside this class.
     */
    private static OnlineTimeModel instance;
    private CountDownTimer timer;
    /**
     * One minute, used as both the countdown length and the tick interval, so work happens only in
     * onFinish at the end of each cycle.
     */
    private long intervalMillis = 60 * 1000L;
    Context context;
    private String cacheKey;

    private static OnlineTimeModel getInstance() {
        return instance;
    }

    static {
        instance = new OnlineTimeModel();
    }

    private void init(Context context) {
        BnLog.d("EnvOnlineTimeModel", "init start");
        // Stores the context that the timing, upload, save and delete methods check before doing
        // any work.
        this.context = context;
    }

    /**
     * 开始计时
     */
    public final void startTiming() {

        if (context == null) {
            return;
        }
        
        BnLog.d("EnvOnlineTimeModel", "startTime");

        // Cancelling the previous timer first, including on the restart from onFinish, keeps at
        // most one live timer per instance.
        if (timer != null) {
            timer.cancel();
        }

        /** 每个计时周期结束时保存一次在线时长 */
        timer = new CountDownTimer(intervalMillis, intervalMillis) {

            /** 在时间的减少的过程被调用 */
            @Override
            public final void onTick(long millisUntilFinished) {
                
            }

            /** 在时间减到0的时候被调用 */
            @Override
            public final void onFinish() {
                // Saving before restarting adds one count per completed minute; a cycle cancelled
                // by stopTiming adds nothing.
                saveData();
                // 重新开始计时
                startTiming();
            }
        };
        timer.start();
    }

    /**
     * 停止计时
     */
    private void stopTiming() {

        if (context == null) {
            return;
        }

        BnLog.d("EnvOnlineTimeModel", "stopTime");

        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 准备上报接口，如果没有上报数据则不上报
     */
    private void uploadIfNeeded() {
        try {
            if (context == null) {
                return;
            }
            
            BnLog.d("EnvOnlineTimeModel", "start upload");

            // Entries are keyed by channel uid; a missing entry or an empty time means there is
            // nothing to report.
            String uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
            JSONObject data = loadData();
            JSONObject timeData = data.optJSONObject(uid);
            if (timeData == null || TextUtils.isEmpty(timeData.optString("time"))) {
                BnLog.d("EnvOnlineTimeModel", "upload fail, data is null");
                return;
            }

            EnvelopeManager.getInstance().clear();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * 保存在线时长
     */
    private void saveData() {
        try {
            if (context == null) {
                return;
            }
            
            BnLog.d("EnvOnlineTimeModel", "start save data");

            BnFmdsz fmdsz = new BnFmdsz();
            String uid = BnSdkData.getInstance().getChannelLoginEntity().getUid();
            String token = BnSdkData.getInstance().getChannelLoginEntity().token;
            String appId = SdkManager.getInstance().getSdkInfo().appId;

            JSONObject data = loadData();
            JSONObject timeData = data.optJSONObject(uid);
            // An unknown uid starts with an empty object, so the first save creates its entry.
            if (timeData == null) timeData = new JSONObject();
            String time = timeData.optString("time");
            BnLog.d("EnvOnlineTimeModel", "get onlineTime, data: " + time);

            if (!TextUtils.isEmpty(time)) {
                // The stored value loses its first two characters and its last one before
                // getTextData; a 12-character value keeps indices 2 to 10. A value shorter than
                // three characters throws and is caught below, so that cycle saves nothing.
                time = time.substring(2, time.length() - 1);
                time = fmdsz.getTextData(context, time);
            }
            // 记录结构: 日期,次数
            if (TextUtils.isEmpty(time)) {
                // With no prior record, or an empty result from getTextData, the record is treated
                // as today with zero counts, so this save stores today,1.
                time = TimeUtil.nowDay() + ",0";
            }
            String[] timeList = time.split(",");
            String day = TimeUtil.nowDay();
            int count = 1;
            // If the decoded text is D,4 and D is today, count becomes 5; if D is another day, or
            // the record has no comma, count stays 1 and a diagnostic event is sent.
            if (timeList.length >= 2) {
                if (TimeUtil.isToday2(timeList[0])) {
                    // A non-numeric count throws NumberFormatException, which the catch handles by
                    // skipping this save and reporting the error.
                    count = Integer.parseInt(timeList[1]) + 1;
                } else {
                    BnLog.d("EnvOnlineTimeModel", "onlineTime, isToday=false");
                    BnBugCrashUtils.uploadEvent("红包-在线时长数据", "isToday=false");
                }
            } else {
                BnLog.d("EnvOnlineTimeModel", "onlineTime, timeList<2");
                BnBugCrashUtils.uploadEvent("红包-在线时长数据", "timeList<2");
            }
            // The new record is always today's date with the updated count, passed through ulRole
            // with the channel uid, token and app id before being stored.
            time = fmdsz.ulRole(context, (day + "," + count), uid, token, appId);
            timeData.put("time", time);
            data.put(uid, timeData);
            // save data
            String cachePath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/env/online";
            // Writes the entries for all uids back under the name env_online, using the SD card
            // cache path and the app id.
            BnFileUtils.saveJsonToFileAndSp("env_online", cachePath, appId, data.toString());
            BnLog.d("EnvOnlineTimeModel", "start save success, uid: " + uid + ", data: " + timeData);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            BnBugCrashUtils.uploadEvent("红包-在线时长数据保存失败", BnBugCrashUtils.getErrorStack(e));
        }
    }

    private void deleteData(String uid) {
        try {
            if (context == null) {
                return;
            }
            
            BnLog.d("EnvOnlineTimeModel", "start del data");

            String appId = SdkManager.getInstance().getSdkInfo().appId;

            JSONObject data = loadData();
            // An absent uid leaves storage untouched and skips the write.
            if (!data.has(uid)) {
                BnLog.d("EnvOnlineTimeModel", "del fail, data no existent");
                return;
            }
            data.remove(uid);
            // save data
            String cachePath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/env/online";
            BnFileUtils.saveJsonToFileAndSp("env_online", cachePath, appId, data.toString());
            BnLog.d("EnvOnlineTimeModel", "del success");
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
    }

    /**
     * Package-private so other classes in this package can read it; any read or parse failure,
     * including a null or empty stored string, yields an empty JSONObject, so callers never get
     * null.
     */
    static JSONObject loadData() {
        String cachePath = BnFileUtils.getSDCardPath("jaltano") + "/sdk/env/online";
        String data = BnFileUtils.getJsonFormFileOrSP("env_online", cachePath, SdkManager.getInstance().getSdkInfo().appId);
        JSONObject dataJo = new JSONObject();
        try {
            dataJo = new JSONObject(data);
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return dataJo;
    }
}
