package prj.iyinghun.platform.sdk.iapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import prj.iyinghun.platform.sdk.manager.InitConfig;

/**
 * What the platform offers a game: init, login, purchases, real name and the activity lifecycle
 * here; IDs and reports in GameInfo; runtime permissions in Permission.
 */
public interface IAppStatus {
    void init(Activity activity, int orientation, boolean isRootOpen, String customConfigInfo, ICallback callback);

    void init(Activity activity, InitConfig initConfig, ICallback callback);

    void login(Activity activity, ICallback callback);

    void onLoginRsp(String result, ICallback callback);

    void onLoginRsp(String result, HashMap<String, Object> charge, ICallback callback);

    void logout(Activity activity, ICallback callback);

    void buy(Activity activity, HashMap<String, Object> params, ICallback callback);

    void showGameSpirit(Activity activity);

    void exit(Activity activity, ICallback callback);

    void showRealName(Activity activity, ICallback callback);

    void getUserInfo(Activity activity, ICallback callback);

    void updateUserInfo(Activity activity, HashMap<String, Object> params);

    void setOnRnListener(Activity activity, ICallback callback);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** The game's IDs and its role, task and item reports. */
    interface GameInfo {
        String getGameID();

        String getChannelID();

        String getAppID();

        void onUploadCreateRole(Activity activity, HashMap<String, Object> roleInfo);

        void onLoginRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onUpdateRoleInfo(Activity activity, HashMap<String, Object> roleInfo);

        void onReportTaskEvent(Activity activity, String eventValue, HashMap<String, Object> data);

        void onBuyItem(Activity activity, HashMap<String, Object> itemInfo, HashMap<String, Object> extendParams);
    }

    /** Runtime permissions: the request and the system's answer relayed by the host activity. */
    interface Permission {
        void onRequestRunPermission(Activity activity, List<String> list, ICallback callback);

        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    /** Named by the platform; it declares no call of its own. */
    interface Update {
    }
}
