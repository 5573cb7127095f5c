/*
 * Launch screen that decides whether the HTML game runs from files already on storage or from a
 * fresh download, then opens MainActivity. Once the platform SDK reports a successful init,
 * doAfterPermission gathers device and package data. getHotPath then posts that data from a worker
 * thread to center_URL; the reply supplies the zip address, the version-file address and the
 * game-list flag. getJson reads the remote version, and checkHotVersion compares it with the one
 * saved in this activity's preferences: either toGame runs at once, or preloadGame wipes the
 * cache, streams the zip and unzips it. Download, version-check and unzip failures post a message
 * to uiHandler, which either retries the download or shows the alert layout.
 */
package com.lanvezo.bingniaozf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import prj.iyinghun.platform.sdk.YH_Platform;
import com.lanvezo.bingniaozf.utils.TToast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.InitConfig;
import prj.iyinghun.platform.sdk.manager.YH_Common;

/**
 * 游戏启动界面
 */
public class LaunchActivity extends Activity {
    /**
     * center_URL is built from baseCenter_Url once, when the class is initialised, so reassigning
     * baseCenter_Url later does not change it.
     */
    public static String baseCenter_Url = "http://center.example:8960/";
    public static String center_URL = baseCenter_Url + "hotPath";
    /**
     * Filled by getHotPath from the first element of the reply's "results" array; stays null until
     * that reply parses.
     */
    private String zipUrl = null;

    private String versionUrl = null;
    private String gamelist = null;

    /**
     * _versionName, _sku and _deviceId are sent as form fields by getHotPath and stay empty
     * strings until doAfterPermission fills them; gameversion goes out as "gamever".
     */
    private String _sku = "";
    private String _versionName = "";
    private String _deviceId = "";
    private String gameversion = "v1";

    /**
     * Broadcast action that the ExitAppReceiver is registered for in onCreate and unregistered
     * from in onDestroy.
     */
    private static final String ACTION = "action.exit";

    /* 需要申请的权限 */
    private static String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Error layout that uiHandler shows when no retry is left; its close button resets the stored
     * version and clears the cache.
     */
    private RelativeLayout _alert;
    /**
     * 游戏地址
     */
    private final String gameUrl = "http://game.com/game/index.html";

    /**
     * 游戏所在SD卡的目录
     */
    private final String preloadPath = "/sdcard/bingniaoyzgcs/egretGame/";
    /**
     * Remote version read by getJson; toGame saves it to preferences and to the application
     * object, and checkHotVersion publishes it to MainActivity.hotVersion.
     */
    private String _version = "";

    /**
     * Preference key for the last version that reached the game; VersionNameValue is the default
     * when nothing is stored, and it is also what the close button writes back.
     */
    private final String VersionName = "hotVersion";
    private final String VersionNameValue = "1.0.0";
    private final String _textDesc1 = "版本校验中,请稍后...";
    private final String _textDesc2 = "正在更新版本,请稍后...";
    private TextView _textView;
    private SeekBar _seekbar;
    private TextView _seekText;
    /**
     * _maxVal holds the zip's Content-Length and _downedVal the running byte count; the download
     * thread writes them and mSetSeek reads them on the main thread.
     */
    private int _maxVal = 1;
    private int _downedVal = 0;

    /**
     * Set true only by preloadGame, so uiHandler can tell a download error from an earlier one.
     * With _maxLoadTimes at 2, the first download error gives _loadTimes 1 and one retry; the
     * second gives 2 and shows the alert.
     */
    private boolean _isLoading = false;
    private int _loadTimes = 0;
    private int _maxLoadTimes = 2;
    /**
     * Assigned in doAfterPermission; toGame calls into it, which works because toGame is reached
     * only through the chain that doAfterPermission starts.
     */
    private MyApplication _application;
    private ExitAppReceiver mExitAppReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch);
