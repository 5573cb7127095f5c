/*
 * Drives real-name verification prompts for several entry points: exit, optional, visitor, pay and
 * CP flows each attach an RnCallback to a VerifyConfig and ask one shared RealNameDialogManager to
 * show a dialog through showEnvelope. The dialog's verified, skip and dismissed callbacks reach
 * notifySuccess, notifyError and notifyCancel. These drain pendingTasks and also notify visitorRn,
 * and each flow's callback turns the outcome into an onTick code for its caller. Separately,
 * rnData and rnExtra hold the verification result, and CP listeners queued by requestRealNameInfo
 * are answered once both are non-empty. The visitor flow moves through levels 1 (prompt), 2
 * (play-time countdown with a float window) and 3 (forced dialog), driven by PlayTimeManager and
 * by the gap between the registration date and the server date.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.bnfloat.envelope.data.EnvelopeData;
import com.jaltano.bn.bnfloat.widget.FloatCusserDefaultLayout;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.model.UserInfoModel;
import com.jaltano.bn.verifyname.manager.PlayTimeManager;
import com.jaltano.sdk.callback.OnCpRealNameListener;
import com.jaltano.sdk.entity.AccountInfoEntity;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.model.MainModel;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * Lazily created singleton. All the queues, the dialog session and the visitor state below live on
 * this one instance and are shared by every flow.
 */
public class RnManager {

    private static final String LOG_NAME = "BnRnManager";
    private static final int COUNTDOWN_MS = 60000;
    /**
     * Status code that marks a successful verifyName response, and the status passed to CP
     * listeners when verification data is returned.
     */
    private static final int STATE_OK = 1;

    private static RnManager instance;
    /**
     * Configs waiting for the outcome of the dialog currently shown. push adds at the head and the
     * notify methods pop until the list is empty, so tasks are answered newest first and each is
     * answered once.
     */
    private LinkedList<VerifyConfig> pendingTasks = new LinkedList<>();
    /**
     * CP listeners waiting for rnData and rnExtra. Listeners added by push are answered newest
     * first.
     */
    private LinkedList<OnCpRealNameListener> cpListeners = new LinkedList<>();
    /**
     * Single dialog manager. Its callbacks are bound in initSession, and every prompt in this
     * class goes through it via showEnvelope.
     */
    private RealNameDialogManager rnSession;
    /**
     * Verification result. isDataReady requires both this and rnExtra to be non-empty.
     */
    private String rnData;
    private String rnExtra;
    /**
     * Visitor config in progress. Unlike pendingTasks, it is not removed when notified, so it gets
     * every dialog outcome until onVisitorSuccess, the level-3 cancel branch or clearAll sets it
     * to null.
     */
    VisitorVerifyConfig visitorRn;
    /**
     * Set to 1 when startCountdown arms the play-time listener. Callers check that it is non-zero
     * before calling stopCountdown.
     */
    int countdownActive;

    /**
     * The first call builds the dialog session from BnSdkStateManager's initContext, so that
     * context has to be set before anything calls getInstance.
     */
    public static RnManager getInstance() {
        if (instance == null) {
            synchronized (RnManager.class) {
                if (instance == null) {
                    instance = new RnManager();
                }
            }
        }
        return instance;
    }


    private RnManager() {
        initSession();
    }

    private static void log(String message) {
        BnLog.d(LOG_NAME, message);
    }

    /**
     * Maps dialog outcomes to the fan-out methods: verified goes to notifySuccess, skip goes to
     * notifyError and dismissal goes to notifyCancel. showEnvelope also calls this to rebuild the
     * session when it is missing.
     */
    private void initSession() {
        rnSession = new RealNameDialogManager(BnSdkStateManager.getInstance().initContext);
        rnSession.setCallback(new RealNameDialogManager.RealNameCallback() {
            @Override
            public void onVerified() {
                RnManager.this.notifySuccess();
            }

            @Override
            public void onSkip() {
                RnManager.this.notifyError();
            }

            @Override
            public void onDismissed() {
                RnManager.this.notifyCancel();
            }
        });
    }

    public final String getRnExtra() {
        return rnExtra;
    }

    public final String getRnData() {
        return rnData;
    }




