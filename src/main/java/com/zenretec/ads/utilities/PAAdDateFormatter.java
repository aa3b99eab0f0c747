package com.zenretec.ads.utilities;

import android.text.format.Time;

public class PAAdDateFormatter {

    /**
     * Returns string representation of date in RFC-3339 format
     * @param timeInMillis time in milliseconds since January 1, 1970
     * @return string representation of date in RFC-3339 format
     */
    public static String getTimestampInRFC3339Format(long timeInMillis) {
        Time currentTime = new Time();
        currentTime.set(timeInMillis);
        return currentTime.format3339(false);
    }
    
    /**
     * Returns string representation of date in RFC-3339 format
     * @return string representation of date in RFC-3339 format
     */
    public static String getTimestampInRFC3339Format() {
        return getTimestampInRFC3339Format(System.currentTimeMillis());
    }
}
