/*
 * Holds one process-wide flag that callers set and read to decide whether the invite float shows.
 */
package com.drabetro.cloud.invite;

/**
 * Whether the home screens show the invite float.
 */
public class InviteFloatManager {
    private static InviteFloatManager instance;
    /**
     * False until someone sets it.
     */
    private boolean floatVisible;

    public static synchronized InviteFloatManager getInstance() {
        if (instance == null) {
            instance = new InviteFloatManager();
        }
        return instance;
    }

    public boolean isFloatVisible() {
        return floatVisible;
    }

    public void setFloatVisible(boolean floatVisible) {
        this.floatVisible = floatVisible;
    }
}
