/*
 * Reads and writes key/value pairs in one private SharedPreferences file named "share_data",
 * through a context held in a static field. setContext must run before getString or putValue,
 * because both dereference that context. Each write picks the editor method from the value's
 * runtime type. The write is then submitted through a helper that prefers apply() and falls back
 * to commit().
 */
package com.bravelor.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtils {
    private static Context appContext;

    public static String getString(String key, String defaultStr) {
        SharedPreferences preferences = appContext.getSharedPreferences("share_data",
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultStr);
    }

    public static void setContext(Context cx) {
        appContext = cx;
    }


    /**
     * Any type not listed, such as Double, is stored as its toString() text and must be read back
     * with getString. The value must be non-null.
     */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor edit = appContext.getSharedPreferences("share_data",
                Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value.toString());
        }
        EditorCompat.applyOrCommit(edit);
    }


    /**
     * 有 apply() 时用 apply() 提交，否则退回 commit()
     */
    private static class EditorCompat {
        /**
         * Looked up once, when the nested class is first used, so the reflection cost is paid a
         * single time.
         */
        private final static Method applyMethod = findApplyMethod();


        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply is missing or its reflective call failed, so the edit is still
            // submitted.
            editor.commit();
        }
    }
}
