package prj.iyinghun.platform.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/** A callback for tests: keeps what it heard; await() runs the main looper until it hears, until() until done. */
public class Answer implements ICallback {
    public Integer code;
    public JSONObject data;

    @Override
    public void onFinished(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }

    public Answer await() throws Exception {
        until(() -> code != null);
        return this;
    }

    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * The system's answer to the activity's current permission request, delivered the way Android
     * delivers it (a result to the request's activity start, which clears the current request).
     */
    public static void permissionResult(Activity activity, int... grantResults) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grantResults);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    public String msg() {
        return data.optString("msg");
    }
}
