/*
 * Sends two reports to the server: role details supplied by the game, and an online-clock report
 * carrying the current Unix time. Both methods follow the same path. They gather the login user
 * id, access token and app id, turning any empty value into "", and pass these with a payload
 * string to BnFmdsz.ulRole. Its result goes under "data" alongside app id, OS, game and SDK
 * versions, then a sign is computed over that map and the request is posted with a callback that
 * only logs the outcome. Any Throwable is caught and logged, so callers never see a failure.
 */
package com.jaltano.bn.envelope;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.BaseModel;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnBugCrashUtils;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.DeviceInfoManager;
import com.jaltano.sdk.utils.SdkManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.HashMap;

public final class EnvelopeManager extends BaseModel {
    /**
     * Created eagerly at class load and returned by getInstance.
     */
    private static EnvelopeManager instance = new EnvelopeManager();
    private String cachedData;

    public EnvelopeManager() {
    }

    public static EnvelopeManager getInstance() {
        return instance;
    }

    /**
     * null转空字符串，防止传递null时空指针
     */
    private static String nullToEmpty(String str) {
        // TextUtils.isEmpty treats null and "" alike, so both yield "" and the values handed to
        // ulRole are never null.
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * 从HashMap中获取String
     */
    private static String getMapString(HashMap<String, Object> hashMap, String key) {
        // Both checks are needed because a key mapped to null would otherwise become the text
        // "null" through String.valueOf; a non-string value such as the Integer 12 becomes "12".
        if (hashMap.containsKey(key) && hashMap.get(key) != null) {
            return String.valueOf(hashMap.get(key));
        }
        return "";
    }

    /**
     * 角色信息上报
     *
     * @param data        游戏传入的数据
     */
    public final void uploadRoleInfo(Context context, HashMap<String, Object> data) {
        BnLog.d("EnvelopeManager", "uploadRoleInfo start");
        try {
            String rl = "";
            String sid = "";
            String serverTime = "";
            String rctime = "";
            // A null map is allowed and leaves all four fields empty.
            if (data != null) {
                rl = getMapString(data, "rl");
                sid = getMapString(data, "sid");
                serverTime = getMapString(data, "server_time");
                rctime = getMapString(data, "rctime");
            }
            // Fields are joined in a fixed order, e.g. rl=5 and sid=3 with server_time and rctime
            // missing gives "5,3,,"; empty values keep their slot so each field stays in its
            // position.
            String uploadStr = rl + "," + sid + "," + serverTime + "," + rctime;

            String userId = nullToEmpty(LoginSDK.getInstance().getLoginData().user_id);
            String accessToken = nullToEmpty(BnSdkData.getInstance().getLoginVerifiData().accessToken);
            String appId = nullToEmpty(SdkManager.getInstance().getSdkInfo().appId);
            // Only the string returned by ulRole is sent; the raw role fields are never put into
            // params.
            String dt = new BnFmdsz().ulRole(context, uploadStr, userId, accessToken, appId);

            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
            params.put("data", dt);
            params.put("os", DeviceInfoManager.getInstance().getOS());
            params.put("game_version", SdkManager.getInstance().getGameVersion());
            params.put("sdk_version", "3.4.1.0");
            // getSign receives the map before "sign" is added, so every other field must be put
            // first; a field added after this line is left out of the signature.
            params.put("sign", getSign(params));

            HttpCallBack<Object> callBack = new HttpCallBack<Object>() {
                @Override
                public void onSuccess(Object o, int ret, String msg) {
                    BnLog.d("EnvelopeManager", "uploadRoleInfo Success, ret : " + ret);
                }

                @Override
                public void onError(Object o, int ret, String msg) {
                    // The base onError runs first, so its default handling still happens before
                    // the log line.
                    super.onError(o, ret, msg);
                    BnLog.d("EnvelopeManager", "uploadRoleInfo Fail");
                }
            };

            // The builder pairs the counts {2, 2} with the primary and secondary role-info
            // endpoints and sets 15 through setTime, while the post itself targets the primary
            // endpoint.
            BnHttpHelper helper = (new BnHttpHelper.Builder()).setRequestTime(new int[]{2, 2}, 
                    new String[]{BnConstant.UPLOAD_ROLE_INFO, BnConstant.UPLOAD_ROLE_INFO2}).setTime(15L).build();
            helper.doPost(BnConstant.UPLOAD_ROLE_INFO, params, callBack);
            
        } catch (Throwable e) {
            // Catching Throwable keeps any fault, such as a null login or SDK object, from
            // reaching the game.
            BnLog.catchLog(e);
        }
    }

    /**
     * 上报在线时长
     */
    public final void uploadOnlineClock() {
        try {

        	// Unlike uploadRoleInfo, the context is read from the SDK state holder instead of
        	// being passed in.
        	Context context = BnSdkStateManager.getInstance().initContext;

            String userId = nullToEmpty(LoginSDK.getInstance().getLoginData().user_id);
            String accessToken = nullToEmpty(BnSdkData.getInstance().getLoginVerifiData().accessToken);
            String appId = nullToEmpty(SdkManager.getInstance().getSdkInfo().appId);
            // The payload is just the current Unix time string, so each call reports a single
            // moment rather than a duration.
            String dt = new BnFmdsz().ulRole(context, TimeUtil.unixTimeString(), userId, accessToken, appId);

            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", SdkManager.getInstance().getSdkInfo().appId);
            params.put("data", dt);
            params.put("os", DeviceInfoManager.getInstance().getOS());
            params.put("game_version", SdkManager.getInstance().getGameVersion());
            params.put("sdk_version", "3.4.1.0");
            params.put("sign", getSign(params));

            HttpCallBack<Object> callBack = new HttpCallBack<Object>() {
                @Override
                public void onSuccess(Object o, int ret, String msg) {
                    BnLog.d("EnvelopeManager", "uploadOnlineClock success, ret: " + ret);
                }

                @Override
                public void onError(Object o, int ret, String msg) {
                    super.onError(o, ret, msg);
                    BnLog.d("EnvelopeManager", "uploadOnlineClock fail, msg: " + msg);
                }
            };
            // This request uses setRequestTime(2, true) with no endpoint list and no setTime
            // value, unlike the role upload.
            BnHttpHelper helper = (new BnHttpHelper.Builder()).setRequestTime(2, true).build();
            helper.doPost(BnConstant.UPLOAD_ONLINE_CLOCK, params, callBack);

        } catch (Throwable e) {
            BnLog.catchLog(e);
            // Besides local logging, a failure here is also sent as an event carrying the stack
            // trace.
            BnBugCrashUtils.uploadEvent("红包-上报在线时长异常", BnBugCrashUtils.getErrorStack(e));
        }
    }

    /**
     * Empty and static, so the instance-style call made from OnlineTimeModel resolves here and
     * does nothing.
     */
    public static void clear() {
    }

}
