/*
 * Stand-in for the Egret Native runtime's org.egret.egretnativeandroid.EgretNativeAndroid (outside
 * SDK). The real class loads the game's HTML5 script into a GL view and relays messages between the
 * script and the app. This one runs no script and draws nothing: checkGlEsVersion is true (no GL is
 * needed), initialize checks the game address, getRootFrameLayout is an empty FrameLayout,
 * pause/resume have nothing to stop, and the script's side of the message relay is driven by the
 * run.
 *
 * Run hooks (call them on the main thread):
 * - EgretNativeAndroid.lastInstance(): the most recently constructed engine (the app keeps its own
 *   in a private field).
 * - callFromGame(name, message): what the game script does when it calls a native interface: runs
 *   the INativeInterface registered under name with message, on the calling thread (the real
 *   engine calls from its own thread). Returns false when nothing is registered under name.
 * - sentToGame(): every callExternalInterface(name, message) the app made, in order, as
 *   {name, message} pairs; lastSentToGame(name): the latest message sent under name, or null.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    /** Engine settings the app writes before initialize. */
    public static class Config {
        public boolean showFPS;
        public String preloadPath;
        public boolean immersiveMode;
        public boolean useCutout;
    }

    private static EgretNativeAndroid lastInstance;

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> sent = new ArrayList<>();
    private FrameLayout rootFrameLayout;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        lastInstance = this;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    /** Makes the root view; fails for an empty address. */
    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        rootFrameLayout = new FrameLayout(context);
        return true;
    }

    /** The engine's view, null before a successful initialize. */
    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Sends message to the game script's interface name (recorded for the run to read). */
    public void callExternalInterface(String name, String message) {
        sent.add(new String[]{name, message});
    }

    public void pause() {
    }

    public void resume() {
    }

    // ---- run hooks ----

    public static EgretNativeAndroid lastInstance() {
        return lastInstance;
    }

    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public List<String[]> sentToGame() {
        return new ArrayList<>(sent);
    }

    public String lastSentToGame(String name) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(name)) {
                return sent.get(i)[1];
            }
        }
        return null;
    }
}
