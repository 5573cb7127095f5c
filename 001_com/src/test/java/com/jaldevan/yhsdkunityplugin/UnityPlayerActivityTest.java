package com.jaldevan.yhsdkunityplugin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaltano.sdk.utils.BnSdkStateManager;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prj.iyinghun.platform.sdk.Answer;

/** The Unity activity relays its lifecycle and asks for the manifest's dangerous permissions. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /** What the system holds after the user granted these: the package's flags and the grants. */
    static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> granted = Arrays.asList(permissions);
        for (int i = 0; i < info.requestedPermissions.length; i++) {
            if (granted.contains(info.requestedPermissions[i])) {
                info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
            }
        }
    }

    /** The lifecycle events YH_Common heard, in order, each with the activity's class. */
    private static List<String> platformEvents(Activity activity) {
        List<String> events = new ArrayList<>();
        String prefix = "YH_Common: ";
        String suffix = " " + activity.getClass().getName();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BnSdk")) {
            if (item.msg.startsWith(prefix) && item.msg.endsWith(suffix)) {
                events.add(item.msg.substring(prefix.length(), item.msg.length() - suffix.length()));
            }
        }
        return events;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void relaysEveryLifecycleCallToThePlatform() {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        assertSame(activity, BnSdkStateManager.getInstance().loginContext);

        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("test.NEW_INTENT"));
        controller.windowFocusChanged(false);
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent Intent { act=test.NEW_INTENT }", "onWindowFocusChanged false",
                "onActivityResult 5 -1", "onPause", "onStop", "onDestroy"), platformEvents(activity));
        assertNull(BnSdkStateManager.getInstance().loginContext);
    }

    @Test
    public void asksOnlyForUngrantedDangerousPermissionsOfItsSet() {
        grant(CAMERA);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // INTERNET, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE and VIBRATE are normal; CAMERA is granted
        assertArrayEquals(new String[]{READ_PHONE_STATE, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void nothingLeftToAskGivesThePlatformNull() {
        grant(READ_PHONE_STATE, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE, CAMERA);
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(logged("KDL", "No additional permissions are required"));
    }

    @Test
    public void permissionResultReachesThePlatformAndTheTracker() {
        TyrantdbGameTracker.calls = 0;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        assertTrue(!logged("KDL", "getPermissions onFinished"));

        Answer.permissionResult(activity, results);

        assertTrue(logged("KDL", "getPermissions onFinished"));
        assertEquals(1, TyrantdbGameTracker.calls);
        assertEquals(request.requestCode, TyrantdbGameTracker.requestCode);
        assertArrayEquals(request.requestedPermissions, TyrantdbGameTracker.permissions);
        assertArrayEquals(results, TyrantdbGameTracker.grantResults);
    }
}
