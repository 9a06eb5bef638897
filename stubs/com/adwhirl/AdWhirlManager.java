// Stand-in for the AdWhirl ad-rotation service's manager. No network is reached: there is no
// fetched configuration and no ad network to rotate through; it only keeps the rollover count.
package com.adwhirl;

public class AdWhirlManager {
    /** How long a fetched configuration would stay valid, in ms (none is ever fetched here). */
    static long configExpireTimeout = 30 * 60 * 1000;

    public static void setConfigExpireTimeout(long timeoutMs) {
        configExpireTimeout = timeoutMs;
    }

    final String key;
    /** How many networks have failed since the last reset. */
    int rollovers = 0;

    AdWhirlManager(String key) {
        this.key = key;
    }

    /** Starts the network chain over from its first network. */
    public void resetRollover() {
        rollovers = 0;
    }

    /** Moves past the current network; returns whether a next one exists (none is configured here). */
    boolean nextNetwork() {
        rollovers++;
        return false;
    }
}
