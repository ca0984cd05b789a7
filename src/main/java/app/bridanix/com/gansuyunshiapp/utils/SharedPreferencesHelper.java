/*
 * Reads and writes one private SharedPreferences file. put chooses the typed setter from the
 * value's runtime class, and getSharedPreference chooses the getter from the default's class. A
 * key therefore has to be read with a default of the type it was written with.
 */
package app.bridanix.com.gansuyunshiapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个命名的 SharedPreferences 文件，取值的类型跟随默认值的类型
 */
public class SharedPreferencesHelper {
    private SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, Object object) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, Double included, is stored as its toString text; a null value throws
            // NullPointerException here.
            editor.putString(key, object.toString());
        }
        // commit writes to disk before returning.
        editor.commit();
    }

    public Object getSharedPreference(String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObject);
        } else {
            // This branch needs a String or null default; any other type throws
            // ClassCastException.
            return sharedPreferences.getString(key, (String) defaultObject);
        }
    }
}
