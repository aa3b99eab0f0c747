/*
 * Supplies what the server API needs to build requests: the context, app id and version strings,
 * optional targeting, testing and plugin values, and IP-based and device location. The API accepts
 * null for the location and plugin values but needs a non-null context at construction.
 */
package com.zenretec.ads.implementation;

import android.content.Context;
import android.location.Location;

import com.zenretec.ads.implementation.location.PALocationInfo;

import java.util.Map;

public interface PAAdServerAPIDataSource
{
    Context getContext();

    String pluginPackageParam();
    Map<String, Object> targetingParams();
    Map<String, Object> testingParams();

    PALocationInfo locationInfo();
    Location deviceLocation();

    String protocolVersion();
    String sdkVersion();
    String appId();
}
