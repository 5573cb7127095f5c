package prj.iyinghun.platform.sdk.iapi;

import org.json.JSONObject;

/**
 * The one result callback of the SDK: a code and a JSON body (codes in the platform's docs).
 */
public interface ICallback {
    void onFinished(int code, JSONObject data);
}
