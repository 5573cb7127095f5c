/*
 * Holds the V3 real-name settings read from account info, plus two listeners stored for other
 * code. parseConfig overwrites each numeric setting and falls back to -1 when a field is empty or
 * not a number. It also rebuilds the tip-minute list and copies the limit switch. A null input
 * keeps the previous values. Getters return the parsed results.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.List;

//V3实名认证配置数据
public class VerifyConfig {

    private PlayTimeListener listener;
    private RnCallback tipListener;
    /* 未实名限制时长(小时), 未配置为 -1 */
    private double notVerifyLimitHour = -1;
    /* 提示次数, 未配置为 -1 */
    private int tipCount = -1;
    /* 未实名提示间隔列表 */
    private List<Integer> notVerifyTipMin = new ArrayList<>();
    /* 未实名限制开关 */
    public String notVerifyLimitWitch = "0";

    public final void parseConfig(AccountInfoEntity.VerifyV3 verify_v3) {
        if (verify_v3 == null) {
            return;
        }
        // Each value is reset to -1 before parsing, so a field that is now missing does not keep a
        // stale value.
        notVerifyLimitHour = -1;
        //解析配置
        if (!TextUtils.isEmpty(verify_v3.not_verify_limit_hour)) {
            try {
                // For example, "1.5" gives 1.5, while "abc" is logged and leaves -1.
                notVerifyLimitHour = Double.parseDouble(verify_v3.not_verify_limit_hour);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }

        tipCount = -1;
        if (!TextUtils.isEmpty(verify_v3.tip_count)) {
            try {
                tipCount = Integer.parseInt(verify_v3.tip_count);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }

        visitorTipCnt = -1;
        if (!TextUtils.isEmpty(verify_v3.visitor_tip_cnt)) {
            try {
                visitorTipCnt = Integer.parseInt(verify_v3.visitor_tip_cnt);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }

        notVerifyTipMin = parseIntList(verify_v3.not_verify_tip_min);
        // Copied without checks, so whatever the server sends, including null, replaces the
        // default "0".
        notVerifyLimitWitch = verify_v3.not_verify_limit_witch;

        visitorFreeDay = -1;
        if (!TextUtils.isEmpty(verify_v3.visitor_free_day)) {
            try {
                visitorFreeDay = Integer.parseInt(verify_v3.visitor_free_day);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
    }

    /**
     * 解析逗号分隔的整数字符串为列表
     *
     * @param value 逗号分隔的整数字符串, 如 "5,15,30"
     *              不合法的片段跳过
     * @return 整数列表, 永远不会为null
     */
    private static java.util.List<Integer> parseIntList(String value) {
        // For example, "5,x,30" gives [5, 30], and "5, 15" gives [5] because parseInt rejects the
        // leading space.
        java.util.List<Integer> result = new java.util.ArrayList<>();
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            String[] parts = value.split(",");
            for (int p = 0; p < parts.length; p++) {
                try {
                    result.add(Integer.parseInt(parts[p]));
                } catch (Throwable e) {
                    BnLog.catchLog(e);
                }
            }
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }
        return result;
    }

    /* 游客提示次数 */
    private int visitorTipCnt = -1;
    /**
     * Days value; -1 when the field is missing or not a number.
     */
    public int visitorFreeDay = -1;

    public final void setListener(PlayTimeListener listener) {
        this.listener = listener;
    }

    public final PlayTimeListener getListener() {
        return listener;
    }

    public final void setTipListener(RnCallback tipListener) {
        this.tipListener = tipListener;
    }

    public final RnCallback getTipListener() {
        return tipListener;
    }

    public final double getNotVerifyLimitHour() {
        return notVerifyLimitHour;
    }

    public final int getTipCount() { return tipCount; }

    public final int getVisitorTipCount() {
        return visitorTipCnt;
    }

    /**
     * Returns the live list, so a caller's changes stay in this config until the next parseConfig.
     */
    public final List<Integer> getNotVerifyTipMin() { return notVerifyTipMin; }

    public final String getNotVerifyLimitWitch() { return notVerifyLimitWitch; }

    public final int getVisitorFreeDay() {
        return visitorFreeDay;
    }
}
