/*
 * Routes log calls to android.util.Log behind one switch, AppConstants.LOG_ENABLED. The methods
 * that take a tag pass tag and message through. The single-argument ones log under a fixed tag per
 * area, such as "ui", "core", "RES" or "Pipeline", at info, debug or verbose level. Their messages
 * go through passThrough, which returns them unchanged.
 */
package net.brinetia.fzair.util;

import app.constant.AppConstants;

//上线一定要关闭，所以统一用一个常量控制输出
public class LogUtil
{
    /**
     * Every method here logs only when AppConstants.LOG_ENABLED is true; the class comment says
     * it must be off for release builds.
     */
    public static void logError(String tag, String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.e(tag, message);
        }
    }
    
    public static void logVerbose(String tag, String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.v(tag, message);
        }
    }
    
    public static void logDebug(String tag, String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.d(tag, message);
        }
    }
    
    public static void logInfo(String tag, String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.i(tag, message);
        }
    }
    
    /// 空动作
    public static void logNoop(String message)
    {
        // Does nothing whether logging is on or off.
        if (AppConstants.LOG_ENABLED)
        {
            
        }
    }
    
    public static final void logUi(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.i("ui", passThrough(message));
        }
    }
    
    public static final void logCore(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.i("core", passThrough(message));
        }
    }
    
    /**
     * logCore and logCoreDebug share the tag "core" and differ only in level, info versus debug;
     * logRes and logResDebug are paired the same way.
     */
    public static final void logCoreDebug(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.d("core", passThrough(message));
        }
    }
    
    public static final void logRes(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.i("RES", passThrough(message));
        }
    }
    
    public static final void logResDebug(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.d("RES", passThrough(message));
        }
    }
    
    public static final void logAudio(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.i("AudioRecorder", passThrough(message));
        }
    }
    
    
    public static void logVerboseTrace(String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            // Verbose level, the only fixed-tag method that logs at verbose.
            android.util.Log.v("Jordan", passThrough(message));
        }
    }
    
    
    public static void logPipelineInfo(String builderName, String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            // The builder name is joined with one space, so ("Builder", "done") logs "Builder
            // done" under "Pipeline".
            android.util.Log.i("Pipeline", builderName + " " + passThrough(message));
        }
    }
    
    public static void logPipelineDebug(String builderName, String message)
    {
        if (AppConstants.LOG_ENABLED)
        {
            android.util.Log.d("Pipeline", builderName + " " + passThrough(message));
        }
    }
    
    
    
    
    /**
     * Returns message as is. Every fixed-tag method sends its text through here, so a change here
     * affects all of them.
     */
    private static String passThrough(String message)
    {
        return message;
    }
    
}
