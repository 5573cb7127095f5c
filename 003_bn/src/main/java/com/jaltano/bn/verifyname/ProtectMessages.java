/*
 * Builds the red-highlighted Chinese notice texts for the age-limit dialogs, and also acts as the
 * play-time listener that ChildProtectManager registers. Each builder appends plain segments to a
 * SpannableStringBuilder and colours the key segments red with exclusive spans, so the returned
 * CharSequence keeps its highlighting when displayed. Most builders format an hour limit the same
 * way: above 1 as the double followed by 小时, otherwise as truncated whole minutes. Only
 * buildLoginBlockMessage can return null; the others fall back to generic wording or always build
 * a full message.
 */
package com.jaltano.bn.verifyname;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.List;

public class ProtectMessages implements PlayTimeListener {
    /**
     * Set by the one-argument constructor; the no-argument constructor leaves it null, so such an
     * instance must not receive code 1.
     */
    private ChildProtectManager cpManager;

    ProtectMessages(ChildProtectManager cpManager) {
        this.cpManager = cpManager;
    }

    @Override
    public void onCurfewEvent(int code) {
        if (1 == code) {
            cpManager.checkCurfew();
        }
    }

    public ProtectMessages() {}

    /**
     * 登录关闭弹框
     *
     * @param loginLimitHours
     * @param names
     * @return
     */
    public static CharSequence buildLoginBlockMessage(double loginLimitHours, List<String> names) {
        SpannableStringBuilder originInfo = null;
        if (loginLimitHours > 0 && null != names && names.size() >= 2) {
            // A limit of 1.0 takes the minutes branch and prints 60分钟; 0.3 prints 18分钟 after
            // truncation.
            String playRule = loginLimitHours > 1 ? loginLimitHours + "小时" : (int) (loginLimitHours * 60) + "分钟";
            String curfewPeriod = names.get(0) + " - " + names.get(1);

            SpannableStringBuilder timeLimitSpannable = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder underAgeHalf = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder playRuleHalf = new SpannableStringBuilder("的玩家被纳入防沉迷系统，每日游戏不能超过");
            SpannableStringBuilder playRuleTimeHalf = new SpannableStringBuilder(playRule);
            SpannableStringBuilder curfewTipHalf = new SpannableStringBuilder("，每日");
            SpannableStringBuilder curfewPeriodHalf = new SpannableStringBuilder(curfewPeriod);
            SpannableStringBuilder throughMan = new SpannableStringBuilder("，不能登录游戏 , 请合理安排游戏时间。");
            // Each span covers its whole segment and is set before appending, because append
            // copies a segment's spans into the combined builder at their new offsets.
            underAgeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, underAgeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playRuleTimeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, playRuleTimeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            curfewPeriodHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, curfewPeriodHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeLimitSpannable.append(underAgeHalf).append(playRuleHalf).append(playRuleTimeHalf).append(curfewTipHalf).append(curfewPeriodHalf).append(throughMan);
            originInfo = timeLimitSpannable;
        }
        return originInfo;
    }