    /**
     * 通知所有等待中的实名任务：成功.
     */
    private void notifySuccess() {
        // Each pop removes the task before its listener runs, so a later dialog result cannot
        // reach the same task again.
        if (pendingTasks != null) {
            while (!pendingTasks.isEmpty()) {
                VerifyConfig task = pendingTasks.pop();
                task.getTipListener().onSuccess(task);
            }
        }

        // The visitor config is notified after the queued tasks, and its handler decides whether
        // visitorRn is cleared.
        if (visitorRn != null) {
            visitorRn.getTipListener().onSuccess(visitorRn);
        }
    }

    /**
     * 通知所有等待中的实名任务：失败.
     */
    private void notifyError() {
        // A skip becomes each task's onError. The onTick code this produces depends on the flow
        // that set the tip listener: 0 for exit, 3 for optional, pay and CP, and level-based
        // handling for visitors.
        if (pendingTasks != null) {
            while (!pendingTasks.isEmpty()) {
                VerifyConfig task = pendingTasks.pop();
                task.getTipListener().onError(task);
            }
        }

        if (visitorRn != null) {
            visitorRn.getTipListener().onError(visitorRn);
        }

    }

    /**
     * 通知所有等待中的实名任务：取消.
     */
    private void notifyCancel() {
        // Dismissal drains the queue the same way. For the visitor config, both onError and
        // onCancel route to onVisitorCancel, so skip and dismissal behave the same there.
        if (pendingTasks != null) {
            while (!pendingTasks.isEmpty()) {
                VerifyConfig task = pendingTasks.pop();
                task.getTipListener().onCancel(task);
            }
        }

        if (visitorRn != null) {
            visitorRn.getTipListener().onCancel(visitorRn);
        }
    }

    /**
     * 更新实名对象.
     *
     * @param rn    rn
     * @param extra extra
     */
    public final void updateRnData(String rn, String extra) {
        BnLog.d(LOG_NAME, "update rn data " + rn + " " + extra);
        this.rnData = rn;
        this.rnExtra = extra;
        // Once both values are non-empty, the countdown listener is removed and the float window
        // is hidden.
        if (isDataReady()) { //说明已验证，关闭实名
            stopCountdown();
        }
        // Runs even when the data is incomplete. In that case it does nothing and the queued
        // listeners keep waiting.
        flushCpListeners();
    }

    /**
     * cp获取认证信息.
     *
     * @param onCpRealNameListener cb listener
     */
    public final void requestRealNameInfo(OnCpRealNameListener onCpRealNameListener) {
        // Answers at once with status 1 when the data is ready. Otherwise the listener waits until
        // updateRnData makes both values non-empty, or is dropped by clearAll.
        if (isDataReady()) {
            onCpRealNameListener.onResult(STATE_OK, "获取实名认证信息成功", rnData, rnExtra);
        } else {
            cpListeners.push(onCpRealNameListener);
        }
    }

    /**
     * 回调所有等待中的cp监听.
     */
    private void flushCpListeners() {
        // Only runs when both values are present. Every listener is removed as it is read, and
        // null entries are skipped without a callback.
        if (isDataReady() && cpListeners != null) {
            while (!cpListeners.isEmpty()) {
                OnCpRealNameListener listener = cpListeners.pop();
                if (listener != null) {
                    BnLog.d(LOG_NAME, "callback to cp rn listener");
                    listener.onResult(STATE_OK, "获取实名认证信息成功", rnData, rnExtra);
                }
            }
        }

    }

    public final boolean isDataReady() {
        // Both values must be non-null and non-empty. For example, rnData "x" with rnExtra ""
        // counts as not ready.
        return !TextUtils.isEmpty(rnData) && !TextUtils.isEmpty(rnExtra);
    }


    /**
     * 实名信息已就绪时关闭弹框并通知成功
     */
    private void refreshSession() {
        // Called after every account-info load. When the data is not ready nothing happens and
        // pending tasks stay queued. When it is ready, an active dialog is told first, and then
        // the queued tasks and visitorRn are resolved as successes.
        if (isDataReady()) {
            if (rnSession != null && rnSession.isActive()) {
                rnSession.onVerifiedElsewhere();
            }

            notifySuccess();
        }
    }

    /**
     * Tells an active dialog first, then replaces both lists with empty ones. Tasks and CP
     * listeners queued before this call are dropped without any callback.
     */
    public final void clearAll() {
        if (rnSession != null && rnSession.isActive()) {
            rnSession.onVerifiedElsewhere();
        }
        BnLog.d(LOG_NAME, "clear all list");
        pendingTasks = new LinkedList<>();
        // The countdown is torn down only if one was armed. visitorRn is then cleared, so later
        // dialog outcomes no longer reach the visitor flow.
        if (countdownActive != 0) {
            stopCountdown();
        }
        visitorRn = null;
        cpListeners = new LinkedList<>();
    }

