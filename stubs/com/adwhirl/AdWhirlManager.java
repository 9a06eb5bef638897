// Stand-in for the AdWhirl ad-rotation service's manager. No network is reached: there is no
// fetched configuration and no ad network to rotate through.
package com.adwhirl;

public class AdWhirlManager {
    /** No configuration is ever fetched here, so there is nothing for it to expire. */
    public static void setConfigExpireTimeout(long timeoutMs) {
    }

    AdWhirlManager(String key) {
    }

    /** Starts the network chain over from its first network; the chain here is empty. */
    public void resetRollover() {
    }

    /** Moves past the current network; returns whether a next one exists (none is configured here). */
    boolean nextNetwork() {
        return false;
    }
}
