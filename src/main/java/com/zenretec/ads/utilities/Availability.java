/*
 * Checks runtime permissions through Context.checkCallingOrSelfPermission, and builds the manifest
 * tag text that declares a given permission.
 */
package com.zenretec.ads.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class Availability {

    public static String manifestPermissionTag(String permissionName) {
        // For example, android.permission.INTERNET yields <uses-permission
        // android:name="android.permission.INTERNET" />.
        return String.format("<uses-permission android:name=\"%s\" />", permissionName);
    }
    
    /**
     * Returns true if all passed permissions have been granted
     * @param context context 
     * @param permissionNames list of names of permissions to be checked
     */
    public static boolean isGrantedPermissions(Context context, String... permissionNames) {
        // A null context is rejected up front rather than failing inside the loop.
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        // Stops at the first permission not granted; with no names passed the loop doesn't run and
        // the result is true.
        for (String permissionName : permissionNames) {
            int perm = context.checkCallingOrSelfPermission(permissionName);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    
    public static boolean isGrantedGPSLocationProviderPermission(Context context) {      
        return isGrantedPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
    
    public static boolean isGrantedNetworkLocationProviderPermission(Context context) {
        // Network location here needs both coarse location and internet permission; either one
        // missing gives false.
        return isGrantedPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION, 
                Manifest.permission.INTERNET);
    }
}
