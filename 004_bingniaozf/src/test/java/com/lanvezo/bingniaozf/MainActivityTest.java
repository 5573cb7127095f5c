/*
 * Each test reaches MainActivity the way the app does. The hot version 1.0.1 is stored,
 * LaunchActivity is launched, and the intent it starts builds MainActivity. Tests then play the
 * game script through the EgretNativeAndroid bridge with callFromGame. They check what came back
 * with lastSentToGame, along with the requests the BN and center servers recorded, the toasts and
 * the activities started. login and loggedIn drive the account dialog so that tests needing a user
 * start signed in.
 */
package com.lanvezo.bingniaozf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.sdk.openadsdk.StubDrawFeedAd;
import com.bytedance.sdk.openadsdk.StubFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.StubRewardVideoAd;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.ui.LoginHostDialog;
import com.jaltano.bn.ui.VerifyNameFragment;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.utils.UIManager;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stub.center.CenterServer;

/** MainActivity: the interfaces the game script calls, after a launch through LaunchActivity. */
public class MainActivityTest extends GameRun {
    LaunchActivity launch;
    ActivityController<MainActivity> controller;
    MainActivity main;
    EgretNativeAndroid egret;

    @Before
    public void startGame() throws Exception {
        // Written before the launch so that the game receives 1.0.1 as its hot version, as readyOk
        // shows.
        storeHotVersion("1.0.1");
        launch = launch().get();
        controller = Robolectric.buildActivity(MainActivity.class, started(launch)).setup();
        main = controller.get();
        // Taken after setup, so the tests drive the bridge that MainActivity set up.
        egret = EgretNativeAndroid.lastInstance();
    }

    private View view(String id) {
        // The account screen is a child fragment inside the LoginHostDialog's container; view ids
        // are resolved from BnR names through UIManager.getID on the main Activity.
        LoginHostDialog host = (LoginHostDialog) main.getFragmentManager().findFragmentByTag(LoginHostDialog.TAG);
        return host.getChildFragmentManager().findFragmentById(host.getContainerId()).getView()
                .findViewById(UIManager.getID(main, id));
    }

    /** The game asks for login; the player signs in on the account screen. Answers the user_id. */
    private String login() {
        // The account must exist on the BN server before submitting; idle lets the login dialog
        // open after onLogin.
        String userId = bn.addAccount("alice", "pw1");
        egret.callFromGame("onLogin", "");
        idle();
        ((EditText) view(BnR.id.login_username)).setText("alice");
        ((EditText) view(BnR.id.login_password)).setText("pw1");
        view(BnR.id.login_submit).performClick();
        return userId;
    }

    private String loggedIn() throws Exception {
        String userId = login();
        // login only submits; the check with the center server finishes later, ending with the
        // bingniaologin message to the game.
        await(() -> egret.lastSentToGame("bingniaologin") != null);
        return userId;
    }

    @Test
    public void readyOkSendsDeviceInfo() {
        // The preloadPath from LaunchActivity's intent reaches the bridge configuration.
        assertEquals(PRELOAD, egret.config.preloadPath);
        egret.callFromGame("readyOk", "");
        // Device id, versionName, hot version and a fixed tag joined by '#', e.g.
        // <id>#1.0.0#1.0.1#bingniao.
        assertEquals(DeviceIdUtil.getDeviceId(main) + "#1.0.0#1.0.1#bingniao", egret.lastSentToGame("deviceInfo"));
    }

    @Test
    public void onLoginIsCheckedByTheCenterServerAndToldToTheGame() throws Exception {
        String userId = loggedIn();
        JSONObject answer = new JSONObject(egret.lastSentToGame("bingniaologin"));
        assertEquals(0, answer.getInt("code"));
        assertEquals(userId, answer.getJSONObject("data").getString("user_id"));
        assertEquals("alice", answer.getJSONObject("data").getString("username"));
        Map<String, String> check = center.received("/bingniao/logincheck").get(0);
        // The second check sends the login token as sid, together with the app's game and channel
        // ids.
        assertEquals(LoginSDK.getInstance().getLoginData().token, check.get("sid"));
        assertEquals("bngame01", check.get("gameId"));
        assertEquals("bnchannel01", check.get("channelId"));
    }

    @Test
    public void refusedLoginCheckToastsItsMessage() throws Exception {
        // A center server signing with another key refuses the check. It is started and switched
        // in only for this test; the @Before of the next test resets the URL.
        CenterServer wrongKey = new CenterServer(bn.url(), "not-the-app-key");
        wrongKey.start();
        try {
            LaunchActivity.baseCenter_Url = wrongKey.url();
            login();
            await(() -> "二次验证请求结果：签名错误".equals(ShadowToast.getTextOfLatestToast()));
            // A refused check shows its message as a toast and tells the game nothing.
            assertNull(egret.lastSentToGame("bingniaologin"));
        } finally {
            wrongKey.stop();
        }
    }

