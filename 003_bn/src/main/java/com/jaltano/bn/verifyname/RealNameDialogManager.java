/*
 * Drives the real-name prompts through three states: no prompt, a hint dialog, and the
 * verification fragment. onResult is the entry point. There, act 1 asks for the hint dialog and
 * act 2 for the fragment, while a comparison with the stored level keeps lower-level requests from
 * replacing a higher prompt. Choosing to verify on the hint dialog either opens the fragment or,
 * when is_sdk_real_name is false, hands off to the channel SDK's real-name flow. The fragment's
 * dismiss listener reports the outcome to the registered callback and clears state, level and
 * data. reset and onVerifiedElsewhere close prompts from outside.
 */
package com.jaltano.bn.verifyname;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jaltano.bn.bnfloat.envelope.entity.EnvelopeData;
import com.jaltano.bn.ui.VerifyNameFragment;
import com.jaltano.sdk.BnChannelSDK;
import com.jaltano.sdk.statistics.BnLog;
import com.jaltano.sdk.ui.OnVerifynameDismissListener;
import com.jaltano.sdk.ui.widget.BnHintDialog;
import com.jaltano.sdk.ui.widget.FloatWindowSmallView;
import com.jaltano.sdk.utils.ToastUtils;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;

// 实名认证弹框管理器
public final class RealNameDialogManager {

    /**
     * Callers pass the literal 2 rather than forceExitLevel, so a change to these values must be
     * matched in those callers' literals.
     */
    private static int defaultLevel = 0;
    private static int hintLevel = 1;
    /**
     * At this level the fragment cannot be skipped, and its button defaults to the exit label
     * unless confirmText overrides it.
     */
    private static int forceExitLevel = 2;

    /**
     * Highest level applied to the open prompt; set back to defaultLevel by the fragment's
     * listener, by a left click on the hint dialog, and by onVerifiedElsewhere.
     */
    int level;
    // 0: 无弹框
    // 1: 问询弹框已显示
    // 2: 实名认证弹框已显示
    private int state = 0;
    /**
     * May be null; every call site here checks it before use.
     */
    RealNameCallback callback;
    // 最近一次显示的弹框数据
    EnvelopeData pendingData;
    Context context;

    private FloatWindowSmallView floatView;
    private VerifyNameFragment verifyFragment;
    private BnHintDialog hintDialog;

    public RealNameDialogManager(Context context) {
        this.level = defaultLevel;
        this.context = context;
    }

    // 判断当前是否有活跃弹框
    public final boolean isActive() {
        // State 1 also covers the time spent in the channel SDK flow, because the hint dialog
        // stays open until a success code arrives.
        return state != 0;
    }

    public final void onResult(final EnvelopeData data, int act, int newLevel) {
        // While the fragment is up, act is ignored: any request at the stored level or higher
        // updates it in place. For example, with level 1, newLevel 2 switches the button to the
        // exit label and makes it unskippable, while newLevel 0 returns with no change.
        if (state == 2) {
            if (newLevel < this.level) return;
            // If the fragment reference is gone, it is built and shown again through
            // showVerifyFragment.
            if (verifyFragment == null) {
                showVerifyFragment(data, newLevel);
            } else {
                // 更新弹窗
                String buttonText = "下次再说";
                if (newLevel == forceExitLevel) {
                    buttonText = "退出游戏";
                }
                CharSequence msg = "";
                if (!TextUtils.isEmpty(data.message)) {
                    msg = data.message;
                }
                // A server-supplied confirmText overrides the level-based label.
                String confirmText = data.confirmText;
                if (!TextUtils.isEmpty(confirmText)) {
                    buttonText = confirmText;
                }
                verifyFragment.setButtonText(buttonText);
                // An empty message leaves the fragment's current text as it is.
                if (!TextUtils.isEmpty(msg)) {
                    verifyFragment.setMessage(msg);
                }
                if (newLevel == forceExitLevel) {
                    verifyFragment.setSkippable(false);
                } else {
                    verifyFragment.setSkippable(true);
                }
            }
            this.level = newLevel;
            this.pendingData = data;
        } else {
            if (state == 1) {
                // 问询弹框已显示
                // act 为 1 时更新弹框内容, 为 2 时切换为实名认证弹框
                if (act == 1) {
                    // Lower levels are ignored; an equal or higher level rewrites the text of the
                    // open hint dialog.
                    if (newLevel < this.level) return;
                    updateHintDialog(data);
                    this.level = newLevel;
                    this.pendingData = data;
                } else if (act == 2) {
                    // There is no level check here; handleLimitedResult keeps the higher of the
                    // two levels, e.g. with a stored 2 and newLevel 1 the fragment still opens at
                    // 2, unskippable.
                    handleLimitedResult(data, newLevel);
                }
            } else {
                // 当前无弹框
                this.level = newLevel;
                if (act == 1) {
                    showLimitDialog(data);
                } else if (act == 2) {
                    showVerifyFragment(data, newLevel);
                }
            }
        }
    }

