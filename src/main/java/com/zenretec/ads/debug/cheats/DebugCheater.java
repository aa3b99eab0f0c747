/*
 * Holds one public static request-manager injector for debug code to set.
 */
package com.zenretec.ads.debug.cheats;

import com.zenretec.ads.implementation.network.RequestManagerInjector;

public class DebugCheater {

    public static RequestManagerInjector requestsInjector;
}
