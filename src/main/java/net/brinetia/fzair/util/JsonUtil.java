/*
 * Wraps org.json reads and writes so they never throw JSONException. A failed put leaves the
 * object or array unchanged, and a failed get returns a default: "" for strings, false, -1, -1.0,
 * or a new empty JSONObject or JSONArray. On a failure with isDebug() true the caller's frame is
 * recorded into static fields, and only putJsonArray then logs it through LogUtil. Because of the
 * defaults, a caller cannot tell a missing key from a stored -1, false or empty string.
 */
package net.brinetia.fzair.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
    /**
     * Caller frame of the latest recorded failure, read by formatWithCaller.
     */
    private static String lastFileName;
    private static String lastMethodName;
    private static int lastLineNumber;
        
    private static void recordCaller(StackTraceElement[] stackTrace) 
    {
        // Index 1 is the caller of the JsonUtil method, since the Throwable is created inside that
        // method.
        lastFileName = stackTrace[1].getFileName();
        lastMethodName = stackTrace[1].getMethodName();
        lastLineNumber = stackTrace[1].getLineNumber();        
    }
    
    public static boolean isDebug() {
        return false;
    }
    
    /**
     * Puts "[method:line]" from the recorded frame before the message, so recordCaller has to run
     * first.
     */
    private static String formatWithCaller(String message) 
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        buffer.append(lastMethodName);
        buffer.append(":");
        buffer.append(lastLineNumber);
        buffer.append("]");
        buffer.append(message);
        return buffer.toString();
    }
    
    public static void putString(JSONObject json, String key, String value)
    {
        try
        {
            // Storing a null value through JSONObject.put removes the key instead of storing JSON
            // null.
            json.put(key, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                // With isDebug() true only the caller is recorded; nothing is logged here.
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putBoolean(JSONObject json, String key, boolean value)
    {
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putInt(JSONObject json, String key, int value)
    {
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putJsonArray(JSONObject json, String key, JSONArray value)
    {
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
                // Logs only when both isDebug() and AppConstants.LOG_ENABLED allow it, with the
                // caller's file name as tag.
                LogUtil.logError(lastFileName, formatWithCaller("json新增jsonarray异常：" + e));
            }
        }
    }
    
    public static void putJsonObject(JSONObject json, String key, JSONObject value)
    {
        try
        {
            json.put(key, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    /**
     * A missing key or a non-array value gives a fresh empty JSONArray, so the result is never
     * null, but writes to it do not reach json.
     */
    public static JSONArray getJsonArray(JSONObject json, String key)
    {
        JSONArray result = null;
        try
        {
            result = json.getJSONArray(key);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = new JSONArray();
        }
        
        return result;
    }
    
    public static String getString(JSONObject json, String key)
    {
        // Starts as "" so every failure path returns empty text rather than null.
        String result = "";
        try
        {
            // getString also converts non-string values, so 12 comes back as "12" and true as
            // "true". A JSON null comes back as the text "null".
            result = json.getString(key);
            // Both a JSON null and a stored string "null" are turned into "", the same as a
            // missing key.
            if ((result == null) || ("null".equals(result))) {
                result = "";
            }
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = "";
        }
        return result;
    }
    
    public static boolean getBoolean(JSONObject json, String key)
    {
        boolean result = false;
        try
        {
            // Accepts a boolean or the strings "true"/"false" in any case; anything else, or a
            // missing key, leaves false.
            result = json.getBoolean(key);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return result;
    }
    
    public static int getInt(JSONObject json, String key)
    {
        int result = -1;
        try
        {
            // Numbers and numeric strings are converted and cut toward zero, so 3.9 or "3.9" gives
            // 3. Anything else leaves -1.
            result = json.getInt(key);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return result;
    }
    
    public static double getDouble(JSONObject json, String key)
    {
        double result = -1.0D;
        try
        {
            // Numeric strings such as "2.5" are parsed; missing or non-numeric values leave -1.0.
            result = json.getDouble(key);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return result;
    }
    
    /**
     * Falls back to a new empty JSONObject that is detached from json.
     */
    public static JSONObject getJsonObject(JSONObject json, String key)
    {
        JSONObject result = null;
        try
        {
            // A missing key, JSON null or non-object value lands in the catch.
            result = json.getJSONObject(key);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = new JSONObject();
        }
        return result;
    }
    
    public static JSONObject parseJsonObject(String text)
    {
        JSONObject result = null;
        try
        {
            // Malformed text gives an empty object, so a caller cannot tell bad input from "{}".
            result = new JSONObject(text);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = new JSONObject();
        }
        return result;
    }

    /**
     * Indexed put may pad the array with nulls up to index; a negative index throws and is
     * silently ignored.
     */
    public static void putStringAt(JSONArray array, int index, String value)
    {
        try
        {
            array.put(index, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putBooleanAt(JSONArray array, int index, boolean value)
    {
        try
        {
            // A padded slot read back with getBooleanAt gives false.
            array.put(index, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putJsonObjectAt(JSONArray array, int index, JSONObject value)
    {
        try
        {
            // An index past the end pads with nulls, so getJsonObjectAt on a padded slot returns a
            // fresh empty object.
            array.put(index, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putJsonArrayAt(JSONArray array, int index, JSONArray value)
    {
        try
        {
            // A padded slot read back through getJsonArrayAt gives a fresh empty array.
            array.put(index, value);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static JSONArray parseJsonArray(String text)
    {
        JSONArray result = null;
        try
        {
            // Malformed text gives an empty array, the same as "[]".
            result = new JSONArray(text);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = new JSONArray();
        }
        return result;
    }
    
    public static String getStringAt(JSONArray array, int index)
    {
        String result = "";
        try
        {
            // Unlike getString, a JSON null element comes back as the text "null", and numbers are
            // converted to text. An index out of range gives "".
            result = array.getString(index);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = "";
        }
        return result;
    }
    
    public static boolean getBooleanAt(JSONArray array, int index)
    {
        boolean result = false;
        try
        {
            // An out-of-range index or non-boolean element leaves false.
            result = array.getBoolean(index);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return result;
    }
    
    public static int getIntAt(JSONArray array, int index)
    {
        int result = -1;
        try
        {
            // Same conversion as getInt, cutting 3.9 to 3; out of range or non-numeric leaves -1.
            result = array.getInt(index);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return result;
    }
    
    public static double getDoubleAt(JSONArray array, int index)
    {
        double result = -1.0D;
        try
        {
            // An out-of-range index or non-numeric element leaves -1.0.
            result = array.getDouble(index);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return result;
    }
    
    public static JSONArray getJsonArrayAt(JSONArray array, int index)
    {
        JSONArray result = null;
        try
        {
            // Out of range or a non-array element gives a fresh array that is not part of array.
            result = array.getJSONArray(index);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = new JSONArray();
        }
        return result;
    }
    
    public static JSONObject getJsonObjectAt(JSONArray array, int index)
    {
        JSONObject result = null;
        try
        {
            // Out of range or a non-object element gives a fresh object, so writes to it do not
            // reach array.
            result = array.getJSONObject(index);
        }
        catch (JSONException e)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            result = new JSONObject();
        }
        return result;
    }
}