    /**
     * 验证实名，成功后加载更新实名信息
     */
    public final void verifyRealName(String token, String sign) {
        // Only a state of 1 triggers a reload of account info, and any other state is ignored. The
        // callback's token and sign parameters shadow this method's arguments.
        new UserInfoModel().verifyName(token, sign, new UserInfoModel.VerifiNameCallBack() {
            @Override
            public void finish(int state, String message, String token, String sign) {
                if (state == STATE_OK) {
                    // A null callback means only the refreshSession step runs after the load.
                    loadAccountInfo(null);
                }
            }
        });
    }

    /**
     * 获取账号信息
     */
    public final void promptRealName() {
        // Same as loadAccountInfo(null). It shows no dialog itself; any effect comes from
        // refreshSession after the load.
        loadAccountInfo(null);
    }

    /**
     * 加载更新实名信息
     */
    public final void loadAccountInfo(final RnFinishCallback callback) {
        MainModel mainModel = new MainModel();
        String username = "";
        String token = "";
        // Login data is tried first. The channel login entity is used only when the username or
        // the token is still empty. If neither source supplies them, the request is sent with
        // empty strings.
        if (LoginSDK.getInstance().getLoginData() != null) {
            username = LoginSDK.getInstance().getLoginData().username;
            token = LoginSDK.getInstance().getLoginData().token;
        }

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(token)) {
            if (BnSdkData.getInstance().getChannelLoginEntity() != null) {
                username = BnSdkData.getInstance().getChannelLoginEntity().username;
                token = BnSdkData.getInstance().getChannelLoginEntity().token;
            }
        }


