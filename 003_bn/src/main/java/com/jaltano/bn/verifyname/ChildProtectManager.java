/*
 * Decides whether an under-age user may keep playing, and drives the dialogs and float window that
 * enforce that decision. checkPlayTime stores the UserInfo as profile and lets non-"0" adult
 * states straight through. It then blocks curfew hours and compares online minutes with the daily
 * limit. When play is allowed, it attaches the float window, sets state to on and registers a
 * ProtectMessages listener with PlayTimeManager. When that listener gets code 1, checkCurfew asks
 * FloatCusserDefaultLayout about curfew, and CurfewCallback routes the answer to showExitDialog,
 * showCloseHint or checkOverTime, which re-reads profile and state; stopTimer undoes the listener
 * and hides the float window.
 */
package com.jaltano.bn.verifyname;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.verifyname.entity.ChildProtectInfo;
import com.jaltano.bn.verifyname.entity.TimeLimitConfig;
import com.jaltano.bn.verifyname.manager.PlayTimeManager;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.ManifestUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChildProtectManager {

    /**
     * Created lazily by getInstance and shared by every caller of it.
     */
    private static ChildProtectManager instance;

    /**
     * Value written to state once checkPlayTime has registered the play-time listener; curfew and
     * overtime paths call stopTimer only when state is non-zero.
     */
    private static final int TIMER_STATE_ON = 1;
    private static final int MINUTE_MILLIS = 60 * 1000;
    private AtomicInteger counter = new AtomicInteger(0);
    /**
     * Profile from the last checkPlayTime call; while it is null, checkCurfew and checkOverTime
     * only log, and the exit dialog callbacks send no event.
     */
    UserInfo profile;
    int state = 0; //不为0表示计时已开启

    public ChildProtectManager() {}

    /**
     * Double-checked lazy creation: the first caller builds the instance under the class lock, and
     * later calls return that same object.
     */
    public static ChildProtectManager getInstance() {
        if (null == instance) {
            synchronized (ChildProtectManager.class) {
                if (null == instance) {
                    instance = new ChildProtectManager();
                }
            }
        }
        return instance;
    }


    private static void log(String msg) {
        BnLog.d("BnCpManager", msg);
    }

    /**
     * Entry check after login; result must be non-null and is stored as profile before anything
     * else, because later callbacks read profile rather than a parameter. Example: a limit of 1.5
     * hours gives a 90-minute threshold, so 95 online minutes show the quit dialog, while 75
     * minutes pass and write "1小时15分" to the float window.
     */
    public final void checkPlayTime(UserInfo result) {
        this.profile = result;
        // Only an adult state of exactly "0" goes on to the checks; any other value, null
        // included, reports event 0 and returns without starting the timer.
        if (!"0".equals(result.getAdultState())) {
            BnLog.d("BnCpManager", "child protect end, the user adult");
            if (null != result.getListener()) {
                result.getListener().onCurfewEvent(0);
            }
            return;
        }
        List<String> names = profile.getNames();
        //当前时间不可玩
        if (FloatCusserDefaultLayout.isCurfewTime(names)) {
            BnLog.d("BnCpManager", "child protect finish this time cannot play");
            showExitDialog(ProtectMessages.buildCurfewMessage(names));
            return;
        }

        double playLimitHours = profile.getLimitHours();
        int onlineMinutes = PlayTimeManager.getInstance().getOnlineMinutes();
        // The hour limit is scaled to minutes as a double, so fractional limits work; a limit of 0
        // or below counts any minute total, even 0, as over time.
        if (onlineMinutes >= playLimitHours * 60) {
            //时长超时
            BnLog.d("BnCpManager", "child protect finish, over time");
            showQuitDialog(ProtectMessages.buildTimeoutMessage(playLimitHours));
        } else {
            FloatWindowManager.getInstance().attach(BnSdkStateManager.getInstance().loginContext);
            // Integer division and modulo split the total into hours and minutes, e.g. 135 gives
            // 2小时15分.
            FloatWindowManager.getInstance().setStatusText("累计在线时长：\n" + (onlineMinutes / 60) + "小时" + (onlineMinutes % 60) + "分");
            // With the manifest value "true" the hint dialog is always shown; otherwise it needs a
            // non-null hint (positive limit and at least two names) and a prompt count of zero or
            // less.
            if ("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
                //增加登录弹框提示
                showTimerDialog(playLimitHours, names);
            } else {
                CharSequence closeHint = ProtectMessages.buildLoginBlockMessage(playLimitHours, names);
                if (closeHint == null) {
                    BnLog.d("BnCpManager", "child protect , not adult prompt show fail , time is null");
                } else {
                    int promptCount = FloatCusserDefaultLayout.getPromptCount();
                    BnLog.d("BnCpManager", "child protect , not adult prompt , num : " + promptCount);
                    if (promptCount <= 0) {
                        showTimerDialog(playLimitHours, names);
                    }
                }
            }

            // Setting state and installing ProtectMessages lets later code-1 play-time events run
            // checkCurfew; event 0 is then reported, the same code the adult path uses.
            state = TIMER_STATE_ON;
            PlayTimeManager.getInstance().setListener(new ProtectMessages(this));
            if (null != result.getListener()) {
                result.getListener().onCurfewEvent(0);
            }
        }
    }


    private void runPlayTimeCheck() {
        List<String> names = profile.getNames();
        //当前时间不可玩
        if (FloatCusserDefaultLayout.isCurfewTime(names)) {
            BnLog.d("BnCpManager", "child protect finish this time cannot play");
            showExitDialog(ProtectMessages.buildCurfewMessage(names));
            return;
        }

        double playLimitHours = profile.getLimitHours();
        int onlineMinutes = PlayTimeManager.getInstance().getOnlineMinutes();
        if (onlineMinutes >= playLimitHours * 60) {
            //时长超时
            BnLog.d("BnCpManager", "child protect finish, over time");
            showQuitDialog(ProtectMessages.buildTimeoutMessage(playLimitHours));
        } else {
            FloatWindowManager.getInstance().attach(BnSdkStateManager.getInstance().loginContext);
            FloatWindowManager.getInstance().setStatusText("累计在线时长：\n" + (onlineMinutes / 60) + "小时" + (onlineMinutes % 60) + "分");
            if ("true".equals(ManifestUtils.get("BN_OPEN_TIMER"))) {
                //增加登录弹框提示
                showTimerDialog(playLimitHours, names);
            } else {
                CharSequence closeHint = ProtectMessages.buildLoginBlockMessage(playLimitHours, names);
                if (closeHint == null) {
                    BnLog.d("BnCpManager", "child protect , not adult prompt show fail , time is null");
                } else {
                    int promptCount = FloatCusserDefaultLayout.getPromptCount();
                    BnLog.d("BnCpManager", "child protect , not adult prompt , num : " + promptCount);
                    if (promptCount <= 0) {
                        showTimerDialog(playLimitHours, names);
                    }
                }
            }

            state = TIMER_STATE_ON;
            PlayTimeManager.getInstance().setListener(new ProtectMessages(this));
            if (null != profile.getListener()) {
                profile.getListener().onCurfewEvent(0);
            }
        }
    }


    /**
     * 显示退出游戏提示框
     *
     * @param info
     */
    void showExitDialog(final CharSequence info) {
        ChildProtectInfo childProtectInfo = new ChildProtectInfo();
        childProtectInfo.message = info;
        childProtectInfo.title = "退出游戏";
        childProtectInfo.type = 2;
        childProtectInfo.context = BnSdkStateManager.getInstance().loginContext;
        childProtectInfo.callback = new ChildProtectDialogManager.ChildProtectCallback() {
            @Override
            public void onConfirm() {
                if (profile != null && null != profile.getListener()) {
                    profile.getListener().onCurfewEvent(1);
                }
            }

            @Override
            public void onCancel() {
                if (profile != null && null != profile.getListener()) {
                    profile.getListener().onCurfewEvent(1);
                }
            }
        };
        ChildProtectDialogManager.getInstance().showDialog(childProtectInfo);
    }

    /**
     * 关闭提示时间
     *
     * @param info
     */
    void showCloseHint(final CharSequence info) {
        ChildProtectInfo childProtectInfo = new ChildProtectInfo();
        childProtectInfo.message = info;
        childProtectInfo.title = "关闭提醒";
        childProtectInfo.type = 1;
        childProtectInfo.context = BnSdkStateManager.getInstance().loginContext;
        childProtectInfo.callback = new CloseHintListener(this);
        ChildProtectDialogManager.getInstance().showDialog(childProtectInfo);
    }

    /**
     * 退出游戏提示
     *
     * @param info
     */
    private void showQuitDialog(final CharSequence info) {
        ChildProtectInfo childProtectInfo = new ChildProtectInfo();
        childProtectInfo.message = info;
        childProtectInfo.title = "退出游戏";
        childProtectInfo.type = 2;
        childProtectInfo.context = BnSdkStateManager.getInstance().loginContext;
        childProtectInfo.callback = new ChildProtectDialogManager.ChildProtectCallback() {
            @Override
            public void onConfirm() {
                if (profile != null && null != profile.getListener()) {
                    profile.getListener().onCurfewEvent(1);
                }
            }

            @Override
            public void onCancel() {
                if (profile != null && null != profile.getListener()) {
                    profile.getListener().onCurfewEvent(1);
                }
            }
        };
        ChildProtectDialogManager.getInstance().showDialog(childProtectInfo);
    }


    /**
     * 显示关闭提醒
     *
     * @param info 弹框内容
     */
    private void showReminderDialog(final CharSequence info) {
        ChildProtectInfo childProtectInfo = new ChildProtectInfo();
        childProtectInfo.message = info;
        childProtectInfo.title = "关闭提醒";
        childProtectInfo.type = 1;
        childProtectInfo.context = BnSdkStateManager.getInstance().loginContext;
        childProtectInfo.callback = new CloseHintDismissListener(this);
        ChildProtectDialogManager.getInstance().showDialog(childProtectInfo);
    }

    /**
     * 显示防沉迷提示框
     */
    private void showTimerDialog(double playLimitHours, List<String> names) {
        final BnHintDialog dialog = new BnHintDialog(BnSdkStateManager.getInstance().loginContext);
        dialog.setData(ProtectMessages.buildLoginBlockMessage(playLimitHours, names), "关闭提示");
        dialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            public void clickLeft() {
                dialog.dissmiss();
            }

            public void clickRight() {
                dialog.dissmiss();
            }
        });
        dialog.show();
    }

    /**
     * 检查宵禁
     */
    void checkCurfew() {
        log("will judge this time is curfew");
        if (null == profile) {
            checkOverTime();
            return;
        }
        List<String> names = profile.getNames();
        FloatCusserDefaultLayout.checkCurfew(names, profile.getCurfewConfig(), new CurfewCallback(this, names));
    }

    /**
     * 检查时间
     */
    final void checkOverTime() {
        log("will judge this time is cp overTime");
        // Copied into a local once, so every step below reads the same profile reference.
        final UserInfo info = profile;
        OvertimeListener listener = new OvertimeListener() {
            /*
             * 超时检测
             */
            @Override
            public void onOverTime(double limitedHours) {
                // Stops the play-time listener and hides the float window before the quit dialog.
                // The float window is attached further down only while under the limit.
                if (state != 0)
                    stopTimer();
                showQuitDialog(ProtectMessages.buildTimeoutMessage(limitedHours));
            }

            /*
             * 临近超时检测
             */
            @Override
            public void onNearLimit(double limitedHours, int totalPlayedMinutes) {
                SpannableStringBuilder originInfo = new SpannableStringBuilder("根据国家相关法规，未满18周岁的玩家每日限制游戏时间。您的在线时间即将达到限制，请及时下线避免损失。");
                if (limitedHours > 0 && totalPlayedMinutes > 0) {
                    // Above 1 hour the double is printed as is (2.0 gives 2.0小时); at 1 hour or
                    // less it is truncated to whole minutes (0.75 gives 45分钟).
                    String playRule = limitedHours > 1 ? limitedHours + "小时" : ((int) (limitedHours * 60)) + "分钟";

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
                showReminderDialog(originInfo);
            }
        };

        // Starts from the stored TimeLimitConfig and replaces it with the parsed JSON when the
        // string is non-empty; if parsing throws, the error is logged and the stored config is
        // kept.
        TimeLimitConfig config = null;
        String timeLimitStr = FloatCusserDefaultLayout.getTimeLimitJson();
        config = FloatCusserDefaultLayout.getTimeLimitConfig();
        if (!TextUtils.isEmpty(timeLimitStr)) {
            try {
                Gson gson = new Gson();
                config = gson.fromJson(timeLimitStr, TimeLimitConfig.class);
            } catch (Throwable e) {
                BnLog.catchLog(e);
            }
        }
        // Without both a config and a profile nothing is evaluated and the config is not applied.
        if (null == config || null == info) {
            return;
        }
        {
            int totalPlayedMinutes = PlayTimeManager.getInstance().getOnlineMinutes();
            double limitedHours = info.getLimitHours();
            boolean isOverTime = totalPlayedMinutes >= limitedHours * 60;
            // Over the limit, onOverTime stops the timer if state is on and then shows the quit
            // dialog.
            if (isOverTime) {
                // 普通未成年人 , 累计打到时间阈值
                listener.onOverTime(limitedHours);
            }
            // The float window is attached only while under the limit, but the status text below
            // is written in both cases.
            if (!isOverTime)
                FloatWindowManager.getInstance().attach(BnSdkStateManager.getInstance().loginContext);
            FloatWindowManager.getInstance().setStatusText("累计在线时长：\n" + (totalPlayedMinutes / 60) + "小时" + (totalPlayedMinutes % 60) + "分");
            if (!isOverTime) {
                // 未成年人 , 未到时间阈值
                List<Integer> list = info.getRemindMinutes();
                // A reminder fires only on an exact match of played minutes with the threshold
                // minus an offset. Example: 1.5 hours (90) and offset 10 fire at 80 minutes and at
                // no other minute; an offset listed twice shows the reminder twice.
                for (int i = 0, leng = list.size(); i < leng; i++) {
                    if (totalPlayedMinutes == limitedHours * 60 - list.get(i)) {
                        listener.onNearLimit(limitedHours, totalPlayedMinutes);
                    }
                }
            }
            // Reached only when both config and profile are non-null, after the limit and reminder
            // checks.
            FloatCusserDefaultLayout.applyTimeLimitConfig(config);
        }
    }


    /**
     * Detaching the listener stops ProtectMessages from receiving play-time events; state is not
     * reset here, which is why callers check it before calling.
     */
    public static void stopTimer() {
        PlayTimeManager.getInstance().setListener(null);
        FloatWindowManager.getInstance().hide();
    }
}
