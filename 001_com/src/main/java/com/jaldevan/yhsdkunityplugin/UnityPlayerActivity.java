/*
 * Hosts the Unity player and relays every lifecycle callback, new intent, focus change, activity
 * result and permission result to the YH_Platform singleton. Each override calls the superclass
 * first and then the platform, so Unity handles the event before the SDK sees it. On creation it
 * scans the manifest's requested permissions for ungranted entries from a fixed set and hands them
 * to the platform to request. The system's answer comes back through onRequestPermissionsResult,
 * which passes it to the platform and then to an optional tracker found by reflection.
 */
package com.jaldevan.yhsdkunityplugin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.iapi.ICallback;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity
{
    /**
     * Used only as a membership test. A declared permission whose exact string is not in this set
     * is never requested by getPermissions, even when the manifest asks for it.
     */
    private static final Set<String> DANGEROUS_PERMISSIONS = new HashSet<>(Arrays.asList(
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.voicemail.permission",
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_PHONE_NUMBERS",
            "android.permission.ANSWER_PHONE_CALLS",
            "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    ));
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.i("KDL", "onCreate");
        // The platform's onCreate runs before getPermissions, so the platform has already seen
        // this activity before it is asked to request permissions.
        super.onCreate(savedInstanceState);
        YH_Platform.getInstance().onCreate(this);
        // This callback only logs and ignores its code and JSON result, so nothing here waits on
        // or reacts to the outcome of the request.
        getPermissions(new ICallback() {
            @Override
            public void onFinished(int i, JSONObject jsonObject) {
                Log.i("KDL", "getPermissions onFinished");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("KDL", "onStart");
        YH_Platform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("KDL", "onRestart");
        YH_Platform.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("KDL", "onPause");
        YH_Platform.getInstance().onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("KDL", "onResume");
        YH_Platform.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("KDL", "onStop");
        YH_Platform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("KDL", "onDestroy");
        YH_Platform.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("KDL", "onNewIntent");
        YH_Platform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("KDL", "onWindowFocusChanged");
        YH_Platform.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("KDL", "onActivityResult");
        YH_Platform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public void getPermissions(ICallback callback)
    {
        List<String> list = getRequiredPermissions();
        // An empty list is turned into null before the call, so the platform receives either a
        // non-empty list or null, never an empty list.
        if (list.isEmpty()) {
            list = null;
        }

        if(list != null)
        {
            for( String v : list)
            {
                Log.i("KDL", "getPermission " + v);
            }
        }else
        {
            Log.i("KDL", "No additional permissions are required");
        }
        YH_Platform.getInstance().onRequestRunPermission(this, list, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(null != permissions) for (String s : permissions)
        {
            Log.i("KDL", "onRequestPermissionsResult " + requestCode + " " + s);
        }
        // The platform is notified before the reflective lookup below, so a caught lookup or
        // invoke failure cannot keep the platform from getting the result.
        YH_Platform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        try
        {
            // The class and method are looked up again on every call; failures of the caught kinds
            // are silently dropped.
            Class cls = Class.forName("com.xindong.tyrantdb.TyrantdbGameTracker");
            Method trackerMethod = cls.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            trackerMethod.invoke(null, requestCode, permissions, grantResults);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // tracker is optional; ignore when it is not available
        }
    }

    private List<String> getRequiredPermissions()
    {
        List<String> list = new ArrayList();

        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null)
            {
                String[] allPermissionStrings = pi.requestedPermissions;
                int[] permissionsFlags = pi.requestedPermissionsFlags;

                // This relies on requestedPermissionsFlags being index-aligned with
                // requestedPermissions. Only entries with bit 2 clear are kept. For example, flags
                // 3 gives 3 & 2 = 2 and is skipped, while flags 1 gives 0 and the permission is
                // added if the set contains it.
                for (int i = 0; i != allPermissionStrings.length; ++i)
                {
                    // skip permissions that are already granted
                    if (0 == ( permissionsFlags[i]  & PackageInfo.REQUESTED_PERMISSION_GRANTED))
                    {
                        if( DANGEROUS_PERMISSIONS.contains(allPermissionStrings[i]))
                        {
                            list.add(allPermissionStrings[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any exception, such as the package lookup failing, the list gathered so far is
            // returned. Callers therefore get an empty or partial list rather than an error.
            e.printStackTrace();
        }
        return list;
    }
}
