package net.brinetia.fzair.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every JSON read and write here swallows JSONException and never rethrows, so callers must treat
 * the returned fallback values as "missing or wrong type" rather than as real data.
 */
public class JsonUtil
{
    private static String lastFileName;
    private static String lastMethodName;
    private static int lastLineNumber;
        
    /**
     * Index 1 of a stack trace taken inside a helper is the helper itself, not its caller, so the
     * recorded name and line point at this class's method.
     */
    private static void recordCaller(StackTraceElement[] arrStackTraceElements) 
    {
        lastFileName = arrStackTraceElements[1].getFileName();
        lastMethodName = arrStackTraceElements[1].getMethodName();
        lastLineNumber = arrStackTraceElements[1].getLineNumber();        
    }
    
    /**
     * Fixed at false, so none of the recordCaller or logging branches below ever run and the
     * static fields keep their default values.
     */
    public static boolean isDebug() {
        return false;
    }
    
    /**
     * Output looks like "[putJsonArray:92]message"; it reads the static fields, so it is only
     * meaningful right after recordCaller on the same thread.
     */
    private static String formatWithCaller(String paramString) 
    {
        StringBuffer localStringBuffer = new StringBuffer();
        localStringBuffer.append("[");
        localStringBuffer.append(lastMethodName);
        localStringBuffer.append(":");
        localStringBuffer.append(lastLineNumber);
        localStringBuffer.append("]");
        localStringBuffer.append(paramString);
        return localStringBuffer.toString();
    }
    
