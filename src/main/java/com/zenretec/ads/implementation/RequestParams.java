/*
 * Holds the query parameter key names; PAAdServerAPI statically imports them and passes each one
 * as the second argument to setParam.
 */
package com.zenretec.ads.implementation;

/**
 *
 * This class contains all possible request params if any.
 *
 */
public class RequestParams
{
    public static final String kPAAdRequestParamUID = "uid";
    /**
     * Publisher, ad size, ad network, secondary click, request id and category are not among the
     * keys the server API's default fill adds.
     */
    public static final String kPAAdRequestParamPublisher = "publisher";
    public static final String kPAAdRequestParamAppId = "app_id";
    public static final String kPAAdRequestParamAdSize = "ad_size";
    public static final String kPAAdRequestParamLatitude = "lat";
    public static final String kPAAdRequestParamLongitude = "lon";
    public static final String kPAAdRequestParamOsVersion = "os_version";
    public static final String kPAAdRequestParamSDKVersion = "sdk_version";
    public static final String kPAAdRequestParamProtocolVersion = "protocol";
    public static final String kPAAdRequestParamPlatform = "platform";
    public static final String kPAAdRequestParamAdNetwork = "ad_network";
    public static final String kPAAdRequestParamDeviceFamily = "device_family";
    public static final String kPAAdRequestParamSecondaryClick = "secondary_click";
    public static final String KPAADRequestParamMacID = "mac_id";
    public static final String kPAAdRequestParamAndroidID = "android_id";
    public static final String kPAAdRequestParamPluginPackage = "package";
    public static final String kPAAdRequestParamRequestId = "request_id";
    public static final String kPAAdRequestParamCategory = "category";
    /**
     * Its value is device or ip, depending on which source supplied lat and lon.
     */
    public static final String kPAAdRequestParamGeoSource = "geo_source";
    public static final String kPAAdRequestParamLocCity = "city";
    public static final String kPAAdRequestParamLocCountry = "country";
    public static final String kPAAdRequestParamLocRegion = "region";
    public static final String kPAAdRequestParamLocPostal = "postal";
    /**
     * Time of the IP-based location lookup, as opposed to timestamp, which is the request time in
     * RFC 3339 format.
     */
    public static final String kPAAdRequestParamLocTimestamp = "geo_timestamp";
    public static final String kPAAdRequestParamTimestamp = "timestamp";
}
