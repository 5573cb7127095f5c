package com.jaltano.sdk.model;

import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The BN server's account services for one account (its user_id and token): user info, real
 * name, user update and orders.
 */
public class MainModel {

    public interface UserInfoCallBack {
        /** info: the account's user info (is_real_name, real_name, real_id, ...); null on failure, msg says why. */
        void finish(JSONObject info, String msg);
    }

    public void getUserInfo(String userId, String token, UserInfoCallBack callBack) {
        post(BnConstant.USER_INFO, account(userId, token, null), infoCallBack(callBack));
    }

    /** The callback hears the account's new user info (is_real_name, real_name, real_id). */
    public void verifyName(String userId, String token, String realName, String idNo, UserInfoCallBack callBack) {
        HashMap<String, Object> params = account(userId, token, null);
        params.put("real_name", realName);
        params.put("id_no", idNo);
        post(BnConstant.REAL_NAME, params, infoCallBack(callBack));
    }

    public void updateUserInfo(String userId, String token, HashMap<String, Object> info, HttpCallBack<String> callBack) {
        post(BnConstant.USER_UPDATE, account(userId, token, info), callBack);
    }

    /** order: the game's params (cp_order_id, amount, product_name, ...); data: order_id, wx_app_id, mini_id, mini_path. */
    public void createOrder(String userId, String token, HashMap<String, Object> order, HttpCallBack<String> callBack) {
        post(BnConstant.ORDER_CREATE, account(userId, token, order), callBack);
    }

    /** data: order_id, status ("1" paid, "0" unpaid). */
    public void queryOrder(String userId, String token, String orderId, HttpCallBack<String> callBack) {
        HashMap<String, Object> params = account(userId, token, null);
        params.put("order_id", orderId);
        post(BnConstant.ORDER_QUERY, params, callBack);
    }

    /** The given params (if any) and the account's user_id and token. */
    private static HashMap<String, Object> account(String userId, String token, HashMap<String, Object> params) {
        HashMap<String, Object> all = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        all.put("user_id", userId);
        all.put("token", token);
        return all;
    }

    private static HttpCallBack<String> infoCallBack(final UserInfoCallBack callBack) {
        return new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int code, String url) {
                JSONObject info;
                try {
                    info = new JSONObject(data);
                } catch (Exception e) {
                    info = new JSONObject();
                }
                callBack.finish(info, null);
            }

            @Override
            public void onError(String data, int code, String msg) {
                super.onError(data, code, msg);
                callBack.finish(null, msg);
            }
        };
    }

    private static void post(String url, HashMap<String, Object> params, HttpCallBack<String> callBack) {
        // the game's params never carry a sign: the helper adds the common params and signs
        params.remove("sign");
        new BnHttpHelper.Builder().build().doPost(url, params, callBack);
    }
}
