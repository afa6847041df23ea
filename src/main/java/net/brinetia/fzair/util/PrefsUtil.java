/*
 * Stores and reads typed key-value pairs in one private SharedPreferences file named by
 * SHARE_PREFS_NAME. putValue picks the typed setter from the runtime type of value, and getValue
 * picks the getter from the type of defaultValue. A key must therefore be read back with a default
 * of the type it was written with. Every write goes through EditorCompat, which calls apply when
 * the platform has it and commit otherwise.
 */
package net.brinetia.fzair.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PrefsUtil {

    public static final String SHARE_PREFS_NAME = "share_data";

    /**
     * 添加一个 键值对，根据值的数据类型进行添加
     *
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        //Editor 编辑器
        SharedPreferences.Editor editor = settings.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything not matched above is stored as its toString() text, so a Double 1.5 becomes
            // the string "1.5". A null value throws NullPointerException here.
            editor.putString(key, value.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 根据给定的 key ，defaultValue的类型进行值的获取
     *
     * @param context 上下文
     * @param key key
     * @param defaultValue 默认值
     * @return 返回 key 对应的值，不存在时返回 defaultValue；defaultValue 类型不支持时返回 null
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences prefs =
                context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        // Reading a key with a default of a different type than the stored one makes
        // SharedPreferences throw ClassCastException, for example a String stored by putValue read
        // with an Integer default.
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        }
        // A null default or any other type, such as Double, returns null even when the key exists.
        return null;
    }

    /**
     * 移除给定得key
     *
     * @param context 上下文
     * @param key key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a missing key changes nothing.
        editor.remove(key);
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context 上下文
     */
    public static void clear(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Clears only this preferences file, not other files the app may use.
        editor.clear();
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 判断是否存在key
     *
     * @param context 上下文
     * @param key key
     * @return 返回 判断结果
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        return settings.contains(key);
    }

    /**
     * 获取所有 key ：value 数据
     *
     * @param context 上下文
     * @return 返回 键值对集合
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        // Values keep the type they were stored with, so callers must check each with instanceof.
        return settings.getAll();
    }

    private static class EditorCompat {

        /**
         * Looked up once when EditorCompat is first used and shared by all later writes.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    // apply updates memory at once and writes to disk in the background without a
                    // result.
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {

                }
            }
            // Reached when apply is unavailable or its invoke fails, so the write still happens.
            // commit writes synchronously and its boolean result is ignored.
            editor.commit();
        }
    }
}
