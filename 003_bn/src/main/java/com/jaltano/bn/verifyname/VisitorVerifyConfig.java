/*
 * Adds a settable level to VerifyConfig, starting at defaultLevel 0; setLevel accepts any int
 * without checking it against the constants.
 */
package com.jaltano.bn.verifyname;

//带限制级别的实名认证配置
public final class VisitorVerifyConfig extends VerifyConfig {

    private static int defaultLevel = 0;
    private static int levelOne = 1;
    private static int levelTwo = 2;
    private static int levelThree = 3;

    private int level = defaultLevel;

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }
}
