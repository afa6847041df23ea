/*
 * Thin wrappers over android.util.Log, all switched by isDebug(). The tagged methods pass tag and
 * message straight through. The WithCaller methods find their caller from a fresh Throwable's
 * stack trace and store its file, method and line in static fields through recordCaller. They then
 * log with the file name as tag and formatWithCaller's "[method:line]" prefix, so recordCaller
 * must run before formatWithCaller in each call.
 */
package net.brinetia.fzair.util;

public class CallerLogUtil
{
    /**
     * Caller frame of the latest WithCaller call, overwritten on each one.
     */
    private static String lastFileName;
    private static String lastMethodName;
    private static int lastLineNumber;
    
    public static void logDebugTagged(String tag, String msg)
    {
        if (isDebug())
        {
            android.util.Log.d(tag, msg);
        }
    }

    public static void logErrorTagged(String tag, String msg)
    {
        if (isDebug())
        {
            android.util.Log.e(tag, msg);
        }
    }

    public static void logInfoTagged(String tag, String msg)
    {
        if (isDebug())
        {
            android.util.Log.i(tag, msg);
        }
    }

    public static void logVerboseTagged(String tag, String msg)
    {
        if (isDebug())
        {
            android.util.Log.v(tag, msg);
        }
    }

    public static void logWarnTagged(String tag, String msg)
    {
        if (isDebug())
        {
            android.util.Log.w(tag, msg);
        }
    }

    ///辅助方法
    private static void recordCaller(StackTraceElement[] arrStackTraceElements)
    {
        // Element 0 is the logXxxWithCaller method that built the Throwable, so element 1 is its
        // caller. This holds only while the Throwable is created directly in that public method.
        lastFileName = arrStackTraceElements[1].getFileName();
        lastMethodName = arrStackTraceElements[1].getMethodName();
        lastLineNumber = arrStackTraceElements[1].getLineNumber();
    }

    public static void logErrorWithCaller(String message)
    {
        if (isDebug())
        {
            recordCaller((new Throwable()).getStackTrace());
            android.util.Log.e(lastFileName, formatWithCaller(message));
        }
    }

    public static void logInfoWithCaller(String message)
    {
        if (isDebug())
        {
            recordCaller((new Throwable()).getStackTrace());
            android.util.Log.i(lastFileName, formatWithCaller(message));
        }
    }

    public static void logDebugWithCaller(String message)
    {
        if (isDebug())
        {
            recordCaller((new Throwable()).getStackTrace());
            android.util.Log.d(lastFileName, formatWithCaller(message));
        }
    }

    public static void logVerboseWithCaller(String message)
    {
        if (isDebug())
        {
            recordCaller((new Throwable()).getStackTrace());
            android.util.Log.v(lastFileName, formatWithCaller(message));
        }
    }

    public static void logWarnWithCaller(String message)
    {
        if (isDebug())
        {
            recordCaller((new Throwable()).getStackTrace());
            android.util.Log.w(lastFileName, formatWithCaller(message));
        }
    }

    private static String formatWithCaller(String message)
    {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[");
        strBuf.append(lastMethodName);
        strBuf.append(":");
        strBuf.append(lastLineNumber);
        strBuf.append("]");
        strBuf.append(message);
        return strBuf.toString();
    }
    
    /**
     * Returns the constant false, which switches every method of this class off.
     */
    public static boolean isDebug() {
        return false;
    }
}