    // 关闭问询弹框并显示实名认证弹框
    private void handleLimitedResult(EnvelopeData data, int newLevel) {
        // reset closes the hint dialog and sets state 0; showVerifyFragment sets it to 2 again
        // only when the context is an Activity.
        reset();
        if (newLevel >= this.level) {
            this.level = newLevel;
        }
        showVerifyFragment(data, this.level);
    }

    // 显示 hint弹框
    private void showLimitDialog(final EnvelopeData data) {
        if (hintDialog == null) {
            hintDialog = new BnHintDialog(context);
        }
        CharSequence msg = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
        String title = "";
        String confirmHint = "";
        if (!TextUtils.isEmpty(data.message)) {
            msg = data.message;
        }
        if (!TextUtils.isEmpty(data.title)) {
            title = data.title;
        }
        // A subtitle, when present, becomes the confirm button label.
        if (!TextUtils.isEmpty(data.subtitle)) {
            confirmHint = data.subtitle;
        }

        if (!TextUtils.isEmpty(confirmHint)) {
            hintDialog.setData(msg, title, confirmHint);
        } else {
            hintDialog.setData(msg, title);
        }
        hintDialog.setOnClickListener(new BnHintDialog.OnClickListener() {
            @Override
            public void clickLeft() {
                // Left button: close the dialog, drop the level and report a dismissal;
                // pendingData is kept.
                reset();
                level = defaultLevel;
                if (callback != null) callback.onDismissed();
            }

            @Override
            public void clickRight() {
                // When is_sdk_real_name is false, verification goes to the channel SDK instead of
                // the fragment, and the hint dialog stays open in state 1.
                if (!VerifyNameManager.getInstance().is_sdk_real_name()) {
                    BnLog.d("BnRnDialogManager", "not bn channel and do not use sdk_real_name, not proceed realname");
                    try {
                        if (context instanceof Activity) {
                            BnChannelSDK.getInstance().showRealName((Activity) context, new ICallback() {
                                @Override
                                public void onFinished(int code, JSONObject jsonObject) {
                                    // Codes 1 and 2 count as success: account info is reloaded and
                                    // the hint dialog is closed, but the callback is not notified.
                                    // Other codes leave the dialog open.
                                    if (code == 1 || code == 2) {
                                        ToastUtils.show("实名认证成功");
                                        RnManager.getInstance().loadAccountInfo(null);
                                        //关闭弹框
                                        reset();
                                    } else {
                                        ToastUtils.show("实名认证失败");
                                    }
                                }
                            });
                            // Returning here skips the toast below; that toast is reached only
                            // when the context is not an Activity or the call throws.
                            return;
                        }
                    } catch (Throwable e) {
                        BnLog.catchLog(e);
                    }
                    ToastUtils.show("请在悬浮窗内进行实名认证操作");
                    return;
                }
                // Level and pendingData were stored when the dialog was shown or updated, so the
                // fragment opens with them after reset clears the dialog.
                reset();
                showVerifyFragment(pendingData, level);
            }
        });

        state = 1;
        this.pendingData = data;
        hintDialog.show();
    }

    /**
     * Updates only the text and leaves state alone; if the dialog is gone, a new one is created
     * and filled but not shown here.
     */
    private void updateHintDialog(EnvelopeData data) {
        CharSequence msg = "";
        String title = "取消";
        String confirmHint = "";
        if (hintDialog == null) {
            hintDialog = new BnHintDialog(data.context);
            title = "根据国家相关法规，请进行实名认证。未实名认证的玩家相关游戏功能将受到限制。";
        }

        if (!TextUtils.isEmpty(data.message)) {
            msg = data.message;
        }
        if (!TextUtils.isEmpty(data.title)) {
            title = data.title;
        }
        if (!TextUtils.isEmpty(data.subtitle)) {
            confirmHint = data.subtitle;
        }

        if (!TextUtils.isEmpty(confirmHint)) {
            hintDialog.setData(msg, title, confirmHint);
        } else {
            hintDialog.setData(msg, title);
        }
    }

