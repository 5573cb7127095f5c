/*
 * Turns one profile's curfew decision into ChildProtectManager actions: in curfew it stops the
 * timer if running and shows the exit dialog, when curfew ends it shows the close hint and
 * rechecks play time, and otherwise it only rechecks play time.
 */
package com.jaltano.bn.verifyname;

import java.util.List;

final class CurfewCallback implements CurfewListener {
    private ChildProtectManager manager;
    private List<String> names;

    CurfewCallback(ChildProtectManager manager, List<String> names) {
        this.manager = manager;
        this.names = names;
    }

    @Override
    public void onTimeUp() {
        if (manager.state != 0)
            ChildProtectManager.stopTimer();
        manager.showExitDialog(ProtectMessages.buildCurfewMessage(names));
    }

    @Override
    public void onCurfewEnded() {
        manager.showCloseHint(ProtectMessages.buildCurfewMessage(names));
        manager.checkOverTime();
    }

    @Override
    public void onCheckDone() {
        manager.checkOverTime();
    }
}