    @Test
    public void roleReportTypesReachTheBnServer() throws Exception {
        final String userId = loggedIn();
        for (int type = 1; type <= 3; type++) {
            // type runs from 1 to 3 and roleLevel from 11 to 13, so each report can be told apart
            // in the BN server's lines.
            egret.callFromGame("bingNiaoRoleReport", "{\"uid\":\"" + userId + "\",\"roleId\":\"r9\",\"rolename\":\"hero\","
                    + "\"roleLevel\":" + (10 + type) + ",\"vipLevel\":2,\"serverId\":\"s1\",\"serverName\":\"一服\","
                    + "\"diamond\":50,\"createTime\":\"1700000000\",\"type\":" + type + "}");
            final int reports = type;
            // Waiting after each report keeps the three reports in order before the next is sent.
            await(() -> bn.roleLines(userId).size() == reports);
        }
        // Each line holds roleLevel, serverId, an empty field and createTime, e.g. type 1 gives
        // 11,s1,,1700000000.
        assertEquals(Arrays.asList("11,s1,,1700000000", "12,s1,,1700000000", "13,s1,,1700000000"), bn.roleLines(userId));
    }

    @Test
    public void chargeCreatesTheMappedOrder_unpaidIsCancelled() throws Exception {
        String userId = loggedIn();
        egret.callFromGame("onChargeForApp", "{\"orderId\":\"cp-77\",\"account\":\"r9\",\"roleName\":\"hero\","
                + "\"roleLevel\":12,\"vipLevel\":2,\"serverId\":\"s1\",\"serverName\":\"一服\",\"money\":6,"
                + "\"itemNum\":60,\"itemName\":\"钻石\",\"itemType\":\"1\",\"itemId\":\"d60\",\"itemDesc\":\"60钻石\","
                + "\"rate\":10,\"chargeUrl\":\"https://game.example/notify\"}");
        // The charge starts a payment Activity in another package; by then the BN server already
        // holds the order.
        Intent pay = started(main);
        assertEquals("com.briraro.psdk00998", pay.getComponent().getPackageName());
        Map<String, String> order = bn.orders(userId).get(0);
        assertEquals("cp-77", order.get("cp_order_id"));
        // money 6 becomes amount "6", and itemName and chargeUrl become product_name and
        // notify_url.
        assertEquals("6", order.get("amount"));
        assertEquals("钻石", order.get("product_name"));
        assertEquals("https://game.example/notify", order.get("notify_url"));
        // Returning to the game without paying counts as a cancelled payment and shows 支付已取消.
        controller.pause().resume();
        await(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindIdentity_realNameDialogWhenUnverified_thenIdentityFromUserInfo() throws Exception {
        loggedIn();
        egret.callFromGame("bindIdentity", "");
        // A newly added account has no real name yet, so the first call opens the
        // VerifyNameFragment dialog.
        await(() -> main.getFragmentManager().findFragmentByTag(VerifyNameFragment.TAG) != null);
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag(VerifyNameFragment.TAG)).getView();
        ((EditText) dialog.findViewById(UIManager.getID(main, BnR.id.realname_name))).setText("张三");
        ((EditText) dialog.findViewById(UIManager.getID(main, BnR.id.realname_id_no))).setText("11010119900307123X");
        dialog.findViewById(UIManager.getID(main, BnR.id.realname_submit)).performClick();
        await(() -> egret.lastSentToGame("identitycallback") != null);
        JSONObject identity = new JSONObject(egret.lastSentToGame("identitycallback"));
        assertEquals("张三", identity.getString("realName"));
        assertEquals("11010119900307123X", identity.getString("identity"));

        // Counted before the second call so that the wait ends on the new message, not on the
        // earlier identitycallback.
        final int sent = egret.sentToGame().size();
        egret.callFromGame("bindIdentity", "");
        await(() -> egret.sentToGame().size() > sent);
        assertEquals(identity.toString(), new JSONObject(egret.lastSentToGame("identitycallback")).toString());
        // Still one realname request and no dialog: the second answer comes from the user info
        // without asking again.
        assertEquals(1, bn.received("/user/realname").size());
        assertNull(main.getFragmentManager().findFragmentByTag(VerifyNameFragment.TAG));
    }

    @Test
    public void wxShareFetchesTheThumbnailAndSendsAShareRequest() throws Exception {
        final byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        final List<String> fetched = new ArrayList<>();
        // A local server on a free port (port 0) answers every path with the decoded bytes and
        // records each path asked for.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", ex -> {
            fetched.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        // The real WeChat SDK refuses to send without WeChat installed: record the request instead.
        final List<Object> sent = new ArrayList<>();
        // _wxApi is swapped by reflection for a proxy whose sendReq records the request; every
        // other method returns null.
        Field wxApi = MainActivity.class.getDeclaredField("_wxApi");
        wxApi.setAccessible(true);
        wxApi.set(main, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") ? sent.add(args[0]) : null));
        try {
            // The argument holds the title, description, page URL and thumbnail URL, separated by
            // @#@.
            egret.callFromGame("wxShareForApp", "标题@#@描述@#@https://game.example/share@#@http://127.0.0.1:"
                    + images.getAddress().getPort() + "/thumb.png");
        } finally {
            // The server is stopped right after the call and fetched is read without waiting, so
            // the thumbnail download and sendReq both happen before callFromGame returns.
            images.stop(0);
        }
        assertEquals("/thumb.png", fetched.get(0));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
        assertEquals("https://game.example/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail bytes downloaded from the local server end up as thumbData.
        assertTrue(req.message.thumbData.length > 0);
        // Coming back to the game after sharing sends wxShareCallback with an empty string.
        controller.pause().resume();
        assertEquals("", egret.lastSentToGame("wxShareCallback"));
    }

    @Test
    public void afterLoginBindsTheAppLogUser() {
        // The text before '#' becomes the AppLog user unique id; "role9" is not checked here.
        egret.callFromGame("afterLogin", "acc1001#role9");
        assertEquals("acc1001", AppLog.getUserUniqueID());
    }

    @Test
    public void openStrategyOpensTheAddress() throws Exception {
        egret.callFromGame("openStrategy", "https://game.example/strategy");
        Intent view = started(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://game.example/strategy"), view.getData());
    }

    @Test
    public void playadRewardAndFullscreen_successWhenWatched_errorWhenSkipped() {
        // An idle after each playad lets the ad load and show. For both reward and fullscreen,
        // watching to the end reports success and skipping reports error.
        egret.callFromGame("playad", "reward");
        idle();
        assertTrue(StubRewardVideoAd.lastShown().finish());
        assertEquals("success", egret.lastSentToGame("adover"));
        egret.callFromGame("playad", "reward");
        idle();
        assertTrue(StubRewardVideoAd.lastShown().skip());
        assertEquals("error", egret.lastSentToGame("adover"));

        egret.callFromGame("playad", "fullscreen");
        idle();
        assertTrue(StubFullScreenVideoAd.lastShown().finish());
        assertEquals("success", egret.lastSentToGame("adover"));
        egret.callFromGame("playad", "fullscreen");
        idle();
        assertTrue(StubFullScreenVideoAd.lastShown().skip());
        assertEquals("error", egret.lastSentToGame("adover"));
    }

    @Test
    public void playadNative_successWhenWatched_errorWhenClosedEarly() throws Exception {
        egret.callFromGame("playad", "native");
        // MainActivity only issues the intent, so the ad Activity is built from it by hand.
        NativeVerticalVideoActivity ad = Robolectric.buildActivity(NativeVerticalVideoActivity.class, started(main)).setup().get();
        idle();
        assertTrue(StubDrawFeedAd.lastShown().finish());
        assertEquals("success", egret.lastSentToGame("adover"));
        // The ad screen closes itself after reporting success.
        assertTrue(ad.isFinishing());

        egret.callFromGame("playad", "native");
        ActivityController<NativeVerticalVideoActivity> closed =
                Robolectric.buildActivity(NativeVerticalVideoActivity.class, started(main)).setup();
        idle();
        // The close button only finishes the screen; the error comes from onDestroy, so destroy is
        // called explicitly.
        closed.get().findViewById(R.id.native_video_close).performClick();
        closed.destroy();
        assertEquals("error", egret.lastSentToGame("adover"));
    }

    @Test
    public void restartStartsTheLauncher() throws Exception {
        egret.callFromGame("restart", "");
        Intent restart = started(main);
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // With CLEAR_TOP, a LaunchActivity already in the task is brought back and the activities
        // above it are closed.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsTheGame() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the toast, which starts a two-second window.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press inside the window exits; idling runs the posted work, which also
        // finishes the LaunchActivity.
        idle();
        assertTrue(main.isFinishing());
        assertTrue(launch.isFinishing());
    }
}
