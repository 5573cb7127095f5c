package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.jaltano.sdk.statistics.BnLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * Asks the system for the runtime permissions a game lists and answers its callback once the
 * result is known: GRANTED when every listed permission is granted, DENIED otherwise, both with
 * {"granted":[...],"denied":[...]}. Permissions already granted are not asked again; a null list
 * or nothing left to ask answers at once. The host activity relays the system's answer through
 * onRequestPermissionsResult; each request has its own request code.
 */
public class PermissionManager {
    public static final int GRANTED = 0;
    public static final int DENIED = 1;
    /** The first request code; each request takes the next one. */
    public static final int REQUEST_CODE = 6400;

    private static final PermissionManager instance = new PermissionManager();
    private final Map<Integer, Request> pending = new LinkedHashMap<>();
    private int nextCode = REQUEST_CODE;

    private static class Request {
        ICallback callback;
        List<String> asked;
        List<String> granted;
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public void onRequestRunPermission(Activity activity, List<String> list, ICallback callback) {
        Request request = new Request();
        request.callback = callback;
        request.asked = new ArrayList<>();
        request.granted = new ArrayList<>();
        if (list != null) {
            for (String permission : list) {
                if (isGranted(activity, permission)) {
                    request.granted.add(permission);
                } else if (!request.asked.contains(permission)) {
                    request.asked.add(permission);
                }
            }
        }
        if (request.asked.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // nothing to ask, or install-time permissions: what is not granted now stays denied
            answer(request, request.asked);
            return;
        }
        int requestCode = nextCode++;
        pending.put(requestCode, request);
        BnLog.d("PermissionManager", "request " + request.asked + ", code " + requestCode);
        activity.requestPermissions(request.asked.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Request request = pending.remove(requestCode);
        if (request == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> answered = permissions == null ? new ArrayList<String>() : Arrays.asList(permissions);
        for (String permission : request.asked) {
            int i = answered.indexOf(permission);
            boolean granted = i >= 0 && grantResults != null && i < grantResults.length
                    ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : isGranted(activity, permission); // not in the answer (request cancelled): as it stands
            if (granted) {
                request.granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        answer(request, denied);
    }

    /**
     * Back in the game: a request whose permissions are all granted by now (in the settings
     * screen, or its result went to a host that did not relay it) is answered.
     */
    public void onResume(Activity activity) {
        Iterator<Map.Entry<Integer, Request>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Request request = it.next().getValue();
            boolean all = true;
            for (String permission : request.asked) {
                all &= isGranted(activity, permission);
            }
            if (all) {
                it.remove();
                request.granted.addAll(request.asked);
                answer(request, new ArrayList<String>());
            }
        }
    }

    private static boolean isGranted(Activity activity, String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static void answer(Request request, List<String> denied) {
        if (request.callback == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("granted", new JSONArray(request.granted));
            json.put("denied", new JSONArray(denied));
        } catch (Exception ignored) {
        }
        request.callback.onFinished(denied.isEmpty() ? GRANTED : DENIED, json);
    }
}
