package prj.iyinghun.platform.sdk.manager;

import java.util.List;

/**
 * What a game hands to init: its screen orientation (the numbers of ActivityInfo's orientations),
 * the debug switch and the runtime permissions init asks for. The BN SDK uses only the
 * permissions: its screens are dialogs over the game's activity and it has no debug mode.
 */
public class InitConfig {
    private List<String> permissions;

    public InitConfig(int orientation) {
    }

    public void setDebug(boolean debug) {
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
