/*
 * Chooses a banner size for the device: the shorter display side is measured once in pixels,
 * cached in a static field, converted to points, and passed as the available width to the picker.
 * The picker starts from PHONE and switches to a candidate only if it is wider than the current
 * choice and still fits that width.
 */
package com.zenretec.ads.utilities;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.zenretec.ads.BannerSize;

import java.lang.reflect.Method;

public class BannerSizePicker {

    private static final BannerSize[] AVAILABLE_BANNER_SIZES = {BannerSize.TABLET, BannerSize.PHONE};
    
    /**
     * Picks the most appropriate banner size.
     * @param displayWidthInPoints available width in points
     * @param displayHeightInPoints available height in points
     * @return the most appropriate banner size
     */
    public static BannerSize pickBannerSize(int displayWidthInPoints, int displayHeightInPoints) {
        // PHONE is the fallback, returned even when the available width is smaller than PHONE's
        // width.
        BannerSize betterSize = BannerSize.PHONE;
        for (BannerSize size : AVAILABLE_BANNER_SIZES) {
            int sw = size.getWidth();
            // A size is taken only when it is wider than the current pick and no wider than the
            // available width; the height argument is not consulted.
            if (sw > betterSize.getWidth() && sw <= displayWidthInPoints) {
                betterSize = size;
            }
        }
        return betterSize;
    }
    
    public static BannerSize pickBannerSize(Context context) {     
        int displayMinSizeInPX = getDisplayMinSize(context); 
        // Using the shorter side makes the choice independent of orientation; 0 is passed as
        // height because the picker ignores it.
        return pickBannerSize(pixelsToPoints(context, displayMinSizeInPX), 0);
    }
    
    /**
     * Zero means not measured yet; if a measurement itself returns 0, it is repeated on the next
     * call.
     */
    private static int displayMinSide = 0;
    
    private static int getDisplayMinSize(Context context) {
        if (displayMinSide == 0) {
            displayMinSide = requestDisplayMinSize(context);
        }
        return displayMinSide;
    }
    
    private static int requestDisplayMinSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = 0;
        int displayHeight = 0;
        try {
            // getRealSize reports the display size without subtracting window decor; it is reached
            // by reflection, and any failure leaves both sides at 0.
            Method getRealSizeMethod = Display.class.getMethod("getRealSize", Point.class);
            Point realSizePoint = new Point();
            getRealSizeMethod.invoke(display, realSizePoint);    
            displayWidth = realSizePoint.x;
            displayHeight = realSizePoint.y;
        }
        catch (Exception ignore) {}
        // The raw size methods are tried only when the previous step gave no usable size.
        if (displayWidth == 0 || displayHeight == 0) {
            try {
                // Fall back to the hidden raw size methods via reflection
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                displayWidth = (Integer) mGetRawW.invoke(display);
                displayHeight = (Integer) mGetRawH.invoke(display);
            }
            catch (Exception ignore) {}
        }
        // Last resort: the display's own width and height accessors, called directly without
        // reflection.
        if (displayWidth == 0 || displayHeight == 0) {
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
        }
        // Example: a 1080x1920 display gives 1080 in either orientation.
        return Math.min(displayWidth, displayHeight);
    }
    
    private static int pixelsToPoints(Context context, int pixels) {
        return Util.pixelsToPoints(context, pixels);
    }
}