    /**
     * A JSONException from put, such as a null key, is dropped and the object is left unchanged.
     */
    public static void putString(JSONObject paramJSONObject, String paramString1, String paramString2)
    {
        try
        {
            paramJSONObject.put(paramString1, paramString2);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putBoolean(JSONObject paramJSONObject, String paramString, boolean paramBoolean)
    {
        try
        {
            paramJSONObject.put(paramString, paramBoolean);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putInt(JSONObject paramJSONObject, String paramString, int paramInt)
    {
        try
        {
            paramJSONObject.put(paramString, paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    /**
     * The only writer that also logs, and that happens only when isDebug returns true.
     */
    public static void putJsonArray(JSONObject paramJSONObject, String paramString, JSONArray paramJSONArray)
    {
        try
        {
            paramJSONObject.put(paramString, paramJSONArray);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
                LogUtil.logError(lastFileName, formatWithCaller("json新增jsonarray异常：" + localJSONException));
            }
        }
    }
    
    public static void putJsonObject(JSONObject paramJSONObject, String paramString, JSONObject paramJSONObject1)
    {
        try
        {
            paramJSONObject.put(paramString, paramJSONObject1);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    /**
     * A missing key or a non-array value gives a fresh empty JSONArray, so the result is never
     * null, but writes to it do not reach paramJSONObject.
     */
    public static JSONArray getJsonArray(JSONObject paramJSONObject, String paramString)
    {
        JSONArray localJSONArray = null;
        try
        {
            localJSONArray = paramJSONObject.getJSONArray(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            localJSONArray = new JSONArray();
        }
        
        return localJSONArray;
    }
    
    /**
     * A missing key gives "", and so does a value whose string form is the four letters "null",
     * such as JSON null, so a real "null" text cannot be told apart from absence.
     */
    public static String getString(JSONObject paramJSONObject, String paramString)
    {
        String str = "";
        try
        {
            str = paramJSONObject.getString(paramString);
            if ((str == null) || ("null".equals(str))) {
                str = "";
            }
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            str = "";
        }
        return str;
    }
    
    /**
     * Missing or non-boolean values read as false, which is indistinguishable from a stored false.
     */
    public static boolean getBoolean(JSONObject paramJSONObject, String paramString)
    {
        boolean bool = false;
        try
        {
            bool = paramJSONObject.getBoolean(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return bool;
    }
    
    /**
     * -1 is the fallback for a missing or non-numeric value, so a stored -1 cannot be told apart
     * from failure.
     */
    public static int getInt(JSONObject paramJSONObject, String paramString)
    {
        int i = -1;
        try
        {
            i = paramJSONObject.getInt(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return i;
    }
    
    /**
     * Same -1 fallback as getInt, here -1.0.
     */
    public static double getDouble(JSONObject paramJSONObject, String paramString)
    {
        double d = -1.0D;
        try
        {
            d = paramJSONObject.getDouble(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return d;
    }
    
    /**
     * Falls back to a new empty JSONObject that is detached from paramJSONObject.
     */
    public static JSONObject getJsonObject(JSONObject paramJSONObject, String paramString)
    {
        JSONObject localJSONObject = null;
        try
        {
            localJSONObject = paramJSONObject.getJSONObject(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            localJSONObject = new JSONObject();
        }
        return localJSONObject;
    }
    
    /**
     * Malformed or null-free but invalid text yields an empty object instead of an exception, so a
     * parse failure looks like "{}".
     */
    public static JSONObject parseJsonObject(String paramString)
    {
        JSONObject localJSONObject = null;
        try
        {
            localJSONObject = new JSONObject(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            localJSONObject = new JSONObject();
        }
        return localJSONObject;
    }

    /**
     * Indexed put may pad the array with nulls up to paramInt; a negative index throws and is
     * silently ignored.
     */
    public static void putStringAt(JSONArray paramJSONArray, int paramInt, String paramString)
    {
        try
        {
            paramJSONArray.put(paramInt, paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putBooleanAt(JSONArray paramJSONArray, int paramInt, boolean paramBoolean)
    {
        try
        {
            paramJSONArray.put(paramInt, paramBoolean);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putJsonObjectAt(JSONArray paramJSONArray, int paramInt, JSONObject paramJSONObject)
    {
        try
        {
            paramJSONArray.put(paramInt, paramJSONObject);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    public static void putJsonArrayAt(JSONArray paramJSONArray, int paramInt, JSONArray paramJSONArray1)
    {
        try
        {
            paramJSONArray.put(paramInt, paramJSONArray1);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
    }
    
    /**
     * Invalid text yields an empty array, so a parse failure looks the same as "[]".
     */
    public static JSONArray parseJsonArray(String paramString)
    {
        JSONArray localJSONArray = null;
        try
        {
            localJSONArray = new JSONArray(paramString);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            localJSONArray = new JSONArray();
        }
        return localJSONArray;
    }
    
    /**
     * Unlike getString, a "null" value is not mapped to "" here.
     */
    public static String getStringAt(JSONArray paramJSONArray, int paramInt)
    {
        String str = "";
        try
        {
            str = paramJSONArray.getString(paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            str = "";
        }
        return str;
    }
    
    public static boolean getBooleanAt(JSONArray paramJSONArray, int paramInt)
    {
        boolean bool = false;
        try
        {
            bool = paramJSONArray.getBoolean(paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return bool;
    }
    
    /**
     * -1 fallback, as in getInt.
     */
    public static int getIntAt(JSONArray paramJSONArray, int paramInt)
    {
        int i = -1;
        try
        {
            i = paramJSONArray.getInt(paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return i;
    }
    
    public static double getDoubleAt(JSONArray paramJSONArray, int paramInt)
    {
        double d = -1.0D;
        try
        {
            d = paramJSONArray.getDouble(paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
        }
        return d;
    }
    
    /**
     * Out-of-range or non-array entries give a detached empty array.
     */
    public static JSONArray getJsonArrayAt(JSONArray paramJSONArray, int paramInt)
    {
        JSONArray localJSONArray = null;
        try
        {
            localJSONArray = paramJSONArray.getJSONArray(paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            localJSONArray = new JSONArray();
        }
        return localJSONArray;
    }
    
    /**
     * Out-of-range or non-object entries give a detached empty object.
     */
    public static JSONObject getJsonObjectAt(JSONArray paramJSONArray, int paramInt)
    {
        JSONObject localJSONObject = null;
        try
        {
            localJSONObject = paramJSONArray.getJSONObject(paramInt);
        }
        catch (JSONException localJSONException)
        {
            if (isDebug())
            {
                recordCaller((new Throwable()).getStackTrace());
            }
            localJSONObject = new JSONObject();
        }
        return localJSONObject;
    }
}
