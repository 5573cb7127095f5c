/*
 * Shows one minor-protection hint dialog that can only step up in level, and reports its closing
 * through the request's callback. showDialog screens each ChildProtectInfo: with no callback it is
 * dropped, with htype 0 it is confirmed at once, and if its level is below the one in force it is
 * ignored. Otherwise it becomes pendingData and goes to showByLevel. showByLevel either opens a
 * new dialog or rewrites the text of the open one. Either button on an opened dialog clears both
 * levels and the dialog, then calls onConfirm on the stored request, so the next request starts
 * fresh.
 */
package com.jaltano.bn.verifyname;

import android.text.TextUtils;

import com.jaltano.bn.verifyname.entity.ChildProtectInfo;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.utils.ToastUtils;

/**
 * 未成年保护 弹框管理器
 */
public class ChildProtectDialogManager {
    /**
     * Created lazily by getInstance; volatile so the double-checked lock there hands other threads
     * a fully built object.
     */
    private static volatile ChildProtectDialogManager instance;

    /**
     * Carried by each ChildProtectInfo; this class only ever calls onConfirm, both on button
     * clicks and on an htype of 0.
     */
    public interface ChildProtectCallback {
        void onConfirm();
        void onCancel();
    }

    //    当前弹框数据，弹框关闭时通过其 callback 回调
    private ChildProtectInfo pendingData;
    //    已展示弹框的级别
//    0: 未显示
//    1: 未成年保护1提醒已展示
//    2：未成年保护2提醒已展示
    private volatile int shownLevel = 0;
    //当前展示弹框的级别
    private int currentLevel;

    /**
     * One dialog reused across levels; dismissAndReset sets it to null, so the next first-level
     * show builds a new one.
     */
    private BnHintDialog hintDialog;

    /**
     * 获取单例实例（双重检查锁定）
     */
    public static ChildProtectDialogManager getInstance() {
        // This check takes no lock; the second check inside the lock stops two threads that both
        // saw null from creating two instances.
        if (instance == null) {
            synchronized (ChildProtectDialogManager.class) {
                if (instance == null) {
                    instance = new ChildProtectDialogManager();
                }
            }
        }
        return instance;
    }

    private static void logDebug(final String msg) {
        BnLog.d("ChildProtectDialogManager", msg);
    }

    /**
     * 显示弹框
     */
    public void showDialog(ChildProtectInfo showData) {
        // Without a callback there is no way to report the dialog closing, so the request is
        // dropped with only a log line.
        if (showData.callback == null) {
            logDebug("show dialog error, data is null");
            return;
        }
        // htype 0 carries no level: the user gets a toast and the callback is confirmed at once,
        // with no state touched.
        if (showData.htype == 0) {
            logDebug("show error , the htype is null");
            ToastUtils.show("未成年人保护提示框错误");
            showData.callback.onConfirm();
            return;
        }
        // Equal levels get past this check, e.g. currentLevel 2 and htype 2 still replace
        // pendingData below, but showByLevel then does nothing because 2 is not above shownLevel
        // 2.
        if (showData.htype < currentLevel) {
            logDebug("show error , the level less than new level");
            return;
        }
//        保存当前弹框的级别
        currentLevel = showData.htype;
        // Only the latest accepted request's callback fires when the dialog closes; an earlier
        // request's callback is not called.
        pendingData = showData;

        showByLevel(showData);
    }

    /**
     * 按级别展示弹框
     */
    private void showByLevel(ChildProtectInfo data) {
        //未展示弹框, 直接显示
        if (shownLevel == 0) {
            // With nothing on screen, the level is recorded and a dialog is built, given its
            // listener and shown.
            shownLevel = data.htype;
            showDialogView(false, data);
            return;
        }
        // 升级: 覆盖
        if (data.htype > shownLevel) {
            // Only a strictly higher level rewrites the open dialog, e.g. shown 1 then htype 2
            // covers it; a second htype 1 changes nothing.
            shownLevel = data.htype;
            showDialogView(true, data);
        }
    }

    /**
     * 展示弹框
     *
     * @param isCover 是否覆盖已展示的弹框
     */
    private void showDialogView(boolean isCover, ChildProtectInfo data) {
        //升级覆盖弹框
        if (isCover) {
            // The cover path only rewrites text: it sets no listener and does not call show, so
            // the dialog opened at the lower level stays the one the user clicks.
            CharSequence contentHint = "";
            String title = "";
            String confirmHint = "";
            if (hintDialog == null) {
                hintDialog = new BnHintDialog(data.context);
                title = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            }

            if (!TextUtils.isEmpty(data.contentHint)) {
                contentHint = data.contentHint;
            }
            if (!TextUtils.isEmpty(data.title)) {
                title = data.title;
            }
            if (!TextUtils.isEmpty(confirmHint)) {
                confirmHint = "";
            }

            // With no content text the rewrite is abandoned and the dialog keeps its old text,
            // though shownLevel has already been raised.
            if (TextUtils.isEmpty(contentHint)) {
                logDebug("cover hint dialog show error, contentHint is null");
                return;
            }
            //设置文本
            if (!TextUtils.isEmpty(confirmHint)) {
                hintDialog.setData(contentHint, title, confirmHint);
            } else {
                hintDialog.setData(contentHint, title);
            }

        } else {
//                第一次展示该级别的保护弹框
            if (hintDialog == null) {
                hintDialog = new BnHintDialog(data.context);
            }
            CharSequence contentHint = "根据国家相关法规，未成年用户部分游戏功能将受到限制。";
            String title = "";
            String confirmHint = "";
            if (!TextUtils.isEmpty(data.contentHint)) {
                contentHint = data.contentHint;
            }
            if (!TextUtils.isEmpty(data.title)) {
                title = data.title;
            }
            if (!TextUtils.isEmpty(confirmHint)) {
                confirmHint = "";
            }
            // The three-argument setData is used only when a confirm label is present; otherwise
            // the two-argument form is used.
            if (!TextUtils.isEmpty(confirmHint)) {
                hintDialog.setData(contentHint, title, confirmHint);
            } else {
                hintDialog.setData(contentHint, title);
            }

            hintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
                @Override
                public void clickLeft() {
                    // The state is reset before the callback runs, so a showDialog made from
                    // inside onConfirm sees level 0 and opens a new dialog instead of being
                    // ignored.
                    dismissAndReset();
                    invokeCallbackAndClear();
                }

                @Override
                public void clickRight() {
                    dismissAndReset();
                    invokeCallbackAndClear();
                }
            });
            hintDialog.show();

        }
    }

    /**
     * 关闭弹框并重置弹框相关状态变量
     */
    private void dismissAndReset() {
        // Clearing both levels lets a request of any htype be accepted again.
        shownLevel = 0;
        currentLevel = 0;
        hintDialog.dissmiss();
//                将弹框对象设置为null
        if (hintDialog != null) {
            hintDialog = null;
        }
    }

    /**
     * 回调弹框结果并清除弹框数据
     */
    private void invokeCallbackAndClear() {
        // The callback fires for the stored request, and the request is then cleared so the same
        // one is not fired again.
        if (pendingData != null) {
            pendingData.callback.onConfirm();
        }
        pendingData = null;
    }

    /**
     * 关闭弹框
     */
    private void dismissHintDialog() {
        // Closes and drops the dialog but leaves both levels and pendingData as they are.
        hintDialog.dissmiss();
//                将弹框对象设置为null
        if (hintDialog != null) {
            hintDialog = null;
        }
    }
}
