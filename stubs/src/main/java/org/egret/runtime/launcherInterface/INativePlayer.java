/*
 * Stand-in for the Egret runtime's org.egret.runtime.launcherInterface.INativePlayer (outside SDK).
 * Only its nested INativeInterface is used: the callback the game script calls by name, registered
 * with EgretNativeAndroid.setExternalInterface.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        /** Called with the message the game script sends to this interface name. */
        void callback(String message);
    }
}
