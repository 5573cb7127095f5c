/*
 * Exercises YH_Common's account services while logged in. setUp initialises the platform,
 * registers player1 on the server and logs in through LoginControlle, so uid names the live
 * account in every test. Each call's result is caught in an Answer, and answer() waits for it.
 * Server-side effects are checked through the server's records: role lines, orders, events,
 * profile fields and received request paths. The tests cover role reports with their backup path,
 * buying through an external activity answered on resume, the real-name dialog, profile updates
 * and events, the floating window and the SVIP page.
 */
package prj.iyinghun.platform.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltano.bn.bnfloat.FloatWindowManager;
import com.jaltano.bn.login.LoginSDK;
import com.jaltano.bn.login.controlle.LoginControlle;
import com.jaltano.bn.ui.VerifyNameFragment;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.BnServerRun;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.utils.UIManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/** The platform's account services through YH_Common against the BN server stand-in, logged in. */
public class YH_CommonAccountTest extends BnServerRun {
    /**
     * YH_Common is a singleton, so state from earlier tests reaches this field unless setUp resets
     * it.
     */
    private final YH_Common yh = YH_Common.getInstance();
    private Activity activity;
    private String uid;

    /** A callback that keeps its answer. */
    static final class Answer implements ICallback {
        /**
         * Null until onFinished runs; answer() polls this field.
         */
        Integer code;
        JSONObject data;

        @Override
        public void onFinished(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginSDK.getInstance().logout();
        BnSdkData.getInstance().setInitData(null);
        Answer init = new Answer();
        yh.init(activity, new InitConfig(1), init);
        // Init must report INIT_SUCCESS before onCreate and the login that follow.
        assertEquals(YH_Common.INIT_SUCCESS, (int) answer(init).code);
        yh.onCreate(activity);
        // The id the server gives the account, used to look up that account's records.
        uid = server.addAccount("player1", "pw123456");
        Answer login = new Answer();
        // Logs in without the dialog screens, straight from username and password.
        new LoginControlle(activity, login).loginFromUsername("player1", "pw123456");
        assertEquals(0, (int) answer(login).code);
    }

    private Answer answer(final Answer a) throws Exception {
        await(() -> a.code != null);
        return a;
    }

