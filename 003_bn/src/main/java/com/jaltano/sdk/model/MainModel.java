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

    public void getUserInfo(String userId, String token, final UserInfoCallBack callBack) {
        post(BnConstant.USER_INFO, account(userId, token), new HttpCallBack<String>() {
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
        });
    }

    /** data on success: is_real_name, real_name, real_id. */
    public void verifyName(String userId, String token, String realName, String idNo, HttpCallBack<String> callBack) {
        HashMap<String, Object> params = account(userId, token);
        params.put("real_name", realName);
        params.put("id_no", idNo);
        post(BnConstant.REAL_NAME, params, callBack);
    }

    public void updateUserInfo(String userId, String token, HashMap<String, Object> info, HttpCallBack<String> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        if (info != null) {
            params.putAll(info);
        }
        params.putAll(account(userId, token));
        post(BnConstant.USER_UPDATE, params, callBack);
    }

    /** order: the game's params (cp_order_id, amount, product_name, ...); data: order_id, wx_app_id, mini_id, mini_path. */
    public void createOrder(String userId, String token, HashMap<String, Object> order, HttpCallBack<String> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        if (order != null) {
            params.putAll(order);
        }
        params.putAll(account(userId, token));
        post(BnConstant.ORDER_CREATE, params, callBack);
    }

    /** data: order_id, status ("1" paid, "0" unpaid). */
    public void queryOrder(String userId, String token, String orderId, HttpCallBack<String> callBack) {
        HashMap<String, Object> params = account(userId, token);
        params.put("order_id", orderId);
        post(BnConstant.ORDER_QUERY, params, callBack);
    }

    private static HashMap<String, Object> account(String userId, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("token", token);
        return params;
    }

    private static void post(String url, HashMap<String, Object> params, HttpCallBack<String> callBack) {
        // the game's params never carry a sign: the helper adds the common params and signs
        params.remove("sign");
        new BnHttpHelper.Builder().build().doPost(url, params, callBack);
    }
}
