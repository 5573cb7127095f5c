package prj.iyinghun.platform.sdk.manager;

import java.util.List;

/**
 * What a game hands to init: its screen orientation (the numbers of ActivityInfo's orientations),
 * the debug switch and the runtime permissions init asks for.
 */
public class InitConfig {
    private final int orientation;
    private boolean debug;
    private List<String> permissions;

    public InitConfig(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }
}