    /**
     * 已宵禁限制
     *
     * @param names
     * @return
     */
    public static CharSequence buildCurfewMessage(List<String> names) {
        // Fallback text returned when the names list cannot supply a period.
        SpannableStringBuilder originInfo = new SpannableStringBuilder("根据国家相关法规，根据国家相关法规规定，未满18周岁的玩家在该时间段无法游玩游戏。");
        if (null != names && names.size() == 2) {
            SpannableStringBuilder timeLimitSpannable = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder underAgeHalf = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder playerTip = new SpannableStringBuilder("的玩家");
            // Unlike the login message, the two names here are joined with "-" and no spaces.
            SpannableStringBuilder playerTimeRange = new SpannableStringBuilder(names.get(0) + "-" + names.get(1));
            SpannableStringBuilder playEndTip = new SpannableStringBuilder("不能登陆游戏。");
            underAgeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, underAgeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playerTimeRange.setSpan(new ForegroundColorSpan(Color.RED), 0, playerTimeRange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeLimitSpannable.append(underAgeHalf).append(playerTip).append(playerTimeRange).append(playEndTip);
            originInfo = timeLimitSpannable;
        }
        return originInfo;
    }

    /**
     * 已累计时间超时
     *
     * @param limitedHours
     * @return
     */
    public static CharSequence buildTimeoutMessage(double limitedHours) {
        String playRule;
        if (limitedHours <= 0) {
            playRule = "允许游玩的时间";
        } else if (limitedHours > 1) {
            playRule = limitedHours + "小时";
        } else {
            playRule = (int) (limitedHours * 60) + "分钟";
        }

        SpannableStringBuilder timeLimitSpannable = new SpannableStringBuilder("根据国家相关法规，");
        SpannableStringBuilder underAgeHalf = new SpannableStringBuilder("未满18周岁");
        SpannableStringBuilder playRuleHalf = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
        SpannableStringBuilder playRuleTimeHalf = new SpannableStringBuilder(playRule);
        SpannableStringBuilder timeOutTip = new SpannableStringBuilder("，您今天的时间已");
        // 超时 is its own segment, so only that word turns red.
        SpannableStringBuilder playTipHalf = new SpannableStringBuilder("超时");
        SpannableStringBuilder nextStepTip = new SpannableStringBuilder("，请下线休息。");
        underAgeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, underAgeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playRuleTimeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, playRuleTimeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        playTipHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, playTipHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeLimitSpannable.append(underAgeHalf).append(playRuleHalf).append(playRuleTimeHalf).append(timeOutTip).append(playTipHalf).append(nextStepTip);
        return timeLimitSpannable;
    }

    /**
     * 每日限时不足
     *
     * @param playLimitHours
     * @param totalPlayedMinutes
     * @return
     */
    public static CharSequence buildDailyLimitMessage(double playLimitHours, int totalPlayedMinutes) {
        SpannableStringBuilder originInfo = new SpannableStringBuilder("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");
        if (playLimitHours > 0 && totalPlayedMinutes > 0) {
            String playRule = playLimitHours > 1 ? playLimitHours + "小时" : (int) (playLimitHours * 60) + "分钟";

            SpannableStringBuilder timeLimitSpannable = new SpannableStringBuilder("根据国家相关法规，");
            SpannableStringBuilder underAgeHalf = new SpannableStringBuilder("未满18周岁");
            SpannableStringBuilder playRuleHalf = new SpannableStringBuilder("的玩家每日游戏时间不能超过");
            SpannableStringBuilder playRuleTimeHalf = new SpannableStringBuilder(playRule);
            SpannableStringBuilder manTimeHalf = new SpannableStringBuilder("。您今天的时间已累计");
            SpannableStringBuilder manPlayTime = new SpannableStringBuilder(totalPlayedMinutes + "分钟");
            SpannableStringBuilder close = new SpannableStringBuilder("，请及时下线避免损失。");
            underAgeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, underAgeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            playRuleTimeHalf.setSpan(new ForegroundColorSpan(Color.RED), 0, playRuleTimeHalf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            manPlayTime.setSpan(new ForegroundColorSpan(Color.RED), 0, manPlayTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            timeLimitSpannable.append(underAgeHalf).append(playRuleHalf).append(playRuleTimeHalf).append(manTimeHalf).append(manPlayTime).append(close);
            originInfo = timeLimitSpannable;
        }
        return originInfo;
    }

    // 未实名验证将无法付款的提示
    public static CharSequence buildVerifyRequiredMessage() {
        SpannableStringBuilder timeLimitSpannable = new SpannableStringBuilder("根据国家相关法规，请先进行实名验证。");
        SpannableStringBuilder close = new SpannableStringBuilder("未完成将无法进行付款");
        close.setSpan(new ForegroundColorSpan(Color.RED), 0, close.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeLimitSpannable.append(close);
        return timeLimitSpannable;
    }

    // 未实名认证的用户无法游玩游戏的提示
    public static CharSequence buildUnverifiedMessage() {
        SpannableStringBuilder originInfo1 = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder high1 = new SpannableStringBuilder("实名认证");
        SpannableStringBuilder infoTwo = new SpannableStringBuilder("。无实名认证的用户");
        SpannableStringBuilder high3 = new SpannableStringBuilder("无法游玩游戏");
        SpannableStringBuilder infoThree = new SpannableStringBuilder("。");
        high1.setSpan(new ForegroundColorSpan(Color.RED), 0, high1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        high3.setSpan(new ForegroundColorSpan(Color.RED), 0, high3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originInfo1.append(high1).append(infoTwo).append(high3).append(infoThree);
        return originInfo1;
    }

    /**
     * 提示实名信息
     *
     * @param noVerifyRuleHour
     * @param isShowTime
     * @return
     */
    public static CharSequence buildRealNameTip(double noVerifyRuleHour, boolean isShowTime) {
        String noVerifyRule = "";
        if (noVerifyRuleHour > 1) {
            noVerifyRule = noVerifyRuleHour + "小时";
        } else if (noVerifyRuleHour <= 1 && noVerifyRuleHour > 0) {
            noVerifyRule = (int) (noVerifyRuleHour * 60) + "分钟";
        }
        // Applied after formatting, so isShowTime false hides the time even when the hours are
        // valid.
        if (!isShowTime) {
            noVerifyRule = "";
        }

        SpannableStringBuilder originInfo1 = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder high1 = new SpannableStringBuilder("实名认证。");
        SpannableStringBuilder infoTwo = new SpannableStringBuilder("无实名验证的用户会受到");
        SpannableStringBuilder high3 = new SpannableStringBuilder("充值功能和" + noVerifyRule + "游戏时长");
        SpannableStringBuilder infoThree = new SpannableStringBuilder("限制。");
        high1.setSpan(new ForegroundColorSpan(Color.RED), 0, high1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        high3.setSpan(new ForegroundColorSpan(Color.RED), 0, high3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originInfo1.append(high1).append(infoTwo).append(high3).append(infoThree);
        return originInfo1;
    }


    /**
     * Shortest verification notice: the requirement sentence only, with 实名认证。 in red.
     */
    public static CharSequence buildRealNameHint() {
        SpannableStringBuilder originInfo1 = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
        SpannableStringBuilder high1 = new SpannableStringBuilder("实名认证。");
        high1.setSpan(new ForegroundColorSpan(Color.RED), 0, high1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originInfo1.append(high1);
        return originInfo1;
    }

    /**
     * 未实名认证的玩家已累计游戏时间提示
     *
     * @param limitedHours
     * @param totalPlayedMinutes
     * @return
     */
    public static CharSequence buildAccumulatedMessage(double limitedHours, int totalPlayedMinutes) {
        String playRule = limitedHours > 1 ? limitedHours + "小时" : (int) (limitedHours * 60) + "分钟";
        // The 60F divisor forces float division; integer division would drop the fraction and turn
        // 90 into 1.
        String totalPlayedStr = totalPlayedMinutes > 60 ? (totalPlayedMinutes / 60F) + "小时" : totalPlayedMinutes + "分钟";

        SpannableStringBuilder originInfo1 = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
        SpannableStringBuilder high1 = new SpannableStringBuilder("不能超过" + playRule);
        SpannableStringBuilder infoTwo = new SpannableStringBuilder("。您今天的游戏时间已");
        SpannableStringBuilder high3 = new SpannableStringBuilder("累计" + totalPlayedStr);
        SpannableStringBuilder infoThree = new SpannableStringBuilder("，请及时下线避免损失。");
        high1.setSpan(new ForegroundColorSpan(Color.RED), 0, high1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        high3.setSpan(new ForegroundColorSpan(Color.RED), 0, high3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originInfo1.append(high1).append(infoTwo).append(high3).append(infoThree);
        return originInfo1;
    }

    /**
     * 已达到指定时间并超时
     *
     * @param limitedHours
     * @return
     */
    public static CharSequence buildOverTimeMessage(double limitedHours) {
        String playRule = limitedHours > 1 ? limitedHours + "小时" : (int) (limitedHours * 60) + "分钟";

        SpannableStringBuilder originInfo1 = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
        SpannableStringBuilder high1 = new SpannableStringBuilder("不能超过" + playRule);
        SpannableStringBuilder infoTwo = new SpannableStringBuilder("。您今天的游戏时间");
        SpannableStringBuilder high3 = new SpannableStringBuilder("已超时");
        SpannableStringBuilder high35 = new SpannableStringBuilder("，请进行");
        SpannableStringBuilder infoThree = new SpannableStringBuilder("实名认证");
        SpannableStringBuilder infoFour = new SpannableStringBuilder("解除限制。");
        high1.setSpan(new ForegroundColorSpan(Color.RED), 0, high1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        high3.setSpan(new ForegroundColorSpan(Color.RED), 0, high3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoThree.setSpan(new ForegroundColorSpan(Color.RED), 0, infoThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        originInfo1.append(high1).append(infoTwo).append(high3).append(high35).append(infoThree).append(infoFour);
        return originInfo1;
    }
}
