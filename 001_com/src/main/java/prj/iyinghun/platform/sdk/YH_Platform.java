/*
 * Exposes the SDK's public API as one eagerly created, stateless singleton that forwards every
 * call. Permission requests and results go to PermissionManager. Game, channel and app IDs and the
 * two button flags go to ChannelManager. Everything else, from init and login through purchases,
 * role reports and the activity lifecycle, goes to YH_Common. Hosts reach it through getInstance
 * and must relay each lifecycle callback themselves; only onResume adds logic of its own.
 */
package prj.iyinghun.platform.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.iapi.IAppStatus;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.PermissionManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * 媒体sdk接入 统一接入实现逻辑
 */
@SuppressLint("InlinedApi")
public class YH_Platform implements IAppStatus, IAppStatus.GameInfo, IAppStatus.Permission, IAppStatus.Update {

    // 由传感器决定方向 sensor
    public static final int SENSOR = 4;
    // 横屏，以传感器决定横屏正向或反向 sensorLandscape
    public static final int LANDSCAPE = 6;
    // 竖屏，以传感器决定竖屏正向或反向 sensorPortrait
    public static final int PORTRAIT = 7;

    /**
     * Created during class initialization, so getInstance never returns null and needs no locking.
     */
    private static final YH_Platform instance = new YH_Platform();

    public static YH_Platform getInstance() {
        return instance;
    }

    /**
     * Permission calls go to PermissionManager rather than YH_Common. The activity, list and
     * callback pass through unchanged, so a null list from the caller arrives as null.
     */
    @Override
    public void onRequestRunPermission(Activity activity, List<String> list, ICallback callback) {
        PermissionManager.getInstance().onRequestRunPermission(activity, list, callback);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The orientation argument is passed on untouched. SENSOR, LANDSCAPE and PORTRAIT, with values
     * 4, 6 and 7, match Android's ActivityInfo sensor, sensorLandscape and sensorPortrait
     * orientation numbers.
     */
    @Override
    public void init(Activity activity, int orientation, boolean isRootOpen, String customConfigInfo,
            ICallback callback) {
        YH_Common.getInstance().init(activity, orientation, isRootOpen, customConfigInfo, callback);
    }

    @Override
    public void init(Activity activity, InitConfig initConfig, ICallback callback) {
        YH_Common.getInstance().init(activity, initConfig, callback);
    }

    @Override
    public void login(Activity activity, ICallback callback) {
        YH_Common.getInstance().login(activity, callback);
    }

    @Override
    public void onLoginRsp(String result, ICallback callback) {
        YH_Common.getInstance().onLoginRsp(result, callback);
    }

    /**
     * This overload passes the charge map along with the result; the two-argument form passes
     * none.
     */
    @Override
    public void onLoginRsp(String result, HashMap<String, Object> charge, ICallback callback) {
        YH_Common.getInstance().onLoginRsp(result, charge, callback);
    }

    @Override
    public void logout(Activity activity, ICallback callback) {
        YH_Common.getInstance().logout(activity, callback);
    }

    @Override
    public void buy(Activity activity, HashMap<String, Object> params, ICallback callback) {
        YH_Common.getInstance().buy(activity, params, callback);
    }

    @Override
    public void showGameSpirit(Activity activity) {
        YH_Common.getInstance().showGameSpirit(activity);
    }

    /**
     * This is not an interface method, so it, isShowGameSpiritButton and isShowSvipButton are
     * reachable only through a YH_Platform reference, not through IAppStatus.
     */
    public void showSvipWindow(Activity activity) {
        YH_Common.getInstance().showSvipWindow(activity);
    }

    @Override
    public void exit(Activity activity, ICallback callback) {
        YH_Common.getInstance().exit(activity, callback);
    }

    /**
     * The IDs are read from ChannelManager on every call; nothing is cached here.
     */
    @Override
    public String getGameID() {
        return ChannelManager.getInstance().getGameID();
    }

    @Override
    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    @Override
    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }

    public boolean isShowGameSpiritButton() {
        return ChannelManager.getInstance().isShowGameSpiritButton();
    }

    public boolean isShowSvipButton() {
        return ChannelManager.getInstance().isShowSvipButton();
    }

    @Override
    public void showRealName(Activity activity, ICallback callback) {
        YH_Common.getInstance().showRealName(activity, callback);
    }

    @Override
    public void getUserInfo(Activity activity, ICallback callback) {
        YH_Common.getInstance().getUserInfo(activity, callback);
    }

    @Override
    public void updateUserInfo(Activity activity, HashMap<String, Object> params) {
        YH_Common.getInstance().updateUserInfo(activity, params);
    }

    @Override
    public void setOnRnListener(Activity activity, ICallback callback) {
        YH_Common.getInstance().setOnRnListener(activity, callback);
    }

    /**
     * The lifecycle hooks forward the same activity to YH_Common. The caller decides the call
     * order; the Unity activity calls its superclass before each hook.
     */
    @Override
    public void onCreate(Activity activity) {
        YH_Common.getInstance().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        YH_Common.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        YH_Common.getInstance().onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        YH_Common.getInstance().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        try {
            // PermissionManager runs first; if it throws, YH_Common.onResume is never called.
            PermissionManager.getInstance().onResume(activity);
            YH_Common.getInstance().onResume(activity);
        } catch (Throwable throwable) {
            // The catch does not change what callers see, because sneakyThrow rethrows the same
            // object. The leading throw only tells the compiler that this line never completes
            // normally.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onStop(Activity activity) {
        YH_Common.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        YH_Common.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        YH_Common.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        YH_Common.getInstance().onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        YH_Common.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo) {
        // The role and event reports hand their HashMaps to YH_Common as given, so the keys and
        // value types are whatever the caller put in.
        YH_Common.getInstance().onUploadCreateRole(activity, roleInfo);
    }

    @Override
    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onLoginRoleInfo(activity, roleInfo);
    }

    @Override
    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo) {
        YH_Common.getInstance().onUpdateRoleInfo(activity, roleInfo);
    }

    @Override
    public void onReportTaskEvent(Activity activity, String eventValue, HashMap<String, Object> data) {
        YH_Common.getInstance().onReportTaskEvent(activity, eventValue, data);
    }

    @Override
    public void onBuyItem(Activity activity, HashMap<String, Object> itemInfo, HashMap<String, Object> extendParams) {
        YH_Common.getInstance().onBuyItem(activity, itemInfo, extendParams);
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable is
        // thrown. At the call site T is inferred as RuntimeException, so no throws clause is
        // needed.
        throw (T) thrown;
    }

}
