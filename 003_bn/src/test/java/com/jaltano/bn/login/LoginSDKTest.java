/*
 * Drives the login dialog end to end. Each test calls LoginSDK.login with a callback that records
 * the result code and data. It then moves through the screens hosted by LoginHostDialog, clicking
 * views looked up by resource name and running the main looper after each step. The current screen
 * is identified by the tag of the child fragment in the host's container. The tests cover
 * stored-account picking and deletion, SMS phone login with its countdown, username/password and
 * quick guest login, and one-key login through OneKeyLoginManager, whose page state and buttons
 * the tests drive directly. BnServerRun's @Before starts the server before setUp here runs, since
 * JUnit runs superclass @Before methods first.
 */
package com.jaltano.bn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.jaltano.bn.db.UserInfoService;
import com.jaltano.bn.login.manager.PhoneLoginManager;
import com.jaltano.bn.login.ui.BnLoginBaseFragment;
import com.jaltano.bn.login.ui.LoginHostDialog;
import com.jaltano.sdk.BnR;
import com.jaltano.sdk.BnServerRun;
import com.jaltano.sdk.entity.BnConstant;
import com.jaltano.sdk.entity.BnSdkData;
import com.jaltano.sdk.entity.SqlDataEntity;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpCallBack;
import com.jaltano.sdk.ui.widget.VerifyView;
import com.jaltano.sdk.utils.BnSdkStateManager;
import com.jaltano.sdk.utils.UIManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** The login screens through LoginSDK.login against the BN server and ShanYan stand-ins. */
public class LoginSDKTest extends BnServerRun {
    private Activity activity;
    /**
     * Result code passed to the login callback. It is null until the callback fires, which is how
     * awaitAnswer and the "no answer yet" assertions tell whether the dialog has finished.
     */
    private Integer code;
    /**
     * Data object passed to the login callback alongside code. assertLoggedIn reads sid and extra
     * from it, and the close path expects a msg key.
     */
    private JSONObject answer;

    @Before
    public void setUp() throws Exception {
        // Robolectric takes the activity through its lifecycle, so its fragment manager can host
        // LoginHostDialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BnSdkStateManager.getInstance().init(activity);
        // Init data from an earlier test would otherwise carry over through the singleton. Only
        // tests that call initOneKey load it again.
        BnSdkData.getInstance().setInitData(null);
        // Clears any session left by a previous test, so each test starts logged out.
        LoginSDK.getInstance().logout();
        // Resets the one-key manager's phone, page and silent-open state, which tests change
        // through setPhone and setOpenSilent.
        OneKeyLoginManager.getInstance().reset();
        PhoneLoginManager.getInstance().resetShowing(false);
    }

    // ---- helpers ----

    private void login() throws Exception {
        // Both fields are cleared before every call, so awaitAnswer waits for this call's answer
        // and not one left by an earlier login in the same test.
        code = null;
        answer = null;
        LoginSDK.getInstance().login(activity, (c, d) -> {
            code = c;
            answer = d;
        });
        // Runs the queued main-looper work so the dialog and its first screen exist before the
        // test calls top().
        idle();
    }

    private void awaitAnswer() throws Exception {
        // Server answers arrive asynchronously, so this polls for up to ten seconds instead of one
        // idle pass.
        await(() -> code != null);
    }

    private LoginHostDialog host() {
        // Returns null once the dialog is dismissed. assertLoggedIn and the cancel tests rely on
        // this to check that the screens closed.
        return (LoginHostDialog) activity.getFragmentManager().findFragmentByTag(LoginHostDialog.TAG);
    }

    private String top() {
        LoginHostDialog host = host();
        if (host == null) {
            return null;
        }
        // The tags the tests expect are user_login for stored accounts, main_login for the account
        // form, username_login, phone_login and phone_verify.
        Fragment f = host.getChildFragmentManager().findFragmentById(host.getContainerId());
        return f == null ? null : ((BnLoginBaseFragment) f).getFragmentTag();
    }