//初始化广播通知
        mExitAppReceiver = new ExitAppReceiver(LaunchActivity.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        this.registerReceiver(mExitAppReceiver, filter);
        _textView = findViewById(R.id.checkingText);
        _textView.setText(_textDesc1);
        _seekbar = findViewById(R.id.seekBar);
        _seekText = findViewById(R.id.seekText);
        // The progress bar and its text stay hidden until updateUI shows them when a download
        // begins.
        _seekbar.setVisibility(View.INVISIBLE);
        _seekText.setVisibility(View.INVISIBLE);

        _alert = findViewById(R.id.alertLayout);
        _alert.setVisibility(View.INVISIBLE);


        Button close = findViewById(R.id.alert_closeBtn);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Writing the default version and deleting the cache means the next launch
                // compares the remote version against "1.0.0" again; any other remote version then
                // triggers a fresh download.
                SharedPreferences setting = getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor localEditor = setting.edit();
                localEditor.putString(VersionName, VersionNameValue);
                localEditor.apply();

                delGameCache();
                finish();
            }
        });
        // Portrait init; location is the only permission handed to the SDK's permission list here.
        InitConfig initConfig = new InitConfig(YH_Platform.PORTRAIT);
        // 测试环境为true，正式上线修改为false
        initConfig.setDebug(false);
        List<String> permission = new ArrayList<>();
        permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        initConfig.setPermissions(permission);
        YH_Platform.getInstance().init(
                LaunchActivity.this,
                initConfig,
                new ICallback() {
                    @Override
                    public void onFinished(int code, JSONObject json) {
                        // 64: SDK 初始化成功
                        if (YH_Common.INIT_SUCCESS == code) {
                            Environment.getExternalStorageDirectory();
                            doAfterPermission();
                        } else {
                            TToast.show(LaunchActivity.this, "sdk初始化失败：" + json.opt("msg"), Toast.LENGTH_LONG);
                        }
                    }
                });


    }


    /**
     * Collects the device id, the APK version name and the "SKU" meta-data value. If any lookup
     * throws, the error is logged, the remaining fields keep their empty defaults, and getHotPath
     * still runs.
     */
    private void doAfterPermission() {

        _deviceId = DeviceIdUtil.getDeviceId(getApplicationContext());

        _application = (MyApplication) getApplication();
        _application.setDeviceId(_deviceId);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            _versionName = pInfo.versionName;
            _application.setApkVersion(_versionName);
            ApplicationInfo info = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            _sku = (String) info.metaData.get("SKU");
        } catch (Exception e) {
            Log.i("dddd", e.toString());
        }
        //初始化游戏地址
        getHotPath();
    }

    /**
     * The POST runs on a new thread because it is network I/O, and it must finish before getJson
     * can run, since getJson reads versionUrl.
     */
    public void getHotPath() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String game = YH_Platform.getInstance().getGameID();
                    String appId = YH_Platform.getInstance().getAppID();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("versionName", _versionName);
                    params.put("SKU", _sku);
                    params.put("d_uid", _deviceId);
                    params.put("game", game);
                    params.put("pt_flag", "android");
                    params.put("gamever", gameversion);
                    params.put("bingniaoAppId", appId);
                    String text = HttpUtils.submitPostData(center_URL, params);
                    Log.i("ssss", "POST request");
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        // Only the first result is used. getString throws JSONException when
                        // "game", "version" or "gamelist" is absent, and that is reported to
                        // uiHandler as message 1.
                        jsonObject = (JSONObject) jsonObject.getJSONArray("results").get(0);
                        zipUrl = jsonObject.getString("game");//获取热更地址
                        versionUrl = jsonObject.getString("version");//获取version地址
                        gamelist = jsonObject.getString("gamelist");

                        // Only the exact, case-sensitive string "yes" turns the game list on; any
                        // other value turns it off.
                        if (gamelist.equals("yes")) {
                            MainActivity.showgamelist = true;
                        } else {
                            MainActivity.showgamelist = false;
                        }
                        getJson();

                    } catch (JSONException ex) {
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("err", ex.toString());
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * It ignores msg.what and treats every message as an error.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (_isLoading) {
                _loadTimes++;
                if (_loadTimes < _maxLoadTimes) {
                    // The retry runs preloadGame on the main thread after 500 ms. That is enough
                    // because preloadGame only deletes the cache and then hands the download to a
                    // new thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            preloadGame();
                        }
                    }, 500);
                    return;
                }
            }

            // Errors raised before any download started (_isLoading still false) skip the retry
            // and show the alert directly.
            _alert.setVisibility(View.VISIBLE);

        }
    };

    /**
     * This and the lifecycle overrides below call super first and then forward the same callback
     * to the platform SDK instance.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        YH_Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(mExitAppReceiver);          //取消注册退出广播
        YH_Platform.getInstance().onDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        YH_Platform.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YH_Platform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YH_Platform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        YH_Platform.getInstance().onStop(this);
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YH_Platform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        YH_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    /**
     * 更新界面信息
     */
    final Runnable mUpdateResults = new Runnable() {
        // preloadGame posts this Runnable through uiHandler, because it is called from worker
        // threads and views may only be changed on the main thread.
        public void run() {
            updateUI();
        }
    };

    /**
     * Switches the text to the updating message, shows the bar on a 0–100 scale, and sets the byte
     * counter back to 0 so a retry counts from zero.
     */
    private void updateUI() {
        _textView.setText(_textDesc2);
        _seekbar.setVisibility(View.VISIBLE);
        _seekText.setVisibility(View.VISIBLE);

        _seekbar.setMax(100);
        _seekText.setText("");
        _seekbar.setProgress(0);
        _downedVal = 0;
    }

    /**
     * Fetches versionUrl with a 5-second connect timeout and caching off. It expects a JSON body
     * with a "version" field and calls checkHotVersion on this same worker thread.
     */
    public void getJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(versionUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setUseCaches(false);
                    connection.connect();
                    // HttpURLConnection.getInputStream throws for 4xx/5xx statuses before the
                    // status check runs; that lands in the outer catch, which also sends message
                    // 1.
                    InputStream is = connection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuffer buffer = new StringBuffer();
                        String line = "";
                        // Lines are joined without separators, which is harmless for a JSON body.
                        while ((line = br.readLine()) != null) {
                            buffer.append(line);
                        }
                        JSONObject jsonObject = null;
                        String text = buffer.toString();
                        try {
                            jsonObject = new JSONObject(text);
                            String version = jsonObject.getString("version");
                            checkHotVersion(version);
                        } catch (JSONException e) {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("err", e.toString());
                            msg.setData(data);
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                    br.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // _isLoading is still false at this point, so a failure here shows the alert
                    // without any retry.
                    uiHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Picks one of three paths after publishing the version. Remote "1.0.0" deletes the cache and
     * opens the game. A remote version equal to the stored one opens the game with the files
     * already on disk. Anything else downloads: stored "1.0.2" with remote "1.0.3" runs
     * preloadGame.
     */
    private void checkHotVersion(String version) {
        SharedPreferences setting = getPreferences(MODE_PRIVATE);
        // Falls back to VersionNameValue when nothing is stored yet.
        String hotVersion = setting.getString(VersionName, VersionNameValue);
        _version = version;
        MainActivity.hotVersion = _version;
        if (version.equals("1.0.0")) {
            new File(preloadPath + getFileDirByUrl(gameUrl));
            if (version.equals("1.0.0")) {
                delGameCache();
            }
            toGame();
        } else if (hotVersion.equals(_version)) {
            toGame();
        } else {
            preloadGame();
        }
    }

    /**
     * Marks loading, resets the progress UI, deletes the whole preloadPath tree, recreates the
     * game directory under it, and starts the zip download into that directory.
     */
    private void preloadGame() {
        _isLoading = true;
        uiHandler.post(mUpdateResults);
        delGameCache();
        File file = new File(preloadPath + getFileDirByUrl(gameUrl));
        if (!file.exists()) {
            file.mkdirs();
        }
        downloadGameRes(zipUrl, preloadPath + getFileDirByUrl(gameUrl));
    }

    /**
     * 下载游戏资源
     */
    private void downloadGameRes(final String zipUrl, final String savePath) {
        // The archive is saved as game.zip inside the target directory, and unzip extracts it into
        // that same directory.
        final String downloadZipPath = savePath + "game.zip";
        final File file = new File(downloadZipPath);
        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(zipUrl);
                    con = (HttpURLConnection) url.openConnection();
                    // _maxVal takes the Content-Length header, which sets the scale of the
                    // progress text and bar.
                    int code = con.getResponseCode();
                    _maxVal = con.getContentLength();
                    if (code == HttpURLConnection.HTTP_OK) {
                        is = con.getInputStream();
                        // The stream opens in append mode; preloadGame has deleted the cache
                        // beforehand, so each attempt starts from an empty file.
                        fos = new FileOutputStream(file, true);
                        byte[] b = new byte[1024 * 4];
                        int len = -1;
                        while ((len = is.read(b)) != -1) {
                            fos.write(b, 0, len);
                            _downedVal = _downedVal + len;
                            // Each chunk of up to 4 KB posts mSetSeek, so the main thread redraws
                            // from the shared counters.
                            uiHandler.post(mSetSeek);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putString("err", ex.toString());
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                    // Returning from the catch skips unzip, while the finally block still closes
                    // the stream and the connection.
                    return;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                        if (con != null) {
                            con.disconnect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("err", ex.toString());
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                        return;
                    }
                }
                // Extraction runs on this download thread, after all streams are closed.
                unzip(file);
            }
        };

        new Thread(networkTask).start();
    }

    /**
     * Converts both byte counts to megabytes with one decimal. For example, 3,145,728 of
     * 10,485,760 bytes shows "正在下载:3.0M/10.0M", and rate = (3.0 / 10.0) * 100 = 30.
     */
    final Runnable mSetSeek = new Runnable() {
        public void run() {
            setSeekVal();
        }

        private void setSeekVal() {
            float cur = (float) ((_downedVal * 1.0) / 1024.0 / 1024.0);
            DecimalFormat df = new DecimalFormat("0.0");

            String curStr = df.format(cur) + "M";
            float max = (float) ((_maxVal * 1.0) / 1024.0 / 1024.0);
            String maxStr = df.format(max) + "M";
            String str = "正在下载:" + curStr + "/" + maxStr;
            _seekText.setText(str);
            // The rate comes from the unrounded floats, not from the formatted strings.
            int rate = (int) ((cur / max) * 100);
            _seekbar.setProgress(rate);
        }
    };

    /**
     * 解压游戏资料包
     */
    private void unzip(final File file) {
        // 使用java自带的解压方式
        BufferedInputStream bis = null;
        String fileName = null;
        // Every entry path is resolved under the zip's own directory, with a trailing slash
        // appended.
        String saveZip = file.getParent() + "/";
        try {
            FileInputStream fis = new FileInputStream(file.getAbsolutePath());
            bis = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry entry = null;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int read;
                    byte[] buffer = new byte[1024 * 4];
                    fileName = entry.getName();
                    final File entryFile = new File(saveZip + fileName);
                    // Both paths are made canonical, so an entry such as "../x" that resolves
                    // outside saveZip is rejected; the IOException is reported as message 1 and
                    // extraction stops.
                    if (!isInsideDir(new File(saveZip), entryFile)) {
                        throw new IOException("Zip entry outside target dir: " + fileName);
                    }
                    // Names ending in "/" are directory entries: they are created and no data is
                    // read for them.
                    if (fileName.endsWith("/")) {
                        entryFile.mkdirs();
                        continue;
                    }
                    // Parents are created because an archive can list a file before, or without,
                    // its directory entry.
                    final File parentFile = new File(entryFile.getParent());
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 1024 * 4);
                    while ((read = zis.read(buffer, 0, 1024 * 4)) != -1) {
                        bos.write(buffer, 0, read);
                    }
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putString("err", e.toString());
                    msg.setData(data);
                    uiHandler.sendMessage(msg);
                    return;
                }
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 1;
            Bundle data = new Bundle();
            data.putString("err", e.toString());
            msg.setData(data);
            uiHandler.sendMessage(msg);
            return;
        }
        // The zip is deleted only after every entry is extracted; toGame then runs on this worker
        // thread.
        file.delete();
        toGame();
    }

    /**
     * 跳到游戏界面
     */
    private void toGame() {
        //设置手机设备+版本标识
        String aid = DeviceIdUtil.getAndroidId(getApplicationContext());
        String imei = DeviceIdUtil.getIMEI(getApplicationContext());
        String oaid = MyApplication.getOaid();
        // The device report is sent only when at least one of the three ids is non-null. It runs
        // on its own thread, sends null ids as empty strings, and its reply is not read.
        if(aid != null || imei != null || oaid != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<String, String>();
                    if (aid != null) {
                        DeviceIdUtil.getMD5(aid.toUpperCase());
                    }
                    String url = "https://active.example:8861/active";
                    if (aid == null) {
                        params.put("androidid", "");
                    } else {
                        params.put("androidid", aid);
                    }
                    if (imei == null) {
                        params.put("imei", "");
                    } else {
                        params.put("imei", imei);
                    }
                    if (oaid == null) {
                        params.put("oaid", "");
                    }else{
                        params.put("oaid", oaid);
                    }
                    HttpUtils.submitPostData(url, params);
                }
            }).start();
        }
        // Saving _version as the known version makes the next launch with the same remote version
        // skip the download.
        SharedPreferences setting = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor localEditor = setting.edit();
        localEditor.putString(VersionName, _version);
        localEditor.apply();
        _application.setHotVersion(_version);

        // startActivity is moved to the main thread because toGame is called from worker threads
        // in checkHotVersion and unzip; MainActivity receives the storage root as the
        // "preloadPath" extra.
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                intent.putExtra("preloadPath", preloadPath);
                LaunchActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 删除缓存的游戏资源
     */
    public void delGameCache() {
        // Removes the entire preloadPath tree, not only the game's own subdirectory.
        DeleteFileUtil.deleteDirectory(preloadPath);
    }

    /**
     * Accepts the target if it equals the base or lies below it. The added separator stops "/a/bc"
     * from passing for base "/a/b".
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    private static String getFileDirByUrl(String url) {
        String s = url.substring(0, url.lastIndexOf("/") + 1);
        s = s.replaceFirst("://", "/");
        s = s.replace(":", "#0A");
        return s;
    }

}