    // 重置弹框状态
    final void reset() {
        // Leaves level, pendingData and the fragment untouched; callers that need those cleared do
        // it themselves, as onVerifiedElsewhere and the left-click handler do.
        state = 0;
        if (hintDialog != null && hintDialog.isShow()) {
            hintDialog.dissmiss();
        }
        hintDialog = null;
        floatView = null;
    }

    // 显示实名认证弹框
    final void showVerifyFragment(EnvelopeData data, int level) {
        if (verifyFragment == null) {
            verifyFragment = VerifyNameFragment.newInstance();
        }
        // If the fragment is already added, this call changes nothing; in-place updates go through
        // onResult instead.
        if (!verifyFragment.isAdded()) {
            String buttonText = "下次再说";
            if (level == forceExitLevel) {
                buttonText = "退出游戏";
            }
            String confirmText = data.confirmText;
            CharSequence msg = "";
            if (!TextUtils.isEmpty(data.message)) {
                msg = data.message;
            }
            if (!TextUtils.isEmpty(confirmText)) {
                buttonText = confirmText;
            }
            verifyFragment.setButtonText(buttonText);
            if (!TextUtils.isEmpty(msg)) {
                verifyFragment.setMessage(msg);
            }
            if (level == forceExitLevel) {
                verifyFragment.setSkippable(false);
            } else {
                verifyFragment.setSkippable(true);
            }

            final RealNameDialogManager that = this;
            verifyFragment.setOnDismissListener(new OnVerifynameDismissListener() {
                @Override
                public void dismiss(int result) {
                    // 已被其他地方重置则不触发回调
                    if (that.state != 0) {
                        if (result == 1) {
                            if (that.callback != null) that.callback.onVerified();
                        } else {
                            if (that.callback != null) that.callback.onDismissed();
                        }
                    }
                    // This cleanup runs on every dismissal, so the next onResult starts from no
                    // prompt.
                    that.state = 0;
                    that.level = defaultLevel;
                    that.pendingData = null;
                    that.verifyFragment = null;
                }
            });
            // Only an Activity context can host the fragment; otherwise the fragment is set up and
            // kept but not shown, and state is unchanged.
            if (data.context instanceof Activity) {
                this.state = 2;
                pendingData = data;
                verifyFragment.show(((Activity) data.context).getFragmentManager(), "verifi_name_dialog");
            }
        }
    }

    // 更新实名认证弹框
    private void updateVerifyFragment(EnvelopeData data, int level) {
        // Applies the same label and skippable rules as showVerifyFragment to an existing
        // fragment, without showing it again.
        if (verifyFragment == null) {
            // verifyFragment 不存在, 走创建流程
            showVerifyFragment(data, level);
            return;
        }
        String buttonText = "下次再说";
        if (level == forceExitLevel) {
            buttonText = "退出游戏";
        }
        String confirmText = data.confirmText;
        CharSequence msg = "";
        if (!TextUtils.isEmpty(data.message)) {
            msg = data.message;
        }
        if (!TextUtils.isEmpty(confirmText)) {
            buttonText = confirmText;
        }
        verifyFragment.setButtonText(buttonText);
        if (!TextUtils.isEmpty(msg)) {
            verifyFragment.setMessage(msg);
        }
        if (level == forceExitLevel) {
            verifyFragment.setSkippable(false);
        } else {
            verifyFragment.setSkippable(true);
        }
    }

    // 其它地方实名认证成功后, 关闭弹框
    public final void onVerifiedElsewhere() {
        BnLog.d("BnRnDialogManager", "其它地方实名认证成功，通知弹框管理器关闭弹框");
        // Because reset sets state 0 before onClose, a dismiss listener triggered by the close
        // skips the callback.
        reset();
        level = defaultLevel;
        pendingData = null;
        if (verifyFragment != null) {
            verifyFragment.onClose();
            verifyFragment = null;
        }
    }

    public final void setCallback(RealNameCallback callback) {
        this.callback = callback;
    }

    /**
     * Of these, onVerified and onDismissed are called by this class; onSkip is not.
     */
    public interface RealNameCallback {

        void onVerified();

        void onSkip();

        void onDismissed();

    }

}