    private Intent awaitStarted() throws Exception {
        // peek leaves the intent in place so await can poll. getNext then consumes it, so the next
        // call sees the following start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Arguments go in key/value pairs with String keys. For example, map("a", 1, "b", 2) gives
     * {a=1, b=2}.
     */
    private static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private VerifyNameFragment dialog() {
        return (VerifyNameFragment) activity.getFragmentManager().findFragmentByTag(VerifyNameFragment.TAG);
    }

    private VerifyNameFragment awaitDialog() throws Exception {
        // Waits until the fragment is added, its dialog is created and the dialog is showing.
        await(() -> dialog() != null && dialog().getDialog() != null && dialog().getDialog().isShowing());
        return dialog();
    }

    private void fill(String name, String idNo) {
        ((EditText) dialog().getDialog().findViewById(UIManager.getID(activity, BnR.id.realname_name))).setText(name);
        ((EditText) dialog().getDialog().findViewById(UIManager.getID(activity, BnR.id.realname_id_no))).setText(idNo);
        click(BnR.id.realname_submit);
    }

    private void click(String id) {
        assertTrue(dialog().getDialog().findViewById(UIManager.getID(activity, id)).performClick());
        idle();
    }

    // ---- role reports ----

    @Test
    public void roleReportsReachTheServerAsTheDecodedLineAndFallBackToTheBackupAddress() throws Exception {
        // The server records each report as "rl,sid,server_time,rctime". rn does not appear, and
        // missing time fields leave empty slots, as in "13,s1,,".
        HashMap<String, Object> role = map("rl", 12, "sid", "s1", "server_time", "1700000000", "rctime", 1699999999L, "rn", "hero");
        yh.onUploadCreateRole(activity, role);
        await(() -> server.roleLines(uid).size() == 1);
        role.remove("server_time");
        role.remove("rctime");
        role.put("rl", 13);
        yh.onLoginRoleInfo(activity, role);
        await(() -> server.roleLines(uid).size() == 2);
        assertEquals(Arrays.asList("12,s1,1700000000,1699999999", "13,s1,,"), server.roleLines(uid));
        // While the main path answers, the backup path /role/upload2 is never used.
        assertTrue(server.received("/role/upload2").isEmpty());

        // With /role/upload marked down, the report goes to /role/upload2 and is still recorded as
        // the third line.
        server.setDown("/role/upload", true);
        role.put("rl", 14);
        yh.onUpdateRoleInfo(activity, role);
        await(() -> server.roleLines(uid).size() == 3);
        assertEquals("14,s1,,", server.roleLines(uid).get(2));
        assertEquals(1, server.received("/role/upload2").size());
    }

    // ---- buy ----

    @Test
    public void buyOpensThePluginAndAnswersTheOrderStateOnResume() throws Exception {
        Answer unpaid = new Answer();
        yh.buy(activity, map("cp_order_id", "cp-1", "amount", 6, "product_name", "60 gems"), unpaid);
        Intent intent = awaitStarted();
        Map<String, String> order = server.orders(uid).get(0);
        assertEquals("cp-1", order.get("cp_order_id"));
        // Buying creates the server order first, then starts the plugin activity. The order id
        // travels inside mini_url and the host package in package_name.
        assertEquals(new ComponentName("com.briraro.psdk00998", "com.jaltano.payplugin.WxActivity"), intent.getComponent());
        assertTrue(intent.getStringExtra("mini_url").contains(order.get("order_id")));
        assertTrue(intent.getStringExtra("mini_id").startsWith("gh_"));
        assertTrue(intent.getStringExtra("app_id").startsWith("wx"));
        assertEquals(activity.getPackageName(), intent.getStringExtra("package_name"));
        // The buy callback waits: only onResume, after returning from the plugin, checks the order
        // state.
        assertNull(unpaid.code);
        yh.onResume(activity);
        assertEquals(YH_Common.BUY_UNPAID, (int) answer(unpaid).code);
        assertEquals(order.get("order_id"), unpaid.data.getString("order_id"));

        Answer paid = new Answer();
        // amount is accepted as a number (6 above) or a string ("30").
        yh.buy(activity, map("cp_order_id", "cp-2", "amount", "30"), paid);
        awaitStarted();
        // Marking the order paid before resume makes the check answer BUY_PAID.
        server.markPaid(server.orders(uid).get(1).get("order_id"));
        yh.onResume(activity);
        assertEquals(YH_Common.BUY_PAID, (int) answer(paid).code);
    }

    @Test
    public void aRefusedOrderAnswersTheServersMessage() throws Exception {
        Answer refused = new Answer();
        // An amount of "0" is refused by the server. FAILED carries the server's
        // order-amount-error message, no activity starts and no order is kept.
        yh.buy(activity, map("cp_order_id", "cp-3", "amount", "0"), refused);
        assertEquals(YH_Common.FAILED, (int) answer(refused).code);
        assertEquals("订单金额错误", refused.data.getString("msg"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.orders(uid).isEmpty());
    }

    // ---- real name ----

    @Test
    public void realNameVerifiesThroughTheDialogThenAnswersAlreadyVerified() throws Exception {
        Answer listener = new Answer();
        yh.setOnRnListener(activity, listener);
        // Registering the listener makes one /user/info request.
        await(() -> server.received("/user/info").size() == 1);

        Answer first = new Answer();
        yh.showRealName(activity, first);
        awaitDialog();
        // This 17-character id is refused with the ID-format-error toast. The dialog stays open
        // and neither callback is answered.
        fill("张三", "11010519491231002");
        await(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(dialog());
        assertNull(first.code);
        assertNull(listener.code);

        // The 18-character id with a lowercase x passes. It is answered in upper case, and both
        // the call's callback and the registered listener get REAL_NAME_OK.
        fill("张三", "11010519491231002x");
        assertEquals(YH_Common.REAL_NAME_OK, (int) answer(first).code);
        assertEquals("11010519491231002X", first.data.getString("real_id"));
        assertEquals(YH_Common.REAL_NAME_OK, (int) listener.code);
        assertEquals("张三", listener.data.getString("real_name"));
        // The dialog dismisses itself after success.
        await(() -> dialog() == null);

        Answer info = new Answer();
        yh.getUserInfo(activity, info);
        // The saved name and id come back through getUserInfo with is_real_name set to 1.
        assertEquals(YH_Common.USER_INFO_OK, (int) answer(info).code);
        assertEquals(1, info.data.getInt("is_real_name"));
        assertEquals("张三", info.data.getString("real_name"));
        assertEquals("11010519491231002X", info.data.getString("real_id"));

        Answer second = new Answer();
        yh.showRealName(activity, second);
        // Once verified, showRealName answers REAL_NAME_ALREADY at once and shows no dialog.
        assertEquals(YH_Common.REAL_NAME_ALREADY, (int) answer(second).code);
        assertNull(dialog());
    }

    @Test
    public void closingTheRealNameDialogAnswersZero() throws Exception {
        Answer closed = new Answer();
        yh.showRealName(activity, closed);
        awaitDialog();
        click(BnR.id.realname_close);
        // Closing without submitting answers REAL_NAME_FAILED.
        assertEquals(YH_Common.REAL_NAME_FAILED, (int) answer(closed).code);
    }

    // ---- user update, events, game spirit, SVIP (the flags: 001's YH_PlatformTest) ----

    @Test
    public void userUpdateEventsGameSpiritAndSvip() throws Exception {
        // Both fields reach the profile, and the level sent as the number 30 is stored as "30".
        yh.updateUserInfo(activity, map("nickname", "hero", "level", 30));
        await(() -> server.profile(uid).size() == 2);
        assertEquals("hero", server.profile(uid).get("nickname"));
        assertEquals("30", server.profile(uid).get("level"));

        // Events are kept in order, and event_data holds each call's map as JSON.
        yh.onReportTaskEvent(activity, "task_done", map("task_id", 7));
        await(() -> server.events(uid).size() == 1);
        yh.onBuyItem(activity, map("item_id", "gem"), map("shop", "main"));
        await(() -> server.events(uid).size() == 2);
        assertEquals("task_done", server.events(uid).get(0).get("event_name"));
        assertEquals(7, new JSONObject(server.events(uid).get(0).get("event_data")).getInt("task_id"));
        // onBuyItem nests its two maps under item_info and extend_params.
        JSONObject buyItem = new JSONObject(server.events(uid).get(1).get("event_data"));
        assertEquals("gem", buyItem.getJSONObject("item_info").getString("item_id"));
        assertEquals("main", buyItem.getJSONObject("extend_params").getString("shop"));

        yh.showGameSpirit(activity);
        // The floating window is a view tagged FloatWindowManager.TAG in the content view, showing
        // the logged-in username.
        TextView spirit = (TextView) activity.findViewById(android.R.id.content).findViewWithTag(FloatWindowManager.TAG);
        assertEquals("player1", spirit.getText().toString());

        yh.showSvipWindow(activity);
        Intent svip = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, svip.getAction());
        // The SVIP window opens a VIEW intent for the server address plus /svip.
        assertEquals(server.url() + "/svip", svip.getDataString());
    }
}
