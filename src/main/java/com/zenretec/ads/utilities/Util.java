/*
 * Static helpers for lowercase hex encoding of bytes, resolving a game id from manifest meta-data,
 * loose URL comparison, and conversion between density-independent points and pixels. The game id
 * lives in the static manifestGameId, which overrideManifestGameId sets directly and
 * getAppIdFromManifest fills on first use, so after either one every later lookup returns the
 * cached value without reading the manifest.
 */
package com.zenretec.ads.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class Util
{

    /**
     * Each byte becomes two lowercase digits, high nibble first: for byte -1, (b >>> 4) & 0x0F is
     * 15 and b & 0x0F is 15, giving "ff", because the mask drops the sign-extension bits the shift
     * keeps. An empty array gives an empty string.
     */
    public static String convertToHex(byte[] data)
    {
        StringBuffer buf = new StringBuffer();
        for (byte b : data)
        {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do
            {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }
	
	public static void overrideManifestGameId(String gameId)
	{
		if (gameId == null) throw new IllegalArgumentException("Game id is null");
		Log.w("Override manifest game id: ", gameId);
		manifestGameId = gameId;
	}

	/**
	 * Whatever the first lookup returns, including the fallback "0", is cached, so a failed lookup
	 * is not retried.
	 */
	public static String getAppIdFromManifest(Context context)
	{
	    if (manifestGameId == null)
	    {
	            manifestGameId = loadAppIdFromManifest(context);
	    }
	    return manifestGameId;
	}

	/**
	 * Activity-level meta-data is tried first, for a component named after the context's own
	 * class, so it applies only when the context is an activity declared in the manifest;
	 * otherwise getActivityInfo throws and application-level meta-data is tried. A bundle lacking
	 * the key makes toString throw, which also falls through to the next step.
	 */
	private static String loadAppIdFromManifest(Context context)
	{
	    String packageName = context.getPackageName();
	    String className = context.getClass().getName();
	    PackageManager packageManager = context.getPackageManager();

	    try
	    {
	        ComponentName component = new ComponentName(packageName, className);
	        ActivityInfo activityInfo = packageManager.getActivityInfo(component, PackageManager.GET_META_DATA);
	        Bundle metaData = activityInfo.metaData;
	        if (metaData != null)
	        {
	                return metaData.get(MANIFEST_KEY_GAMEID).toString();
	        }
	    } catch (Exception e)
	    {
	        Log.e("Unable to get game id from the activity data in manifest: %s", e.getMessage());
	    }

	    try
	    {
	        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
	        Bundle metaData = applicationInfo.metaData;
	        if (metaData != null)
	        {
	                return metaData.get(MANIFEST_KEY_GAMEID).toString();
	        }
	    } catch (Exception e)
	    {
	        Log.e("Unable to get game id from the manifest: %s", e.getMessage());
	    }

	    Log.e("Unable to get ZenreTec game id from the manifest file.\nPlease, add the following metadata into your manifest file:\n\n" + 
	             "<application .. >\n" +
	             "\t<meta-data android:name=\"ZENRETEC_GAMEID\" android:value=\"YOU_GAME_ID\" />\n" +
	             "</application>\n\n" +
	             "Default game id \"%s\" is used.", DEFAULT_GAME_ID);
	    return DEFAULT_GAME_ID;
	}
	
	public static boolean urlStringsAreEqual(String a, String b)
	{
		try
		{
			if ((a == null) || (b == null)) return false;
			Uri ua = Uri.parse(a);
			Uri ub = Uri.parse(b);
			
			if (!stringsEquals(ua.getScheme(), ub.getScheme())) return false;
			
			String sa = ua.getHost();
			String sb = ub.getHost();
			sa = StringUtils.tryRemovePrefix(sa, "www.");
			sb = StringUtils.tryRemovePrefix(sb, "www.");
			if (!stringsEquals(sa, sb)) return false;

			sa = ua.getPath();
			sb = ub.getPath();
			sa = StringUtils.tryRemoveSuffix(sa, "/");
			sb = StringUtils.tryRemoveSuffix(sb, "/");
			if (!stringsEquals(sa, sb)) return false;

			sa = ua.getQuery();
			sb = ub.getQuery();
			boolean haveQueryA = (sa != null);
			boolean haveQueryB = (sb != null);
			if (haveQueryA ^ haveQueryB) return false;
			if (haveQueryA && haveQueryB)
			{
				// A URL without a scheme, a host or a path never equals anything, even itself, because
				// stringsEquals treats null as unequal.
				if (!stringsEquals(sa, sb)) return false; 
			}
			
			return true;
		}
		catch (Exception e)
		{
			// Parsing failed, so this falls back to exact text equality; a is non-null here
			// because the null check returns before anything can throw.
			return a.equals(b);
		}
	}
	
	private static boolean stringsEquals(String a, String b)
	{
		return (a != null) && (b != null) && a.equals(b);
	}

	public static int pointsToPixels(Context context, int points)
	{
	    // The product is truncated: 3 points at density 1.5 is 4.5, giving 4 pixels.
	    return (int)(points * getDensity(context));
	}
	
	public static int pixelsToPoints(Context context, int pixels)
	{
	    return (int)(pixels / getDensity(context)); 
	}
	
	private static float getDensity(Context context)
	{
	    if (context == null)
	        throw new IllegalArgumentException("Context is null");
	    float density = context.getResources().getDisplayMetrics().density;
	    // A zero density is replaced by 1 so pixelsToPoints never divides by zero.
	    if (density == 0.0f) density = 1.0f;
	    return density;
	}
	
	private static final String MANIFEST_KEY_GAMEID = "ZENRETEC_GAMEID";
	private static final String DEFAULT_GAME_ID = "0";
	private static String manifestGameId;
}
