package com.briraro.psdk00998;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.briraro.psdk00998.wxapi.WXEntryActivity;
import com.jaltano.mini.MiniJumpActivity;
import com.jaltano.payplugin.SharePreUtils;
import com.jaltano.payplugin.WxActivity;
import com.jaltano.payplugin.WxHelper;
import com.jaltano.wxlogin.WxLoginActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 002 activities started as the game SDK and WeChat start them; WeChat itself is played by this test. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPluginTest {
    private static final String WX = "com.tencent.mm";
    private static final String GAME = "com.example.game";

    /** WeChat's provider: records the mini-program launches it is asked for. */
    public static class WeChatProvider extends ContentProvider {
        static final List<String[]> launches = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            if (uri.getPath().equals("/launchWXMiniprogram")) launches.add(args);
            return null;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // The plugin's singletons outlive one test in this JVM; a real process starts without them.
        ReflectionHelpers.setStaticField(SharePreUtils.class, "editor", null);
        ReflectionHelpers.setStaticField(WxHelper.class, "wxHelper", null);
        WeChatProvider.launches.clear();
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat installed, signed with the certificate OpenSDK checks, with a launcher activity. */
    private void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.signatures = new Signature[] {new Signature(
                (String) ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE"))};
        ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
        pm.installPackage(wx);
        addLauncher(pm, new ComponentName(WX, WX + ".ui.LauncherUI"));
    }

    private static void addLauncher(ShadowPackageManager pm, ComponentName c) {
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(c, f);
    }

    private static Intent extras(Intent i, String... kv) {
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    private Intent miniIntent(Class<?> c, String url) {
        return extras(new Intent(ctx, c), "app_id", "wxapp1", "mini_id", "gh_mini1", "mini_url", url, "package_name", GAME);
    }

    /** What WeChat hands back: the Resp's bundle plus OpenSDK's message keys and checksum. */
    private Intent fromWeChat(BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=wxapp1";
        return new Intent(ctx, WXEntryActivity.class).putExtras(b)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, WX)
                .putExtra(ConstantsAPI.CHECK_SUM,
                        com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, WX));
    }

    private Activity comeBack(BaseResp resp) {
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
    }

    @Test
    public void wxActivityStoresDataAndLaunchesMiniProgram() {
        installWeChat();
        Activity a = Robolectric.buildActivity(WxActivity.class, miniIntent(WxActivity.class, "pages/pay?o=1")).setup().get();
        SharedPreferences sp = ctx.getSharedPreferences("mini_data", Context.MODE_PRIVATE);
        assertEquals("wxapp1", sp.getString("app_id", null));
        assertEquals(GAME, sp.getString("intentPN", null));
        assertEquals(1, WeChatProvider.launches.size());
        String[] args = WeChatProvider.launches.get(0);
        assertArrayEquals(new String[] {"wxapp1", "gh_mini1", "pages/pay?o=1", "0"}, Arrays.copyOf(args, 4));
        assertTrue(a.isFinishing());
    }

    @Test
    public void wxActivityMissingExtraSendsNothing() {
        installWeChat();
        Robolectric.buildActivity(WxActivity.class, miniIntent(WxActivity.class, "")).setup();
        assertTrue(WeChatProvider.launches.isEmpty());
        assertFalse(ctx.getSharedPreferences("mini_data", Context.MODE_PRIVATE).contains("app_id"));
    }

    @Test
    public void miniJumpLaunchesWithProgramType_andItsAnswerOpensTheCaller() {
        installWeChat();
        addLauncher(shadowOf(ctx.getPackageManager()), new ComponentName(GAME, GAME + ".MainActivity"));
        Intent i = miniIntent(MiniJumpActivity.class, "pages/index").putExtra("miniprogramType", 2);
        Activity a = Robolectric.buildActivity(MiniJumpActivity.class, i).setup().get();
        assertEquals(1, WeChatProvider.launches.size());
        String[] args = WeChatProvider.launches.get(0);
        assertEquals("gh_mini1", args[1]);
        assertEquals("pages/index", args[2]);
        assertEquals("2", args[3]);
        assertTrue(a.isFinishing());

        comeBack(new WXLaunchMiniProgram.Resp());
        assertEquals(new ComponentName(GAME, GAME + ".MainActivity"), app.getNextStartedActivity().getComponent());
    }

    @Test
    public void miniJumpMissingExtraShowsToast() {
        installWeChat();
        Robolectric.buildActivity(MiniJumpActivity.class, new Intent(ctx, MiniJumpActivity.class).putExtra("app_id", "wxapp1")).setup();
        assertEquals("跳转失败, 参数缺失", ShadowToast.getTextOfLatestToast());
        assertTrue(WeChatProvider.launches.isEmpty());
    }

    @Test
    public void miniProgramResponseOpensStoredGame() {
        addLauncher(shadowOf(ctx.getPackageManager()), new ComponentName(GAME, GAME + ".MainActivity"));
        ctx.getSharedPreferences("mini_data", Context.MODE_PRIVATE).edit()
                .putString("app_id", "wxapp1").putString("intentPN", GAME).commit();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "paid";
        Activity entry = comeBack(resp);
        Intent started = app.getNextStartedActivity();
        assertEquals(new ComponentName(GAME, GAME + ".MainActivity"), started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(entry.isFinishing());
    }

    private void login(String... extras) {
        Robolectric.buildActivity(WxLoginActivity.class, extras(new Intent(ctx, WxLoginActivity.class), extras)).setup();
    }

    private boolean isLogin() {
        return ctx.getSharedPreferences("plugin_wxLogin", Context.MODE_PRIVATE).getBoolean("isLogin", false);
    }

    @Test
    public void loginWithoutWeChatShowsToast() {
        login("app_id", "wxapp1", "package_name", GAME);
        assertEquals("请检查是否已安装微信App", ShadowToast.getTextOfLatestToast());
        assertFalse(isLogin());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void loginMissingExtraSendsNothing() {
        installWeChat();
        login("app_id", "wxapp1");
        assertFalse(isLogin());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void loginSendsAuthAndCodeReachesGame() {
        installWeChat();
        login("app_id", "wxapp1", "package_name", GAME);
        assertTrue(isLogin());
        Intent req = app.getNextStartedActivity();
        assertEquals(new ComponentName(WX, "com.tencent.mm.plugin.base.stub.WXEntryActivity"), req.getComponent());
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, req.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", new SendAuth.Req(req.getExtras()).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        Activity entry = comeBack(resp);
        Intent result = app.getNextStartedActivity();
        assertEquals(new ComponentName(GAME, "com.jaltano.bn.utils.PluginResultActivity"), result.getComponent());
        assertEquals(400002, result.getIntExtra("BI_CODE", 0));
        assertEquals("auth-code-1", result.getStringExtra("code"));
        assertFalse(isLogin());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginCancelledOrDeniedStartsNothing() {
        installWeChat();
        int[] errs = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] toasts = {"取消授权", "拒绝授权"};
        for (int k = 0; k < 2; k++) {
            login("app_id", "wxapp1", "package_name", GAME);
            app.clearNextStartedActivities();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = errs[k];
            Activity entry = comeBack(resp);
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
            assertNull(app.getNextStartedActivity());
            assertTrue(entry.isFinishing());
        }
    }
}