    private View view(String id) {
        LoginHostDialog host = host();
        // This assumes a dialog with a screen in its container and throws NullPointerException
        // otherwise. The ids are BnR names, so they are resolved to resource ids through
        // UIManager.getID.
        return host.getChildFragmentManager().findFragmentById(host.getContainerId()).getView()
                .findViewById(UIManager.getID(activity, id));
    }

    private void click(String id) {
        // performClick returns true only when a click listener ran, so the assertion also checks
        // that the view is wired.
        assertTrue(view(id).performClick());
        idle();
    }

    /**
     * Does not idle; the click that follows each type call runs the looper.
     */
    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void back() {
        android.app.Dialog dialog = host().getDialog();
        // Sends a down and an up event, like a real key press, so the dialog's back handling sees
        // a complete press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private void accountLogin(String username, String password) throws Exception {
        login();
        // With accounts stored on the device, the dialog opens on user_login first. The "other"
        // link moves to the main_login form.
        if ("user_login".equals(top())) {
            click(BnR.id.userLoginOther);
        }
        assertEquals("main_login", top());
        type(BnR.id.login_username, username);
        type(BnR.id.login_password, password);
        click(BnR.id.login_submit);
        awaitAnswer();
    }

    private View row(int position) {
        ListView list = (ListView) view(BnR.id.userLoginList);
        // Builds the row straight from the adapter with no recycled view. Clicks on it run the
        // listeners the adapter attached.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A finished login must agree everywhere. The callback's sid and the token in BnSdkData's
     * verify data both equal LoginData.token, the user id matches the channel entity's uid, and
     * the newest stored entry has the expected type ("0" after account logins, "1" after phone and
     * one-key logins in these tests).
     */
    private void assertLoggedIn(String type) throws Exception {
        assertEquals(Integer.valueOf(0), code);
        LoginSDK.LoginData data = LoginSDK.getInstance().getLoginData();
        assertEquals(data.token, answer.getString("sid"));
        JSONObject extra = new JSONObject(answer.getString("extra"));
        assertEquals(data.user_id, extra.getString("user_id"));
        assertEquals(data.username, extra.getString("username"));
        assertEquals(data.token, BnSdkData.getInstance().getLoginVerifiData().accessToken);
        assertEquals(data.user_id, BnSdkData.getInstance().getChannelLoginEntity().getUid());
        // The tests rely on getUserList returning the most recently saved entry first.
        SqlDataEntity saved = UserInfoService.getUserList(1).get(0);
        assertEquals(type, saved.type);
        assertEquals(data.username, saved.username);
        assertNull("screens closed", host());
    }

    /** An account stored on the device, as a past login leaves it. */
    private static void storeAccount(String username, String token) {
        SqlDataEntity stored = new SqlDataEntity();
        stored.username = username;
        stored.token = token;
        // Type "0" is the type the account logins in this file leave behind.
        stored.type = "0";
        UserInfoService.save(stored);
    }

    /** What SDK init does: the init data from the server, then one-key login's init. */
    private void initOneKey() throws Exception {
        // Setting use_one_click_login in the server's init data is what turns the one-key page on
        // for the login that follows.
        server.initData().put("use_one_click_login", "1");
        // Constants and SdkManager are set up before the post below, which reads
        // BnConstant.INIT_URL.
        BnConstant.init(activity);
        com.jaltano.sdk.utils.SdkManager.getInstance().init(activity);
        new BnHttpHelper.Builder().build().doPost(BnConstant.INIT_URL, new HashMap<String, Object>(), new HttpCallBack<String>() {
            @Override
            public void onSuccess(String data, int c, String url) {
                try {
                    // Parses the server's init reply and stores it as the SDK's init data.
                    BnSdkData.getInstance().setInitData(BnSdkData.InitData.fromJson(new JSONObject(data)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // The post answers asynchronously, so this waits until the callback has stored the init
        // data.
        await(() -> BnSdkData.getInstance().getInitData() != null);
        PhoneLoginManager.getInstance().init(activity.getApplicationContext());
        idle();
    }

    // ---- stored accounts ----

    @Test
    public void storedAccounts_listSelectBackAndLogin() throws Exception {
        // Two successful logins store alice and then bob, so bob is the newest entry and is shown
        // first.
        server.addAccount("alice", "pw1");
        server.addAccount("bob", "pw2");
        accountLogin("alice", "pw1");
        accountLogin("bob", "pw2");
        LoginSDK.getInstance().logout();

        login();
        assertTrue(host().getDialog().isShowing());
        assertEquals("user_login", top());
        assertEquals("bob", text(BnR.id.userLoginAccount));
        View list = view(BnR.id.userLoginList);
        // The arrow toggles the account list open and closed, and tapping the shown account also
        // opens it.
        click(BnR.id.userLoginArrow);
        assertEquals(View.VISIBLE, list.getVisibility());
        click(BnR.id.userLoginArrow);
        assertEquals(View.GONE, list.getVisibility());
        click(BnR.id.userLoginAccount);
        assertEquals(View.VISIBLE, list.getVisibility());

        // With the list open, back closes only the list: the callback has not fired and the screen
        // stays user_login.
        back();
        assertEquals(View.GONE, list.getVisibility());
        assertNull("back only closed the list", code);
        assertEquals("user_login", top());

        click(BnR.id.userLoginAccount);
        // Row 1 is alice because rows follow getUserList's newest-first order, with bob in row 0.
        row(1).performClick();
        assertEquals("alice", text(BnR.id.userLoginAccount));
        assertEquals(View.GONE, list.getVisibility());

        // Logs in with the stored token and no password. Alice's fresh login moves her to the
        // front of the full list read below with -1.
        click(BnR.id.userLoginButton);
        awaitAnswer();
        assertLoggedIn("0");
        assertEquals("alice", LoginSDK.getInstance().getLoginData().username);
        assertEquals("alice", UserInfoService.getUserList(-1).get(0).username);
    }

    @Test
    public void storedAccounts_deleteRemovesAndLastGoesToLoginScreens() throws Exception {
        server.addAccount("alice", "pw1");
        server.addAccount("bob", "pw2");
        accountLogin("alice", "pw1");
        accountLogin("bob", "pw2");
        // Saved last, this phone-only entry is the newest, so it is shown by its number and sits
        // in row 0.
        SqlDataEntity phone = new SqlDataEntity();
        phone.phone = "13900001111";
        phone.type = "1";
        UserInfoService.save(phone);

        login();
        assertEquals("13900001111", text(BnR.id.userLoginAccount));
        click(BnR.id.userLoginArrow);
        // Each delete removes row 0, the shown entry, and the next newest takes its place: phone,
        // then bob, then alice.
        row(0).findViewById(UIManager.getID(activity, BnR.id.user_login_item_delete)).performClick();
        idle();
        assertEquals(2, UserInfoService.getCount());
        assertEquals("bob", text(BnR.id.userLoginAccount));

        row(0).findViewById(UIManager.getID(activity, BnR.id.user_login_item_delete)).performClick();
        idle();
        assertEquals(1, UserInfoService.getCount());
        assertEquals("alice", text(BnR.id.userLoginAccount));

        // Deleting the last stored account leaves nothing to pick, so the dialog switches to the
        // main_login form.
        row(0).findViewById(UIManager.getID(activity, BnR.id.user_login_item_delete)).performClick();
        idle();
        assertEquals(0, UserInfoService.getCount());
        assertEquals("main_login", top());
    }

    @Test
    public void storedAccounts_refusedTokenGoesToAccountScreen() throws Exception {
        // The test expects the server to refuse this stored token.
        storeAccount("carol", "expired");

        login();
        click(BnR.id.userLoginButton);
        await(() -> "username_login".equals(top()));
        // The refused token gives a toast saying the login has expired. The username screen then
        // opens with the stored name filled in, and the callback stays unanswered.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("carol", text(BnR.id.login_username));
        assertNull(code);
        // Back from this screen cancels the login with code 2, the same code the close button
        // gives in phoneLogin_changeNumberAndClose, and dismisses the dialog.
        back();
        assertEquals(Integer.valueOf(2), code);
        assertNull(host());
    }

    // ---- phone login ----

    @Test
    public void phoneLogin_smsCountdownResendAndCode() throws Exception {
        login();
        click(BnR.id.login_phone);
        assertEquals("phone_login", top());
        // Empty input is caught locally, with a toast asking for a correct phone number, and the
        // screen does not change.
        click(BnR.id.phone_next);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(BnR.id.phone_input, "13900001111");
        click(BnR.id.phone_next);
        assertEquals("phone_verify", top());
        assertEquals("发送至13900001111", text(BnR.id.send_number));
        // The countdown starts once the SMS request is sent, and the server has recorded the code
        // it issued.
        await(() -> "60s".equals(text(BnR.id.resend)));
        String first = server.smsCode("13900001111");
        assertNotNull(first);
        assertFalse(view(BnR.id.resend).isClickable());

        // idleFor advances the main looper's clock. After 55 seconds the 60-second countdown is
        // still running; after 65 in all it ends, the resend button shows its resend text and
        // becomes clickable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertTrue(text(BnR.id.resend).endsWith("s"));
        assertFalse(view(BnR.id.resend).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("重发", text(BnR.id.resend));
        click(BnR.id.resend);
        await(() -> "60s".equals(text(BnR.id.resend)));
        // Both the first send and the resend reached /user/sms/send.
        assertEquals(2, server.received("/user/sms/send").size());

        VerifyView codeView = (VerifyView) view(BnR.id.verify_code_view);
        // A three-digit entry is refused locally as an incomplete code.
        codeView.getInputView().setText("123");
        click(BnR.id.verify_submit);
        assertEquals("请输入完整的验证码", ShadowToast.getTextOfLatestToast());

        codeView.getInputView().setText(server.smsCode("13900001111"));
        click(BnR.id.verify_submit);
        awaitAnswer();
        // An SMS login is stored with type "1", and the phone number is kept both in LoginData and
        // in the stored entry.
        assertLoggedIn("1");
        assertEquals("13900001111", LoginSDK.getInstance().getLoginData().phone);
        assertEquals("13900001111", UserInfoService.getUserList(1).get(0).phone);
    }

    @Test
    public void phoneLogin_refusedNumberLetsResend() throws Exception {
        login();
        click(BnR.id.login_phone);
        // Unlike the empty input at 268, "123" is not stopped locally. The refusal comes back as
        // the same toast, and resend is offered at once with no countdown.
        type(BnR.id.phone_input, "123");
        click(BnR.id.phone_next);
        await(() -> "重发".equals(text(BnR.id.resend)));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(view(BnR.id.resend).isClickable());
    }

    @Test
    public void phoneLogin_changeNumberAndClose() throws Exception {
        login();
        click(BnR.id.login_phone);
        type(BnR.id.phone_input, "13900002222");
        click(BnR.id.phone_next);
        assertEquals("phone_verify", top());
        // Back from the verify screen returns to number entry, so the number can be changed.
        click(BnR.id.back);
        assertEquals("phone_login", top());
        // Close cancels with code 2 and a msg, and leaves the user logged out.
        click(BnR.id.close);
        assertEquals(Integer.valueOf(2), code);
        assertTrue(answer.has("msg"));
        assertNull(host());
        assertFalse(LoginSDK.getInstance().isLogin());
    }

    // ---- account screen ----

    @Test
    public void accountLogin_wrongPasswordThenRight() throws Exception {
        server.addAccount("alice", "pw1");
        login();
        assertEquals("main_login", top());
        type(BnR.id.login_username, "alice");
        type(BnR.id.login_password, "nope");
        click(BnR.id.login_submit);
        // A wrong password only toasts the wrong-account-or-password message. The callback stays
        // unanswered and the form stays open for another try.
        await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(code);
        assertEquals("main_login", top());

        type(BnR.id.login_password, "pw1");
        click(BnR.id.login_submit);
        awaitAnswer();
        assertLoggedIn("0");
        assertEquals("alice", LoginSDK.getInstance().getLoginData().username);
    }

    @Test
    public void accountLogin_fastCreatesGuest() throws Exception {
        login();
        // Quick login creates a guest account on the server whose username, as this test expects,
        // starts with "bn". It is saved as the one stored entry.
        click(BnR.id.login_fast);
        awaitAnswer();
        assertLoggedIn("0");
        assertTrue(LoginSDK.getInstance().getLoginData().username.startsWith("bn"));
        assertEquals(1, UserInfoService.getCount());
    }

    // ---- one-key login ----

    @Test
    public void oneKey_pageLoginClosesPage() throws Exception {
        initOneKey();
        // Sets the number the one-key manager reports. Login then opens the one-key page instead
        // of a dialog screen.
        OneKeyLoginManager.getInstance().setPhone("13700003333");
        login();
        assertTrue(OneKeyLoginManager.getInstance().isAuthPageOpen());
        // Pressing login on the page completes a phone-type login and closes the page.
        assertTrue(OneKeyLoginManager.getInstance().pressLogin());
        awaitAnswer();
        assertLoggedIn("1");
        assertEquals("13700003333", LoginSDK.getInstance().getLoginData().phone);
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
    }

    @Test
    public void oneKey_otherWayOpensMainLogin() throws Exception {
        initOneKey();
        login();
        // Custom view 0 on the one-key page leads to the main_login form and closes the page.
        assertTrue(OneKeyLoginManager.getInstance().clickCustomView(0));
        idle();
        assertEquals("main_login", top());
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
    }

    @Test
    public void oneKey_backReturnsToStoredAccounts() throws Exception {
        initOneKey();
        storeAccount("dave", "t");
        // A stored account makes login open user_login rather than the one-key page. The page
        // opens only from the "other" link.
        login();
        assertEquals("user_login", top());
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
        click(BnR.id.userLoginOther);
        assertTrue(OneKeyLoginManager.getInstance().isAuthPageOpen());

        // Back on the one-key page returns to the stored-accounts screen with its account still
        // shown and no answer given.
        assertTrue(OneKeyLoginManager.getInstance().pressBack());
        idle();
        assertEquals("user_login", top());
        assertEquals("dave", text(BnR.id.userLoginAccount));
        assertEquals(View.VISIBLE, view(BnR.id.userLoginLayout).getVisibility());
        assertNull(code);
    }

    @Test
    public void oneKey_otherWayThenAccountLogin_nextLoginListsStoredAccounts() throws Exception {
        initOneKey();
        server.addAccount("erin", "pw5");
        storeAccount("dave", "t");
        login();
        click(BnR.id.userLoginOther);
        assertTrue(OneKeyLoginManager.getInstance().clickCustomView(0));
        idle();
        type(BnR.id.login_username, "erin");
        type(BnR.id.login_password, "pw5");
        click(BnR.id.login_submit);
        awaitAnswer();
        assertLoggedIn("0");

        // After a one-key "other way" and an account login, the next login again starts on stored
        // accounts with erin as the newest, not on the one-key page.
        login();
        assertEquals("user_login", top());
        assertEquals(View.VISIBLE, view(BnR.id.userLoginLayout).getVisibility());
        assertEquals("erin", text(BnR.id.userLoginAccount));
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
    }

    @Test
    public void oneKey_fourFailuresClosePage() throws Exception {
        initOneKey();
        // This number makes each one-key attempt fail. Each loop waits until the page's loading
        // indicator hides before pressing again.
        OneKeyLoginManager.getInstance().setPhone("123");
        login();
        for (int i = 0; i < 4; i++) {
            assertTrue(OneKeyLoginManager.getInstance().pressLogin());
            await(() -> !OneKeyLoginManager.getInstance().isLoadingVisible());
        }
        // After the fourth failure, the one-key-login-failed toast shows, the page closes and the
        // dialog falls back to main_login without answering.
        assertEquals("一键登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(OneKeyLoginManager.getInstance().isAuthPageOpen());
        assertEquals("main_login", top());
        assertNull(code);
    }

    @Test
    public void oneKey_noPageWithinTenSecondsFallsBack() throws Exception {
        initOneKey();
        // In silent mode the page never reports opening. Meanwhile top() shows user_login, and
        // after ten seconds of main-looper time the dialog switches to main_login.
        OneKeyLoginManager.getInstance().setOpenSilent(true);
        login();
        assertEquals("user_login", top());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("main_login", top());
    }
}