        mainModel.getUserInfo(username, token, new MainModel.UserInfoCallBack() {
            @Override
            public void finish(AccountInfoEntity accountInfoEntity) {
                // Stored account info is replaced only when the response and its verify_v3 are
                // both non-null; otherwise the previous value stays.
                if (accountInfoEntity != null && accountInfoEntity.verify_v3 != null) {
                    BnSdkData.getInstance().setAccountInfo(accountInfoEntity);
                }
                //如果有实名认证session，立即处理
                refreshSession();
                if (callback != null) {
                    callback.onFinish();
                }

            }
        });
    }

    public interface RnFinishCallback {
        void onFinish();
    }

    /**
     * 出口实名认证，退出游戏和实名认证
     */
    public final void showExitRn(VerifyConfig exitConfig) {
        // Returns without any onTick when the config is null or the real-name switch is off,
        // unlike showOptionalRn, which reports 2 when the switch is off.
        if (exitConfig == null) {
            return;
        }

        //需要开启实名开关，不开启则表示无需实名
        if (!VerifyNameManager.getInstance().is_sdk_real_name()) {
            BnLog.d(LOG_NAME, "not proceed realname, sdk_real_name: " + VerifyNameManager.getInstance().is_sdk_real_name());
            return;
        }

        EnvelopeData data = new EnvelopeData(BnSdkStateManager.getInstance().loginContext);
        data.skipText = "退出游戏";
        // Success reports 1; error and cancel both report 0.
        exitConfig.setTipListener(new RnCallback() {
            @Override
            public void onSuccess(VerifyConfig config) {
                log("UnVisitor rn success");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(1);
                }
            }

            @Override
            public void onError(VerifyConfig config) {
                log("UnVisitor rn error");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(0);
                }
            }

            @Override
            public void onCancel(VerifyConfig config) {
                log("UnVisitor rn cancel");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(0);
                }
            }
        });
        // Queued before the dialog is requested, so the dialog's callback finds the task when it
        // resolves.
        pendingTasks.push(exitConfig);
        BnLog.d(LOG_NAME, "will show UnVisitor window");
        showEnvelope(data, 2, 2);
    }

    /**
     * 可选实名，仍有提示次数时弹框
     */
    public final void showOptionalRn(VerifyConfig verifyConfig) {
        if (verifyConfig == null) {
            return;
        }

        //需要开启实名开关，不开启则表示无需实名
        if (!VerifyNameManager.getInstance().is_sdk_real_name()) {
            BnLog.d(LOG_NAME, "not proceed realname, sdk_real_name: " + VerifyNameManager.getInstance().is_sdk_real_name());
            // With the switch off the caller still gets a result: onTick(2), the same code used
            // when no prompt is left.
            if (verifyConfig.getListener() != null) {
                verifyConfig.getListener().onTick(2);
            }
            return;
        }

        int shownCount = FloatCusserDefaultLayout.getTipShownCount(0);
        // A value of -1 from either source means no dialog. As in the visitor flow, the dialog
        // shows only while the shown count is below the limit: with a limit of 3, a count of 2
        // prompts and a count of 3 returns 2.
        if (verifyConfig.getTipCount() == -1 || shownCount == -1 || shownCount >= verifyConfig.getTipCount()) {
            if (verifyConfig.getListener() != null) {
                verifyConfig.getListener().onTick(2);
            }
            return;
        }

        // Success reports 1; skip and dismissal both report 3.
        verifyConfig.setTipListener(new RnCallback() {
            @Override
            public void onSuccess(VerifyConfig config) {
                log("UnForce rn success");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(1);
                }
            }

            @Override
            public void onError(VerifyConfig config) {
                log("UnForce rn error");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }

            @Override
            public void onCancel(VerifyConfig config) {
                log("UnForce rn cancel");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }
        });
        EnvelopeData data = new EnvelopeData(BnSdkStateManager.getInstance().loginContext);
        data.message = ProtectMessages.buildRealNameHint();
        data.skipText = "下次再说";
        data.cancelText = "下次再说";
        data.confirmText = "实名认证";
        // The task is pushed only after every check has passed, so an early return leaves the
        // queue untouched.
        pendingTasks.push(verifyConfig);
        showEnvelope(data, 1, 1);
    }

    /**
     * 可选实名
     */
    private void showUnForceRn(VerifyConfig verifyConfig) {

        // Same listener mapping and dialog as showOptionalRn after its checks, but with no switch
        // check, no shown-count check and no null check on verifyConfig.
        verifyConfig.setTipListener(new RnCallback() {
            @Override
            public void onSuccess(VerifyConfig config) {
                log("UnForce rn success");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(1);
                }
            }

            @Override
            public void onError(VerifyConfig config) {
                log("UnForce rn error");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }

            @Override
            public void onCancel(VerifyConfig config) {
                log("UnForce rn cancel");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }
        });
        EnvelopeData data = new EnvelopeData(BnSdkStateManager.getInstance().loginContext);
        data.message = ProtectMessages.buildRealNameHint();
        data.skipText = "下次再说";
        data.cancelText = "下次再说";
        data.confirmText = "实名认证";
        pendingTasks.push(verifyConfig);
        showEnvelope(data, 1, 1);
    }

    /**
     * 游客实名成功.
     *
     * @param config config
     */
    private void onVisitorSuccess(VerifyConfig config) {
        //如果有倒计数则停止
        if (countdownActive != 0) {
            // A visitor success ends any running countdown, so the play-time listener and the
            // float window are removed.
            stopCountdown();
        }

        // Level 1 (the first prompt from showVisitorRn) reports 1. Any other level, such as the
        // countdown reminder at 2 or the forced dialog at 3, reports 4.
        if (config instanceof VisitorVerifyConfig) {
            VisitorVerifyConfig verify = (VisitorVerifyConfig) config;
            if (verify.getLevel() == 1) {
                BnLog.d(LOG_NAME, " visitor rn success first");
                if (verify.getListener() != null) {
                    verify.getListener().onTick(1);
                }
            } else {
                BnLog.d(LOG_NAME, " visitor rn success not first");
                if (verify.getListener() != null) {
                    verify.getListener().onTick(4);
                }
            }

        }
        // Cleared even when the config is not a VisitorVerifyConfig, so the next dialog result no
        // longer reaches the visitor flow.
        visitorRn = null;
    }

    /**
     * 游客实名取消.
     *
     * @param config config
     */
    private void onVisitorCancel(VerifyConfig config) {

        if (config instanceof VisitorVerifyConfig) {
            VisitorVerifyConfig verify = (VisitorVerifyConfig) config;
            switch (verify.getLevel()) {
                // Level 1 reports 3 and then calls startCountdown, which may escalate straight to
                // enforceRealName. Level 2 does nothing, so the countdown keeps running. Level 3
                // stops the countdown, reports 0 and releases visitorRn. Any other level is
                // ignored.
                case 1:
                    BnLog.d(LOG_NAME, " visitor rn cancel first");
                    if (verify.getListener() != null) {
                        verify.getListener().onTick(3);
                    }
                    // 1 说明第一次实名点取消，开始计时
                    startCountdown();
                    break;
                case 2:
                    BnLog.d(LOG_NAME, " visitor rn cancel cd");
                    // 2 说明计时中点击实名取消，不处理
                    break;
                case 3:
                    BnLog.d(LOG_NAME, " visitor rn cancel last");
                    // 3 说明强制实名时点击取消
                    if (countdownActive != 0) {
                        stopCountdown();
                    }
                    if (verify.getListener() != null) {
                        verify.getListener().onTick(0);
                    }
                    visitorRn = null;
                    break;
                default:
            }
        }

    }

    /**
     * Entry point of the visitor flow. A null config returns with no callback. A visitorSwitch
     * other than "1" only reports 2 and leaves visitorRn untouched.
     */
    public final void showVisitorRn(VisitorVerifyConfig config) {
        if (config == null) {
            return;
        }

        String visitorSwitch = config.visitorSwitch;
        int times = config.getTimes();
        int visitor_not_limit_day = config.freeDays;

        //需要开启实名开关，不开启则表示无需实名
        boolean sdk_real_name = VerifyNameManager.getInstance().is_sdk_real_name();

        boolean sdk_visitor_limit = VerifyNameManager.getInstance().is_sdk_visitor_limit();

        //只有visitorSwitch打开则进行实名否则直接回调2
        if ("1".equals(visitorSwitch)) {
            BnLog.d(LOG_NAME, "Visitor rn open switch");
            config.setTipListener(new RnCallback() {
                @Override
                public void onSuccess(VerifyConfig config) {
                    onVisitorSuccess(config);
                }

                @Override
                public void onError(VerifyConfig config) {
                    onVisitorCancel(config);
                }

                @Override
                public void onCancel(VerifyConfig config) {
                    onVisitorCancel(config);
                }
            });
            // visitorRn is set before the checks because enforceRealName and startCountdown read
            // it. For example, with freeDays 7, a registration gap of 6 gives 7 <= 7, so real name
            // is forced; a gap of 5 gives 7 <= 6, which is false.
            this.visitorRn = config;

            //免强制实名天数 <= 注册天数+1 时强制实名
            if (visitor_not_limit_day > 0 && visitor_not_limit_day <= (getRegGapCount() + 1) && sdk_visitor_limit) {
                BnLog.d(LOG_NAME, "visitor_not_limit_day: " + visitor_not_limit_day +
                        " <= regGapCount: " + getRegGapCount() + "1, enforce realname");
                enforceRealName();
                return;
            }

            //已游戏时长 已超过可游戏时长 ==》 强制实名
            if (visitor_not_limit_day <= 0 && sdk_visitor_limit &&
                    PlayTimeManager.getInstance().getPlayTime() >= config.getHours() * 60) {
                // getHours is treated as hours and the play time as minutes. For example, hours
                // 1.5 gives a limit of 90, so a play time of 90 or more forces real name. This
                // check only applies when freeDays is not positive.
                BnLog.d(LOG_NAME, "timeover befour countdown");
                enforceRealName();
                return;
            }

            int tipCount = FloatCusserDefaultLayout.getTipShownCount(1);
            //仍有提示次数或设置了免强制实名天数，且实名开关打开时弹框
            if (((times != -1 && tipCount != -1 && tipCount < times) || visitor_not_limit_day > 0) && sdk_real_name) {
                // A prompt is shown when the switch is on and either prompts remain or freeDays is
                // positive. For example, with times 3, a shown count of 2 prompts, while a count
                // of 3 falls through unless freeDays is positive. A value of -1 for times or for
                // the count blocks the count path.
                BnLog.d(LOG_NAME, "Visitor rn has times");
                // Level 1 makes success report 1, and makes a cancel report 3 and start the
                // countdown.
                config.setLevel(1);
                EnvelopeData data = new EnvelopeData(BnSdkStateManager.getInstance().loginContext);
                double hours = config.getHours();
                String playRule = "";
                // Rule text examples: hours 2.0 gives "2.0小时", 0.5 gives "30分钟", and 0 or a
                // negative value gives an empty string.
                if (hours > 1) {
                    playRule = hours + "小时";
                } else if (hours <= 1 && hours > 0) {
                    playRule = Double.valueOf(hours * 60).intValue() + "分钟";
                }
                // The play-time part is dropped when the visitor limit is off, leaving only the
                // payment restriction.
                if (!sdk_visitor_limit) {
                    playRule = "";
                }

                SpannableStringBuilder spannable = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
                SpannableStringBuilder ss = new SpannableStringBuilder("实名认证。");
                SpannableStringBuilder ss1 = new SpannableStringBuilder("无实名验证的用户会受到");
                SpannableStringBuilder ss2 = new SpannableStringBuilder("充值功能和" + playRule + "游戏时长");
                SpannableStringBuilder ss3 = new SpannableStringBuilder("限制。");

                // SPAN_EXCLUSIVE_EXCLUSIVE covers each whole fragment, and the colour travels with
                // the fragment when it is appended.
                ss.setSpan(new
                        ForegroundColorSpan(Color.RED), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss2.setSpan(new
                        ForegroundColorSpan(Color.RED), 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append(ss).append(ss1).append(ss2).append(ss3);
                data.message = spannable;

                // With free days and the limit both on, the built text is replaced by the shared
                // hint from ProtectMessages.
                if (visitor_not_limit_day > 0 && sdk_visitor_limit) {
                    data.message = ProtectMessages.buildRealNameHint();
                }

                data.skipText = "下次再说";
                data.confirmText = "立即认证";
                data.cancelText = "下次再说";

                showEnvelope(data, 1, 1);
                return;
            }

            // No prompt is left, so the caller gets 2 and the flow continues straight to the
            // countdown, which may still force real name.
            if (config.getListener() != null) {
                config.getListener().onTick(2);
            }
            startCountdown();
        } else {
            // With the switch off, no tip listener is set and visitorRn is not assigned, so dialog
            // outcomes do not reach this config.
            if (config.getListener() != null) {
                BnLog.d(LOG_NAME, "Visitor rn call back");
                config.getListener().onTick(2);
            }
        }
    }

    /**
     * 绑定游客实名回调.
     *
     * @param config config
     */
    private void bindVisitorRn(VisitorVerifyConfig config) {
        // Same handler wiring as in showVisitorRn, with no checks and no dialog. It only makes the
        // config the current visitor config.
        config.setTipListener(new RnCallback() {
            @Override
            public void onSuccess(VerifyConfig config) {
                onVisitorSuccess(config);
            }

            @Override
            public void onError(VerifyConfig config) {
                onVisitorCancel(config);
            }

            @Override
            public void onCancel(VerifyConfig config) {
                onVisitorCancel(config);
            }
        });
        this.visitorRn = config;
    }

    /**
     * 充值实名认证
     */
    public final void startRnFromPay(Context context, VerifyConfig config) {

        // config must be non-null, because the first call on it would throw. Success reports 1;
        // skip and dismissal report 3.
        config.setTipListener(new RnCallback() {
            @Override
            public void onSuccess(VerifyConfig config) {
                log("rn success form pay");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(1);
                }
            }

            @Override
            public void onError(VerifyConfig config) {
                log("rn error form pay");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }

            @Override
            public void onCancel(VerifyConfig config) {
                log("rn cancel form pay");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }
        });

        // Uses the caller's context rather than loginContext for the dialog data.
        EnvelopeData data = new EnvelopeData(context);
        data.message = ProtectMessages.buildVerifyRequiredMessage();
        data.skipText = "暂不充值";
        pendingTasks.push(config);
        BnLog.d(LOG_NAME, "will start rn form pay");
        showEnvelope(data, 2, 1);
    }

    /**
     * CP实名认证
     *
     * @param context context
     * @param config  config
     */
    public final void startRnFromCp(Activity context, VerifyConfig config) {

        // Same mapping as the pay flow: success reports 1, and skip or dismissal reports 3. Only
        // the skip label differs.
        config.setTipListener(new RnCallback() {
            @Override
            public void onSuccess(VerifyConfig config) {
                log("rn success form cp");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(1);
                }
            }

            @Override
            public void onError(VerifyConfig config) {
                log("rn error form cp");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }

            @Override
            public void onCancel(VerifyConfig config) {
                log("rn cancel form cp");
                if (config != null && config.getListener() != null) {
                    config.getListener().onTick(3);
                }
            }
        });

        EnvelopeData data = new EnvelopeData(context);
        data.message = ProtectMessages.buildVerifyRequiredMessage();
        data.skipText = "下次再说";
        pendingTasks.push(config);
        showEnvelope(data, 2, 1);
    }


    /**
     * Show envelope; if the dialog manager is missing it is created and nothing is shown.
     */
    final void showEnvelope(EnvelopeData data, int type, int mode) {
        // When the session is missing it is rebuilt and nothing is shown. A task the caller has
        // already pushed stays queued until some later dialog result arrives.
        if (rnSession == null) {
            initSession();
            return;
        }
        rnSession.onResult(data, type, mode);
    }

    /**
     * Start countdown.
     */
    final void startCountdown() {
        // Needs a current visitor config, and returns quietly when the visitor limit is off. In
        // both cases nothing is armed and countdownActive keeps its value.
        if (visitorRn == null) {
            return;
        }
        if (!VerifyNameManager.getInstance().is_sdk_visitor_limit()) {
            BnLog.d(LOG_NAME, "not limit, sdk_visitor_limit: " + VerifyNameManager.getInstance().is_sdk_visitor_limit());
            return;
        }
        int visitor_not_limit_day = visitorRn.freeDays;
        //免强制实名天数 <= 注册天数+1 时强制实名
        if (visitor_not_limit_day > 0 && visitor_not_limit_day <= (getRegGapCount() + 1)) {
            BnLog.d(LOG_NAME, "visitor_not_limit_day: " + visitor_not_limit_day +
                    " <= regGapCount: " + (getRegGapCount() + 1) + ", enforce realname");
            enforceRealName();
            return;
        }

        // Free days that have not yet run out mean no time limit at all: no float window and no
        // listener.
        if (visitorRn.freeDays > 0) {
            BnLog.d(LOG_NAME, "not limit, visitor_not_limit_day: " + visitorRn.freeDays);
            return;
        }


        //已游戏时长 已超过可游戏时长 ==》 强制实名
        int currentPlayedTime = PlayTimeManager.getInstance().getPlayTime();
        if (currentPlayedTime >= visitorRn.getHours() * 60) {
            BnLog.d(LOG_NAME, "timeover befour countdown");
            enforceRealName();
            return;
        }

        // Play time is shown as hours and minutes. For example, 135 becomes "2小时15分".
        FloatWindowManager.getInstance().show(BnSdkStateManager.getInstance().loginContext);
        FloatWindowManager.getInstance().setStatusText("累计在线时长：\n"
                + currentPlayedTime / 60 + "小时"
                + currentPlayedTime % 60 + "分");

        // Level 2 makes onVisitorCancel ignore cancels of the reminders shown during the
        // countdown.
        visitorRn.setLevel(2); //游戏时间倒计时
        countdownActive = 1;
        BnLog.d(LOG_NAME, "start cd");
        // Replaces any earlier play-time listener. Only state 1 starts the end timer; other states
        // are ignored.
        PlayTimeManager.getInstance().setListener(new PlayTimeListener() {
            @Override
            public void onTick(int state) {
                if (state == 1) {
                    startEndTimer();
                }
            }
        });
    }

    /**
     * Enforce real name.
     */
    final void enforceRealName() {

        // Does nothing without a current visitor config. Level 3 makes a later cancel report 0 and
        // release visitorRn.
        if (visitorRn != null) {
            visitorRn.setLevel(3);
            EnvelopeData data = new EnvelopeData(BnSdkStateManager.getInstance().loginContext);
            double hours = visitorRn.getHours();
            String playRule = "";
            // Unlike the visitor prompt, there is no zero branch here: hours 0 gives "0分钟", and
            // 0.25 gives "15分钟".
            if (hours > 1) {
                playRule = hours + "小时";
            } else {
                playRule = Double.valueOf(hours * 60).intValue() + "分钟";
            }

            SpannableStringBuilder spannable = new SpannableStringBuilder();
            SpannableStringBuilder ss = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
            SpannableStringBuilder ss1 = new SpannableStringBuilder("不能超过" + playRule);
            SpannableStringBuilder ss2 = new SpannableStringBuilder("。您今天的游戏时间");
            SpannableStringBuilder ss3 = new SpannableStringBuilder("已超时");
            SpannableStringBuilder ss4 = new SpannableStringBuilder("，请进行");
            SpannableStringBuilder ss5 = new SpannableStringBuilder("实名认证");
            SpannableStringBuilder ss6 = new SpannableStringBuilder("解除限制。");

            ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.setSpan(new ForegroundColorSpan(Color.RED), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss5.setSpan(new ForegroundColorSpan(Color.RED), 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(ss).append(ss1).append(ss2).append(ss3).append(ss4).append(ss5).append(ss6);
            data.message = spannable;

            //不可用天数
            if (visitorRn.freeDays > 0) {
                SpannableStringBuilder ss11 = new SpannableStringBuilder("根据国家相关法规，网游用户需要使用有效身份证件进行");
                SpannableStringBuilder ss21 = new SpannableStringBuilder("实名认证");
                SpannableStringBuilder ss31 = new SpannableStringBuilder("。无实名认证的用户");
                SpannableStringBuilder ss41 = new SpannableStringBuilder("无法游玩游戏");
                SpannableStringBuilder ss51 = new SpannableStringBuilder("。");

                ss21.setSpan(new ForegroundColorSpan(Color.RED), 0, ss21.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss41.setSpan(new ForegroundColorSpan(Color.RED), 0, ss41.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss11.append(ss21).append(ss31).append(ss41).append(ss51);
                data.message = ss11;
            }
            data.skipText = "退出游戏";
            data.confirmText = "立即认证";
            data.cancelText = "退出游戏";

            //进入强制实名模式，level为3
            showEnvelope(data, 1, 2);
        }

    }

    /**
     * Start end timer.
     */
    private void startEndTimer() {
        BnLog.d(LOG_NAME, "end time start");
        // visitorRn is handed to the end timer. On expiry the countdown is torn down before the
        // forced dialog, so the listener and float window are gone when level 3 begins.
        FloatCusserDefaultLayout.startEndTime(visitorRn, new Countdown() {
            @Override
            public void onTimeExceeded() {
                log("end time and exceeding time");
                stopCountdown();
                enforceRealName(); //倒计时超时，强制实名
            }

            @Override
            public void onCountdownTick(int remain) {
                // Builds a reminder on each tick while the level stays 2. Success then reports 4,
                // and a cancel is ignored.
                EnvelopeData data = new EnvelopeData(BnSdkStateManager.getInstance().loginContext);
                double hours = visitorRn.getHours();
                String playRule = "";
                if (hours > 1) {
                    playRule = hours + "小时";
                } else {
                    playRule = Double.valueOf(hours * 60).intValue() + "分钟";
                }

                String left = "";
                // Remaining time is formatted in hours only above 60. For example, 90 gives
                // "1.5小时", 60 gives "60分钟" and 45 gives "45分钟".
                if (remain > 60) {
                    left = (float) remain / 60 + "小时";
                } else {
                    left = remain + "分钟";
                }

                SpannableStringBuilder spannable = new SpannableStringBuilder();
                SpannableStringBuilder ss = new SpannableStringBuilder("根据国家相关法规，未实名认证的玩家累积游戏时间");
                SpannableStringBuilder ss1 = new SpannableStringBuilder("不能超过" + playRule);
                SpannableStringBuilder ss2 = new SpannableStringBuilder("。您今天的游戏时间已");
                SpannableStringBuilder ss3 = new SpannableStringBuilder("累计" + left);
                SpannableStringBuilder ss4 = new SpannableStringBuilder("，请及时下线避免损失。");

                ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss3.setSpan(new ForegroundColorSpan(Color.RED), 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.append(ss).append(ss1).append(ss2).append(ss3).append(ss4);
                data.message = spannable;

                data.skipText = "下次再说";
                data.confirmText = "立即认证";
                data.cancelText = "下次再说";
                showEnvelope(data, 1, 1);
            }
        });

    }

    /**
     * End timer.
     */
    public static void stopCountdown() {
        // Removes the play-time listener and hides the float window. It changes neither
        // countdownActive nor the visitor level.
        PlayTimeManager.getInstance().setListener(null);
        FloatWindowManager.getInstance().hide();
    }

    /**
     * Gets reg gap count.
     *
     * @return 注册时间到服务器当前日期之间的天数
     */
    private static int getRegGapCount() {
        // The server date string is parsed with the Date(String) constructor. If parsing throws,
        // the device's current time is used instead.
        String now = PlayTimeManager.getInstance().getServerDate();
        String reg_time = BnSdkData.getInstance().getAccountInfo().reg_time;
        Date nowDate;
        try {
            nowDate = new Date(now);
        } catch (Throwable e) {
            BnLog.catchLog(e);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            nowDate = cal.getTime();
        }

        Date regDate = null;
        try {
            // reg_time is read as seconds since the epoch, so 1000 becomes 1,000,000 ms. If
            // parsing fails, regDate stays null when it is passed to getGapCount.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(Long.parseLong(reg_time) * 1000);
            regDate = cal.getTime();
        } catch (Throwable e) {
            BnLog.catchLog(e);
        }

        return TimeUtil.getGapCount(regDate, nowDate);
    }


}
