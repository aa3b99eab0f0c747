/*
 * Static logging front end over android.util.Log: each call names a level, is dropped unless the
 * current static level enables it, and is formatted and printed under a tag made of a fixed prefix
 * and the calling thread's name. Levels are compared by their position in LogLevel, not by their
 * Android priority.
 */
package com.zenretec.ads.utilities;

public class Log {

    /**
     * Declaration order matters: a level is enabled when it sits at or before the current level,
     * so Info enables Crit, Error, Warn and Info but not Debug.
     */
    public enum LogLevel {
        //Nothing will be logged 
        None(-1),
        //Log only critical messages, such as assertions
        Crit(android.util.Log.ERROR),
        //Log critical messages and errors
        Error(android.util.Log.ERROR),
        //Log critical messages, errors and warnings
        Warn(android.util.Log.WARN),
        //The default level; additionally logs informative messages
        Info(android.util.Log.INFO), 
        //Logs everything, including debug messages
        Debug(android.util.Log.DEBUG);

        /**
         * Priority handed to println; Crit and Error both map to ERROR, so they differ only in
         * which current levels enable them.
         */
        private int androidLogPriority;

        LogLevel(int priority) {
            androidLogPriority = priority;
        }

        public int getAndroidLogPriority() {
            return androidLogPriority;
        }
    }
    
    private static final String TAG = "PA";
    
    /**
     * Info by default; at None every level-checked call is dropped, since None is the only level
     * with ordinal 0.
     */
    private static LogLevel logLevel = LogLevel.Info;

    public static void setLogLevel(LogLevel logLevel_) {
        // The change is announced through the priority-based log directly, which skips the level
        // check, so it is printed even when the new level is None.
        logLevel = logLevel_;
        //Kind of useful to know when your logging level change happened in the logs
        log(android.util.Log.INFO, "ZenreTec log level: %s", logLevel_.toString());
    }

    public static LogLevel getLogLevel() {
        return logLevel;
    }

    public static void i(String format, Object... args) {
        i(true, format, args);
    }
    
    /**
     * completeExpression lets callers make a message conditional; false drops it whatever the
     * level.
     */
    public static void i(boolean completeExpression, String format, Object... args) {
        log(completeExpression, LogLevel.Info, format, args);
    }
    
    public static void w(String format, Object... args) {
        w(true, format, args);
    }
    
    public static void w(boolean completeExpression, String format, Object... args) {
        log(completeExpression, LogLevel.Warn, format, args);
    }
    
    public static void d(String format, Object... args) {
        d(true, format, args);
    }
    
    public static void d(boolean completeExpression, String format, Object... args) {
        log(completeExpression, LogLevel.Debug, format, args);
    }

    public static void e(String format, Object... args) {
        e(true, format, args);
    }
    
    public static void e(boolean completeExpression, String format, Object... args) {
        log(completeExpression, LogLevel.Error, format, args);
    }
    
    public static void logCrit(String format, Object... args) {
        log(true, LogLevel.Crit, format, args);
    }   
    
    /**
     * With a null exception only a generic message is logged; otherwise the class name and message
     * are formatted into it.
     */
    public static void logException(Throwable exception) {
        if (exception != null) {
            logException(exception, "%s is thrown: %s", exception.getClass().getName(), exception.getMessage());
        }
        else {
            e("Exception is thrown");
        }
    }
    
    public static void logException(Throwable exception, String format, Object...args) {
        e(format, args);
        // The stack trace goes to standard error through printStackTrace, and only when Error
        // messages are enabled.
        if (shouldLogLevel(LogLevel.Error) && exception != null) {
            exception.printStackTrace();
        }   
    }
    
    public static void logAssertion(String format, Object... args) {
        logCrit(format, args);
    }
    
    /**
     * Joins the current thread's stack frames with newlines, including the frames of this method
     * and its callers; returns null if capturing them throws.
     */
    public static String getStackTrace() {
        try {
            StackTraceElement[] callstack = Thread.currentThread().getStackTrace();
            if (callstack != null) {
                StringBuilder buffer = new StringBuilder();
                for (int index = 0; index < callstack.length; ++index) {
                    StackTraceElement el = callstack[index];
                    buffer.append(el);
                    if (index < callstack.length - 1) {
                        buffer.append("\n");
                    }
                }
                return buffer.toString();
            }
        }
        catch (Exception ignore) {}
        return null;
    }
    
    private static void log(boolean completeExpression, LogLevel logLevel, 
            String format, Object... args) {
        if (completeExpression && shouldLogLevel(logLevel)) {
            // A null format is logged as the text null instead of reaching the formatter.
            if (format != null) {
                log(logLevel.getAndroidLogPriority(), format, args);
            }
            else {
                log(logLevel.getAndroidLogPriority(), "null");
            }
        }
    }
    
    private static void log(int priority, String format, Object... args) {
        String message = StringUtils.tryFormatString(format, args);
        // Example: a call on the main thread is tagged PA/main.
        String tag = TAG + "/" + Thread.currentThread().getName();
        
        android.util.Log.println(priority, tag, message);
    }
    
    private static boolean shouldLogLevel(LogLevel level) {
        // Example: with the level at Warn (ordinal 3), Error (2) passes and Info (4) is dropped.
        return level.ordinal() <= logLevel.ordinal();
    }
}
