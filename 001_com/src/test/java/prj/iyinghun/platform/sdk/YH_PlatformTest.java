package prj.iyinghun.platform.sdk;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.jaldevan.yhsdkunityplugin.UnityPlayerActivity;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.sdk.entity.BnSdkData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import prj.iyinghun.platform.sdk.manager.InitConfig;
import stub.bn.BnServer;

/** The platform's calls from the Unity activity, against the BN server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YH_PlatformTest {
    private final YH_Platform platform = YH_Platform.getInstance();
    private BnServer server;
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new BnServer("yhkey01");
        server.start();
        System.setProperty("bn.base.url", server.url());
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        int denied = PackageManager.PERMISSION_DENIED;
        Answer.permissionResult(activity, denied, denied, denied, denied); // the activity's own request
    }

    @After
    public void tearDown() {
        LoginSDK.getInstance().logout();
        server.stop();
        System.clearProperty("bn.base.url");
    }

    private void init() throws Exception {
        Answer answer = new Answer();
        platform.init(activity, YH_Platform.PORTRAIT, false, "", answer);
        assertEquals(64, (int) answer.await().code);
    }

    /** Runs the main looper until the activity's last permission request names these. */
    private void awaitRequest(String... permissions) throws Exception {
        Answer.until(() -> {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            return request != null && Arrays.equals(permissions, request.requestedPermissions);
        });
    }

    private View loginView(String id) {
        DialogFragment host = (DialogFragment) activity.getFragmentManager().findFragmentByTag("bn_login_host");
        return host.getDialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private Answer loginWithPassword() throws Exception {
        server.addAccount("player01", "secret01");
        Answer answer = new Answer();
        platform.login(activity, answer);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) loginView("bn_login_username")).setText("player01");
        ((EditText) loginView("bn_login_password")).setText("secret01");
        loginView("bn_login_submit").performClick();
        return answer.await();
    }

    @Test
    public void initAnswers64ThenIdsAndButtonFlags() throws Exception {
        server.initData().put("show_svip", "0");
        init();

        assertEquals("yhgame01", platform.getGameID());
        assertEquals("yhchannel01", platform.getChannelID());
        assertEquals("yhapp01", platform.getAppID());
        assertTrue(platform.isShowGameSpiritButton());
        assertFalse(platform.isShowSvipButton());
        assertEquals("yhapp01", server.received("/sdk/init").get(0).get("app_id"));
    }

    @Test
    public void initAsksForTheConfigPermissionsBefore64() throws Exception {
        InitConfig config = new InitConfig(YH_Platform.PORTRAIT);
        config.setPermissions(Collections.singletonList(ACCESS_FINE_LOCATION));
        Answer answer = new Answer();
        platform.init(activity, config, answer);

        awaitRequest(ACCESS_FINE_LOCATION);
        assertNull(answer.code);
        Answer.permissionResult(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(64, (int) answer.code);
    }

    @Test
    public void oneKeyLoginIsOnWhenTheServerSaysSoAndItsPageClosesWithTheGame() throws Exception {
        OneKeyLoginManager.getInstance().reset();
        server.initData().put("use_one_click_login", "1");
        init();
        platform.login(activity, new Answer());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OneKeyLoginManager.getInstance().isAuthPageOpen());

        controller.pause().stop().destroy();
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
    }

    @Test
    public void initWithTheServerDownAnswersItsMsg() throws Exception {
        server.stop();
        Answer answer = new Answer();
        platform.init(activity, new InitConfig(YH_Platform.PORTRAIT), answer);

        assertNotEquals(64, (int) answer.await().code);
        assertEquals("网络异常", answer.msg());
    }

    @Test
    public void loginThroughTheBnScreensAnswersSidAndExtra() throws Exception {
        init();
        Answer answer = loginWithPassword();

        assertEquals(0, (int) answer.code);
        assertEquals(LoginSDK.getInstance().getLoginData().token, answer.data.getString("sid"));
        JSONObject extra = new JSONObject(answer.data.getString("extra"));
        assertEquals("player01", extra.getString("username"));
        assertEquals(LoginSDK.getInstance().getLoginData().user_id, extra.getString("user_id"));
    }

    @Test
    public void closingTheLoginScreensAnswers2() throws Exception {
        init();
        Answer answer = new Answer();
        platform.login(activity, answer);
        shadowOf(Looper.getMainLooper()).idle();
        loginView("close").performClick();

        assertEquals(2, (int) answer.code);
        assertFalse(LoginSDK.getInstance().isLogin());
    }

    @Test
    public void onLoginRspAnswers7WhenTheGameServerVerified() {
        Answer verified = new Answer();
        platform.onLoginRsp("{\"code\":0,\"msg\":\"success\",\"data\":{\"user_id\":\"100001\"}}", null, verified);
        Answer byRet = new Answer();
        platform.onLoginRsp("{\"ret\":0}", byRet);
        Answer refused = new Answer();
        platform.onLoginRsp("{\"code\":1005,\"msg\":\"登录已失效，请重新登录\"}", refused);

        assertEquals(7, (int) verified.code);
        assertEquals(7, (int) byRet.code);
        assertNotEquals(7, (int) refused.code);
        assertEquals("登录已失效，请重新登录", refused.msg());
    }

    @Test
    public void logoutClearsTheSessionAndAnswersTheLoginCallback6() throws Exception {
        init();
        Answer login = loginWithPassword();
        Answer logout = new Answer();
        platform.logout(activity, logout);

        assertEquals(6, (int) login.code);
        assertEquals(6, (int) logout.code);
        assertFalse(LoginSDK.getInstance().isLogin());
        assertNull(BnSdkData.getInstance().getChannelLoginEntity());
    }

    @Test
    public void exitAnswersTheCallback() {
        Answer answer = new Answer();
        platform.exit(activity, answer);
        assertEquals(10, (int) answer.code);
    }

    @Test
    public void permissionRequestAnswersWithTheResult() throws Exception {
        Answer none = new Answer();
        platform.onRequestRunPermission(activity, null, none);
        assertEquals("0 {\"granted\":[],\"denied\":[]}", none.code + " " + none.data);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        Answer granted = new Answer();
        platform.onRequestRunPermission(activity, Collections.singletonList(CAMERA), granted);
        assertEquals("0 {\"granted\":[\"" + CAMERA + "\"],\"denied\":[]}", granted.code + " " + granted.data);

        Answer denied = new Answer();
        platform.onRequestRunPermission(activity, Arrays.asList(CAMERA, ACCESS_FINE_LOCATION), denied);
        awaitRequest(ACCESS_FINE_LOCATION);
        assertNull(denied.code);
        Answer.permissionResult(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("1 {\"granted\":[\"" + CAMERA + "\"],\"denied\":[\"" + ACCESS_FINE_LOCATION + "\"]}",
                denied.code + " " + denied.data);
    }

    @Test
    public void aRequestWhileAnotherIsShowingIsAnsweredAsThePermissionsStand() {
        platform.onRequestRunPermission(activity, Collections.singletonList(ACCESS_FINE_LOCATION), new Answer());
        Answer second = new Answer();
        platform.onRequestRunPermission(activity, Collections.singletonList(CAMERA), second);
        assertEquals("1 {\"granted\":[],\"denied\":[\"" + CAMERA + "\"]}", second.code + " " + second.data);
    }

    @Test
    public void aRequestGrantedOutsideTheResultIsAnsweredOnResume() {
        Answer answer = new Answer();
        platform.onRequestRunPermission(activity, Collections.singletonList(ACCESS_FINE_LOCATION), answer);
        platform.onResume(activity);
        assertNull(answer.code);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        platform.onResume(activity);
        assertEquals(0, (int) answer.code);
    }
}
