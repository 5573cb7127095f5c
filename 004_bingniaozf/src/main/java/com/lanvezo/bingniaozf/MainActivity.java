/*
 * Hosts the Egret native game runtime in a full-screen Activity and bridges named JavaScript calls
 * to native services: YH_Platform login, real-name checks, role reports and payment, WeChat
 * webpage sharing, reward and full-screen video ads, and opening URLs. onCreate builds the runtime
 * and registers the bridge handlers through setExternalInterface before initialize loads the game
 * page, then reads device and version data from MyApplication. Most handlers move their work to
 * the UI thread through the static sActivity and answer the game with callExternalInterface under
 * names such as "deviceInfo", "bingniaologin", "identitycallback" and "adover". isonPay is raised
 * when a charge starts so onPause leaves the runtime running, and onResume clears it. Every
 * lifecycle callback here is also forwarded to YH_Platform.
 */
package com.lanvezo.bingniaozf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.jaltano.sdk.network.BnHttpHelper;
import com.jaltano.sdk.network.HttpStringCallBack;
import prj.iyinghun.platform.sdk.YH_Platform;
import com.jaltano.sdk.utils.ToastUtils;
import com.lanvezo.bingniaozf.config.TTAdManagerHolder;
import com.lanvezo.bingniaozf.utils.TToast;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public class MainActivity extends Activity {
    private final String TAG = "MainActivity";

    private EgretNativeAndroid nativeAndroid;

    public static boolean showgamelist = true;

    /**
     * Assigned in onCreate only after the OpenGL ES check passes; bridge handlers post their work
     * through it, so they depend on onCreate having reached that point.
     */
    private static MainActivity sActivity = null;

    /**
     * Raised when a share starts. onResume sends "wxShareCallback" to the game once and lowers it,
     * and gotoDownLoadSharePic lowers it when no thumbnail could be loaded.
     */
    private Boolean _isSharing = false;

    /**
     * Used both to create the WeChat API object and to register the app with it in regToWx.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID"; // 替换为自己的微信AppID
    private IWXAPI _wxApi;
    /**
     * Written by the download thread in gotoDownLoadSharePic and polled by the thread that started
     * it, which waits until it is non-null or the download thread ends.
     */
    private Bitmap _bitmap;

    /**
     * Action of the broadcast that exitGame sends just before the activity finishes on a confirmed
     * back press.
     */
    private static final String ACTION = "action.exit";

    private TTAdNative mTTAdNative;
    /**
     * Holds the loaded reward ad from onRewardVideoAdLoad until the ad closes or its video fails,
     * when it is set back to null.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Lets the "downloading" toast appear once per download of an advertised app; onIdle lowers it
     * again.
     */
    private boolean mHasShowDownloadActive;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always show the hint, because the current time minus 0 is far above 2000.
     */
    private long exitTime = 0;

    private final String serverId = "1";

    private String username, sign;
    private long logintime;
    /**
     * Filled at the end of onCreate from MyApplication and only read when the game calls
     * "readyOk", so the game must not ask for device data before onCreate returns.
     */
    private String _versionName="";
    private String _deviceId = "";
    private String _hotVersion = "";
    /**
     * Static value used in the game URL and as the third deviceInfo field. onCreate stores
     * MyApplication's hot version in _hotVersion, not here, so this holds whatever other code
     * assigned, initially empty.
     */
    public static String hotVersion = "";
    public static  String oaid = "";
    /**
     * _sdkaccount and _gameroleid are set together by the "afterLogin" handler from its
     * '#'-separated message.
     */
    private String _sdkaccount = "";
    private String _gameroleid = "";
    /**还原分享后的intent + bundle*/
    private Bundle bundle;

    /**
     * Reset at the start of each showAd call and raised by onSkippedVideo; when the ad closes it
     * chooses "error" over "success" for the "adover" reply.
     */
    private Boolean _adSkiped = false;
    /**
     * When any of these three flags is true, onPause keeps the game runtime running, for example
     * while an SDK payment screen covers the activity. onResume clears isonPay and onlogin.
     */
    private boolean isloginlist = false;
    private boolean isonPay = false;
    private boolean onlogin = false;

    //渠道
    private String qudao = "bingniao";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // YH_Platform gets onCreate before any other setup, matching the forwarding done in every
        // other lifecycle method.
        YH_Platform.getInstance().onCreate(this);

        nativeAndroid = new EgretNativeAndroid(this);

        //step2:申请部分权限，如read_phone_state
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

        //step3:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());

        bundle = getIntent().getExtras();

        // Runs before the OpenGL ES check, so WeChat is registered even on devices where the game
        // runtime cannot start.
        regToWx();

        // On an unsupported device setup stops here with a toast: no content view is set,
        // sActivity stays null and no bridge handler is registered, yet onPause and onResume still
        // call into nativeAndroid.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        sActivity = this;

        nativeAndroid.config.showFPS = false;
        // Taken from the launching intent's "preloadPath" extra; if that extra is absent the value
        // is null.
        nativeAndroid.config.preloadPath = getIntent().getStringExtra("preloadPath");

        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = false;

        // Handlers are registered before initialize so they already exist when the game page
        // starts calling native code.
        setExternalInterfaces(); // 设置和js交互的接口方法

        // The current static hotVersion is passed as the version query parameter; with an empty
        // value the URL ends in "version=".
        String gameUrl = "https://game.example/game/index.html?platform=android&version=" + hotVersion;
        // If the runtime fails to start, setup stops after a toast and the device and version
        // fields below stay empty.
        if (!nativeAndroid.initialize(gameUrl)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        this.setContentView(nativeAndroid.getRootFrameLayout());

        // Runs after the runtime has started, which is safe only because the game reads these
        // values later through "readyOk".
        MyApplication app = (MyApplication) getApplication();
        _deviceId = app.getDeviceId_2();
        _versionName = app.getApkVersion();
        _hotVersion = app.getHotVersion();
        Log.i("Tag", _deviceId);
    }

    /**
     * Creates the WeChat API object with the app id and registers it, so wxShare can send requests
     * through _wxApi.
     */
    private void regToWx() {
        _wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        _wxApi.registerApp(APP_ID);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YH_Platform.getInstance().onStart(this);

    }


    @Override
    protected void onPause() {
        super.onPause();
        YH_Platform.getInstance().onPause(this);
        // Pauses the game runtime only when no login, login-list or payment flow is in progress.
        if (!isloginlist && !isonPay && !onlogin) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        YH_Platform.getInstance().onResume(this);
        // Clears the payment and login flags on every return to the foreground, so the next
        // ordinary onPause pauses the runtime again.
        isonPay = false;
        onlogin = false;
        nativeAndroid.resume();
        // Reapplies the immersive layout on every resume, because the system bars can reappear
        // while the app is in the background.
        hideBottomUIMenu();
        // Reports the end of a share on the first resume after it started, with an empty payload;
        // the share's actual outcome is not checked here.
        if (_isSharing) {
            nativeAndroid.callExternalInterface("wxShareCallback", "");
            _isSharing = false;
        }
    }

    /**
     * Sends the exit broadcast; onKeyDown calls it right before finish().
     */
    public void exitGame() {
        Intent intent = new Intent(ACTION);
        sendBroadcast(intent);
    }

    public void restartApplication() {
        // Restarts from the package's launch intent, with FLAG_ACTIVITY_CLEAR_TOP so activities
        // above the launcher's target are cleared.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Registers every JavaScript-to-native entry point by name; each handler receives a single
     * string from the game.
     */
    private void setExternalInterfaces() {

        // Replies with "deviceId#versionName#hotVersion#qudao"; for example, device "abc", version
        // "1.0" and an empty hotVersion give "abc#1.0##bingniao".
        nativeAndroid.setExternalInterface("readyOk", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("DDDeviceId", _deviceId + _versionName);
                        //传递设备id、版本号
                        nativeAndroid.callExternalInterface("deviceInfo", _deviceId + "#" + _versionName + "#" + hotVersion+"#"+qudao);
                    }
                });
            }
        });

        // Copies game-side log messages to logcat under the tag "message from egret".
        nativeAndroid.setExternalInterface("nativeLog", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("message from egret", msg);
                    }
                });
            }
        });

        // Restarts the whole app from its launch intent, on the UI thread.
        nativeAndroid.setExternalInterface("restart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartApplication();
                    }
                });
            }
        });

        // Starts the real-name flow: getUserInfo either reports the identity back or opens the
        // SDK's real-name screen.
        nativeAndroid.setExternalInterface("bindIdentity", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sActivity.getUserInfo();
                    }
                });
            }
        });

        // Opens the SDK login. Codes 0 and 5 both send sid and extra to verifyLogin, code 6 tells
        // the game to reload, and code 2 (cancel) and any other code do nothing.
        nativeAndroid.setExternalInterface("onLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YH_Platform.getInstance().login(MainActivity.this, new ICallback() {
                            @Override
                            public void onFinished(int errorCode, JSONObject content) {

                                switch (errorCode) {
                                    //登录成功
                                    case 0:
                                        //这里还需要将extra(额外的参数)以及sid整合到一起给到后台验证
                                        String extra = content.optString("extra");//游戏扩展参数（如果登录时游戏传入）
                                        String sid = content.optString("sid");// 冰鸟登录用户授权码
                                        verifyLogin(sid, extra );
                                        break;
                                    //登录取消
                                    case 2:
                                        break;
                                    case 5:
                                        String extra3 = content.optString("extra");//游戏扩展参数（如果登录时游戏传入）
                                        String sid3 = content.optString("sid");// 冰鸟登录用户授权码
                                        verifyLogin(sid3, extra3);
                                        break;
                                    case 6:
                                        nativeAndroid.callExternalInterface("reload", "reload");
                                        break;
                                }
                            }
                        });
                    }
                });
            }
        });

        // Runs on the caller's thread, not the UI thread. A missing field or a non-number
        // roleLevel, vipLevel or type throws JSONException, which is caught silently, so the whole
        // report is dropped.
        nativeAndroid.setExternalInterface("bingNiaoRoleReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                if (msg!=null){
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        JSONObject content =  new JSONObject(msg);
                        map.put("uid",content.getString("uid"));
                        map.put("rid",content.getString("roleId"));
                        map.put("rn",content.getString("rolename"));
                        map.put("rl",content.getInt("roleLevel"));
                        map.put("vl",content.getInt("vipLevel"));
                        map.put("sid",content.get("serverId"));
                        map.put("sn",content.getString("serverName"));
                        map.put("rcoin",content.get("diamond"));
                        // "party" is always sent as "unknown", since the game's message has no
                        // such field.
                        map.put("party","unknown");
                        map.put("rctime",content.get("createTime"));
                        // For example, type 1 reports a new role, type 2 a role login, and 3 or
                        // any other number a role update.
                        int reportType = content.getInt("type");//上报类型:1创建角色数据,2角色登录数据,其他为更新角色数据
                        if (reportType == 1) {
                            YH_Platform.getInstance().onUploadCreateRole(MainActivity.this, map);
                            System.out.println("上报创建角色信息：" + msg);
                        } else if (reportType == 2) {
                            YH_Platform.getInstance().onLoginRoleInfo(MainActivity.this, map);
                            System.out.println("上报角色登录信息：" + msg);
                        } else {
                            YH_Platform.getInstance().onUpdateRoleInfo(MainActivity.this, map);
                            System.out.println("上报角色升级信息：" + msg);
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        });

        // Registered with an empty handler, so the game's calls to this name are accepted and
        // ignored.
        nativeAndroid.setExternalInterface("paymoney", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
            }
        });
        nativeAndroid.setExternalInterface("onChargeForApp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                // Raised on the caller's thread before the UI work is posted, so the payment
                // screen's onPause already sees it and leaves the runtime running.
                sActivity.isonPay = true;
                sActivity.runOnUiThread(new Runnable() {//在主线程里跑的Runnable
                    @Override
                    public void run() {
                        try {
                            HashMap<String, Object> map = new HashMap<>();
                            System.out.println("充值回调字符：" + msg);
                            // Every field below is read with get, which throws when the key is
                            // missing; the charge then stops here and only the exception message
                            // is printed.
                            JSONObject content = new JSONObject(msg);
                            map.put("cp_order_id",content.get("orderId"));
                            map.put("role_id",content.get("account"));
                            map.put("role_name",content.get("roleName"));
                            map.put("role_level",content.get("roleLevel"));
                            map.put("vip_level",content.get("vipLevel"));
                            map.put("server_id",content.get("serverId"));
                            map.put("server_name",content.get("serverName"));
                            map.put("amount",content.get("money"));
                            map.put("product_count",content.get("itemNum"));
                            map.put("product_name",content.get("itemName"));
                            map.put("product_type",content.get("itemType"));
                            map.put("product_id",content.get("itemId"));
                            map.put("desc",content.get("itemDesc"));//商品描述
                            map.put("rate",content.get("rate"));
                            map.put("notify_url",content.get("chargeUrl"));//游戏通知回调地址
                            YH_Platform.getInstance().buy(MainActivity.this, map, new ICallback() {
                                @Override
                                public void onFinished(int errorCode, JSONObject content) {
                                    // Code 32 means paid and 34 cancelled; every other code is
                                    // shown as a failure. The result only reaches the player as a
                                    // toast, and nothing is sent back to the game from here.
                                    if (32 == errorCode) {
                                        ToastUtils.show("支付成功");
                                    } else if (34 == errorCode) {
                                        ToastUtils.show("支付已取消");
                                    } else {
                                        ToastUtils.show("支付失败");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            System.out.println("充值异常：" + e.getMessage());
                        }
                    }
                });
            }
        });

        // "setRoleDate" and "paySuccess" post empty tasks to the UI thread, so their calls have no
        // effect.
        nativeAndroid.setExternalInterface("setRoleDate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        nativeAndroid.setExternalInterface("paySuccess", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });


        // Expects title, description, page URL and thumbnail URL joined by "@#@", such as
        // "T@#@D@#@pageUrl@#@thumbUrl"; fewer than four parts throw when the array is indexed.
        // Scene 0 selects a chat session share.
        nativeAndroid.setExternalInterface("wxShareForApp", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the download so onResume can report the share's end;
                        // gotoDownLoadSharePic lowers it again when the thumbnail cannot be
                        // loaded.
                        _isSharing = true;
                        String[] split = msg.split("@#@");
                        String title = split[0];
                        String description = split[1];
                        String webpageUrl = split[2];
                        String thumbUrl = split[3];
                        int scene = 0;
                        // Runs on the UI thread, and gotoDownLoadSharePic waits there until the
                        // thumbnail download finishes.
                        gotoDownLoadSharePic(title, description, webpageUrl, thumbUrl, scene);
                    }
                });
            }
        });

        // Expects "sdkAccount#gameRoleId"; a message without '#' throws when split[1] is read,
        // before any field is stored.
        nativeAndroid.setExternalInterface("afterLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] split = msg.split("#");

                        //登陆成功，传入聚合的数据
                        String sdkaccount = split[0];
                        String gameroleid = split[1];
                        _gameroleid = gameroleid;
                        _sdkaccount = sdkaccount;
                        // Binds the SDK account as the AppLog user id; onDestroy unbinds it with
                        // null.
                        AppLog.setUserUniqueID(sdkaccount);
                    }
                });
            }
        });

        // Opens the game-supplied URL in whatever app handles ACTION_VIEW for it.
        nativeAndroid.setExternalInterface("openStrategy", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openUrl(msg);
                    }
                });
            }
        });

        // Calls showAd straight from the runtime's thread; showAd moves its own work to the UI
        // thread.
        nativeAndroid.setExternalInterface("playad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String adtype) {
                sActivity.showAd(adtype);
            }
        });

        nativeAndroid.setExternalInterface("showMore", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String s) {

            }
        });

        // Pausing and then resuming the runtime at once makes it lay itself out again without
        // leaving the page.
        nativeAndroid.setExternalInterface("relayout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                nativeAndroid.pause();
                nativeAndroid.resume();
            }
        });
    }

    /**
     * Only USER_INFO_OK is acted on. is_real_name == 1 sends {"realName":"...","identity":"..."}
     * to the game; any other value opens the SDK's real-name screen. Other codes give the game no
     * reply.
     */
    private void getUserInfo() {
        YH_Platform.getInstance().getUserInfo(sActivity, new ICallback() {
            @Override
            public void onFinished(int errorCode, JSONObject content) {
                if (YH_Common.USER_INFO_OK == errorCode) {
                    Boolean needRealName = true;
                    if(content.optInt("is_real_name")==1){
                        needRealName = false;
                        nativeAndroid.callExternalInterface("identitycallback", "{\"realName\":\""+content.optString("real_name")+"\",\"identity\":\""+content.optString("real_id")+"\"}");
                    }
                    if(needRealName){
                        sActivity.showRealName();//展示实名认证
                    }
                }
            }
        });
    }

    /**
     * Success or "already verified" calls getUserInfo again so the verified identity reaches the
     * game. Failure shows a toast and sends an identitycallback with two empty strings. Other
     * codes send nothing.
     */
    private void showRealName() {
        YH_Platform.getInstance().showRealName(sActivity, new ICallback() {
            @Override
            public void onFinished(int errorCode, JSONObject content) {
                if (errorCode == YH_Common.REAL_NAME_OK || errorCode == YH_Common.REAL_NAME_ALREADY) {
                    sActivity.getUserInfo();
                } else if (errorCode == YH_Common.REAL_NAME_FAILED) {
                    String realName = "";
                    String realIdentity = "";
                    Toast.makeText(MainActivity.this, "实名认证失败", Toast.LENGTH_SHORT).show();
                    nativeAndroid.callExternalInterface("identitycallback","{\"realName\":\""+realName+"\",\"identity\":\""+realIdentity+"\"}");
                }
            }
        });
    }

    //二次验证
    private void verifyLogin(String sid, String extra) {

        // Every key below is required by the login check request; sid and extra come from the
        // SDK's login result.
        HashMap<String, Object> map = new HashMap<>();//必传参数
        String gameID = YH_Platform.getInstance().getGameID();
        String channelID = YH_Platform.getInstance().getChannelID();
        String appID = YH_Platform.getInstance().getAppID();

        map.put("gameId", gameID);
        map.put("channelId", channelID);
        map.put("appId", appID);
        map.put("sid", sid);
        map.put("extra", extra);

        map.put("debug", 1);

        BnHttpHelper bnHttpHelper = new BnHttpHelper.Builder().build();
        // Posts to LaunchActivity.baseCenter_Url plus "bingniao/logincheck". On a successful HTTP
        // result the response is passed to YH_Platform.onLoginRsp, which decides whether the login
        // counts as verified.
        bnHttpHelper.doPost(LaunchActivity.baseCenter_Url +"bingniao/logincheck", map, new HttpStringCallBack() {

            @Override
            public void onSuccess(String result, int requestCode, String requestUrl) {
                YH_Platform.getInstance().onLoginRsp(result, null, new ICallback() {
                    @Override
                    public void onFinished(int errorCode, JSONObject content) {
                        if (YH_Common.LOGIN_VERIFIED == errorCode) {
                            // The raw server response is sent to the game unchanged, so its format
                            // is set by the server, not by this class.
                            nativeAndroid.callExternalInterface("bingniaologin", result);
                        } else {
                            ToastUtils.show("二次验证结果：" + content.opt("msg"));
                        }
                    }
                });
            }

            // Tells HttpStringCallBack that the string "0" marks a successful server response.
            @Override
            protected String getSuccessCode() {
                return "0";
            }

            @Override
            public void onError(String result, int errorCode, String reason) {
                ToastUtils.show("二次验证请求结果：" + reason);
                // After showing the reason as a toast, the base class's error handling still runs.
                super.onError(result, errorCode, reason);
            }
        });
    }

    private void gotoDownLoadSharePic(final String title, final String description, final String webpageUrl, final String thumbUrl, final int scene) {
        // Cleared first so the wait loop below waits for this download and not for a bitmap left
        // from an earlier share.
        _bitmap = null;
        // Downloads and decodes the thumbnail on a separate thread. A malformed URL or an I/O
        // error leaves _bitmap null, and so does a stream that BitmapFactory cannot decode.
        Thread downloadThread = new Thread() {
            public void run() {
                try {
                    URL url = new URL(thumbUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    _bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        downloadThread.start();
        // 等待缩略图下载结束
        while (_bitmap == null && downloadThread.isAlive()) {
            Log.d(TAG, "onClick: bmp == null");
        }
        // The share is sent only with a thumbnail; without one it is dropped and _isSharing is
        // cleared, so onResume sends no wxShareCallback.
        if (_bitmap != null) {
            wxShare(title, description, webpageUrl, _bitmap, scene);
        } else {
            _isSharing = false;
        }
    }

    private void wxShare(String title, String description, String webpageUrl, Bitmap bitmap, int scene) {
        WXWebpageObject obj = new WXWebpageObject();
        obj.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(obj);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 shares to a chat session; any other value shares to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        _wxApi.sendReq(req);
    }

    /**
     * Rebuilds a WeChat GetMessageFromWX request from the stored intent extras; any exception,
     * including from absent extras, yields an empty transaction.
     */
    private String getTransaction() {
        final GetMessageFromWX.Req req;
        try {
            req = new GetMessageFromWX.Req(bundle);
            return req.transaction;
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YH_Platform.getInstance().onNewIntent(this, intent);
        // Replaces the stored extras so getTransaction reads the newest intent rather than the one
        // that launched the activity.
        bundle = intent.getExtras();
    }

    /**
     * A URL that no installed app can open is swallowed without feedback; other exceptions from
     * parsing or starting the activity still propagate.
     */
    private void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.getMessage();
        }
    }

    protected void hideBottomUIMenu() {
        // API levels 12 to 18 get View.GONE as their visibility flags; 19 and above get sticky
        // immersive mode, hiding the navigation and status bars until the user swipes. Level 11
        // and below are left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, a press at 10,000 ms shows the hint; a press at 11,500 ms is 1,500 ms
        // later, within 2000, so the SDK exit flow starts; a press at 12,500 ms instead would show
        // the hint again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            //判断两次点击事件时间
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Whatever code the SDK's exit dialog returns, its callback broadcasts the exit
                // action and finishes the activity.
                YH_Platform.getInstance().exit(this, new ICallback() {
                    @Override
                    public void onFinished(int errorCode, JSONObject content) {
                        exitGame();
                        finish();
                    }
                });
            }
            // Consuming every back press keeps the default back handling from closing the activity
            // without the double-press check.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        //取消绑定userUniqueID
        AppLog.setUserUniqueID(null);
        // The AppLog user id is unbound before the activity and platform SDK are torn down.
        super.onDestroy();
        YH_Platform.getInstance().onDestroy(this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        YH_Platform.getInstance().onRestart(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YH_Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    /**
     * Ad unit ids come from the manifest meta-data keys AD_REWARD_VIDEO_ID and
     * AD_FULLSCREEN_VIDEO_ID. If the package info cannot be read, both ids stay empty and the
     * request goes out with an empty id.
     */
    public void showAd(String type) {
        runOnUiThread(() -> {
            _adSkiped = false;
            String AD_REWARD_VIDEO_ID = "";
            String AD_FULLSCREEN_VIDEO_ID = "";
            try {
                ApplicationInfo appInfo = sActivity.getPackageManager()
                        .getApplicationInfo(sActivity.getPackageName(),
                                PackageManager.GET_META_DATA);
                AD_REWARD_VIDEO_ID = appInfo.metaData.get("AD_REWARD_VIDEO_ID").toString();
                AD_FULLSCREEN_VIDEO_ID = appInfo.metaData.get("AD_FULLSCREEN_VIDEO_ID").toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // "reward" and any unknown type load a reward video, "fullscreen" loads a full-screen
            // video, and "native" opens NativeVerticalVideoActivity.
            switch (type){
                case "reward":
                    loadAd(AD_REWARD_VIDEO_ID, TTAdConstant.VERTICAL);
                    break;
                case "fullscreen":
                    loadfullScreenAd(AD_FULLSCREEN_VIDEO_ID,TTAdConstant.VERTICAL);
                    break;
                case "native":
                    // The runtime is handed over through a static field before the activity
                    // starts, so that activity can call back into the game.
                    NativeVerticalVideoActivity.nativeAndroid = nativeAndroid;
                    startActivity(new Intent(MainActivity.this, NativeVerticalVideoActivity.class));
                    break;
                default:
                    loadAd(AD_REWARD_VIDEO_ID, TTAdConstant.VERTICAL);
            }
        });
    }


    /**
     * Requests a reward video ad and shows it as soon as it loads. The game always hears back
     * through "adover": "error" on a load failure, a video error or a skip, otherwise "success"
     * when the ad closes.
     */
    private void loadAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("user123")//用户id,必传参数
                .setMediaExtra("media_extra") //附加参数，可选
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Unlike the full-screen path, a load failure here also shows the SDK's error
                // message as a toast.
                TToast.show(MainActivity.this, message);
                nativeAndroid.callExternalInterface("adover", "error");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        mttRewardVideoAd = null;
                        // A skip recorded by onSkippedVideo during this ad turns the close into
                        // "error", so the game grants no reward.
                        if (_adSkiped) {
                            nativeAndroid.callExternalInterface("adover", "error");
                        } else {
                            nativeAndroid.callExternalInterface("adover", "success");
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        mttRewardVideoAd = null;
                        nativeAndroid.callExternalInterface("adover", "error");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        _adSkiped = true;
                    }
                });
                // Download callbacks cover ads that install an app; they only show toasts and
                // never reach the game.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            TToast.show(MainActivity.this, "下载中，点击下载区域暂停", Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        TToast.show(MainActivity.this, "下载暂停，点击下载区域继续", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        TToast.show(MainActivity.this, "下载失败，点击下载区域重新下载", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        TToast.show(MainActivity.this, "下载完成，点击下载区域重新下载", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        TToast.show(MainActivity.this, "安装完成，点击下载区域打开", Toast.LENGTH_LONG);
                    }
                });
                // Shown right after loading, without waiting for onRewardVideoCached, so the video
                // may still buffer while it plays.
                mttRewardVideoAd.showRewardVideoAd(MainActivity.this);
            }

            /**
             * 视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
             */
            @Override
            public void onRewardVideoCached() {
            }
        });
    }


    /**
     * Requests a full-screen video ad with no reward fields and shows it once loaded; a load error
     * is sent to the game as "adover" with "error", without a toast.
     */
    private void loadfullScreenAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        //step5:请求广告
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                nativeAndroid.callExternalInterface("adover", "error");
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Shares _adSkiped with the reward path: showAd resets it, onSkippedVideo raises
                // it, and onAdClose turns it into "error" or "success".
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        if (_adSkiped) {
                            nativeAndroid.callExternalInterface("adover", "error");
                        } else {
                            nativeAndroid.callExternalInterface("adover", "success");
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onSkippedVideo() {
                        _adSkiped = true;
                    }
                });
                // Shown immediately on load, as in loadAd, rather than after
                // onFullScreenVideoCached.
                ad.showFullScreenVideoAd(MainActivity.this);
            }

            /**
             * 视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
             */
            @Override
            public void onFullScreenVideoCached() {
            }
        });


    }
}
