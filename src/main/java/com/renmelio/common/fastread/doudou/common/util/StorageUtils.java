/*
 * Wraps SharedPreferences reads and writes for primitive, String and String-set values in
 * private-mode preference files, and offers SQLite helpers that check whether a table or column
 * exists and that clear or drop a table. Typed reads and writes pick the SharedPreferences method
 * from the runtime type of the default or new value, so a key must be read with the same type it
 * was written with. Clearing and dropping call the table existence check first, so a missing table
 * is skipped.
 */
package com.renmelio.common.fastread.doudou.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Set;

/**
 * 存储相关的工具类。封装了sp及sqlite操作
 */
public class StorageUtils {

    /**
     * 读取指定键的sp数据
     *
     * @param context      上下文
     * @param preferenceID sp名称
     * @param key          键
     * @param pValue       默认值
     * @return 返回的数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String preferenceID, String key, T pValue) {
        // 取得相应的preference
        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(preferenceID, Context.MODE_PRIVATE);

        // 如果没有该值, 则返回默认值pValue
        if (mSharedPreferences.contains(key)) {
            // The default value's runtime type selects the getter; SharedPreferences throws
            // ClassCastException when the stored value has another type, e.g. a key written as a
            // String and read with an Integer default.
            if (pValue instanceof String) {
                return (T) mSharedPreferences.getString(key, (String) pValue);
            } else if (pValue instanceof Long) {
                return (T) Long.valueOf(mSharedPreferences.getLong(key, (Long) pValue));
            } else if (pValue instanceof Integer) {
                return (T) Integer.valueOf(mSharedPreferences.getInt(key, (Integer) pValue));
            } else if (pValue instanceof Float) {
                return (T) Float.valueOf(mSharedPreferences.getFloat(key, (Float) pValue));
            } else if (pValue instanceof Boolean) {
                return (T) Boolean.valueOf(mSharedPreferences.getBoolean(key, (Boolean) pValue));
            } else {
                // Any other type, including a null default, is returned unchanged even when the
                // key exists.
                return pValue;
            }
        } else {
            return pValue;
        }
    }

    /**
     * 读取指定键的sp数据
     *
     * @param context      上下文
     * @param preferenceID sp名称
     * @param key          键
     * @param pClass       位置参数的类型
     * @return 返回的数据
     */
    @SuppressWarnings("unchecked")
    public static <T> T getPreference(Context context, String preferenceID, String key,
                                      Class<T> pClass) {
        // Stays null for any class outside the five handled ones, e.g. Double.class returns null;
        // a missing key gives "", 0L, 0, 0f or false.
        T result = null;

        if (pClass.equals(String.class)) {
            result = (T) getPreference(context, preferenceID, key, "");
        } else if (pClass.equals(Long.class)) {
            // The (long) cast boxes the default as Long so the Long branch is taken; a bare 0
            // would box to Integer and be read with getInt.
            result = (T) getPreference(context, preferenceID, key, (long) 0);
        } else if (pClass.equals(Integer.class)) {
            result = (T) getPreference(context, preferenceID, key, 0);
        } else if (pClass.equals(Float.class)) {
            result = (T) getPreference(context, preferenceID, key, 0f);
        } else if (pClass.equals(Boolean.class)) {
            result = (T) getPreference(context, preferenceID, key, false);
        }
        return result;
    }

    /**
     * 保存键值对
     *
     * @param context      上下文
     * @param preferenceID sp名称
     * @param key          键
     * @param pNewValue    值
     */
    public static <T> boolean setPreference(Context context, String preferenceID, String key, T pNewValue) {
        // Defaults to a synchronous commit.
        return setPreference(context, preferenceID, key, pNewValue, false);
    }


    /**
     * 保存键值对
     *
     * @param context      上下文
     * @param preferenceID sp名称
     * @param key          键
     * @param pNewValue    值
     * @param apply        是否是异步操作
     */
    public static <T> boolean setPreference(Context context, String preferenceID,
                                            String key, T pNewValue, boolean apply) {
        boolean commit = false;
        // 获取相应的preference
        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(preferenceID, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // Values of any other type, including null, write nothing, yet the editor is still applied
        // or committed below.
        if (pNewValue instanceof Boolean) {
            edit.putBoolean(key, (Boolean) pNewValue);
        } else if (pNewValue instanceof Integer) {
            edit.putInt(key, (Integer) pNewValue);
        } else if (pNewValue instanceof String) {
            edit.putString(key, (String) pNewValue);
        } else if (pNewValue instanceof Long) {
            edit.putLong(key, (Long) pNewValue);
        } else if (pNewValue instanceof Float) {
            edit.putFloat(key, (Float) pNewValue);
        }
        // apply writes asynchronously and yields no result, so true is returned regardless of the
        // disk write; commit blocks and returns whether it succeeded.
        if (apply) {
            edit.apply();
            commit = true;
        } else {
            commit = edit.commit();
        }
        return commit;
    }

    /**
     * 保存键值对
     *
     * @param context      上下文
     * @param preferenceID sp名称
     * @param key          键
     * @param pNewValue    值
     * @param mode         未使用
     */
    public static <T> boolean setPreference(Context context, String preferenceID,
                                            String key, T pNewValue, int mode) {
        // 获取相应的preference
        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(preferenceID, Context.MODE_PRIVATE);
        // Same type dispatch as the boolean overload, but always a blocking commit whose result is
        // returned.
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        if (pNewValue instanceof Boolean) {
            edit.putBoolean(key, (Boolean) pNewValue);
        } else if (pNewValue instanceof Integer) {
            edit.putInt(key, (Integer) pNewValue);
        } else if (pNewValue instanceof String) {
            edit.putString(key, (String) pNewValue);
        } else if (pNewValue instanceof Long) {
            edit.putLong(key, (Long) pNewValue);
        } else if (pNewValue instanceof Float) {
            edit.putFloat(key, (Float) pNewValue);
        }

        return edit.commit();
    }

    /**
     * 保存字符串数组到本地
     *
     * @param context      上下文
     * @param preferenceID 缓存id
     * @param key          数据的key值
     * @param set          要保存的字符串集合
     */
    public static boolean setPreferenceStringArray(Context context, String preferenceID, String key, Set<String> set) {

        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(preferenceID, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // The set replaces any earlier value stored under the key; commit returns whether the
        // write succeeded.
        edit.putStringSet(key, set);
        return edit.commit();
    }

    /**
     * 取本地缓存的字符串的数组
     *
     * @param context      上下文
     * @param preferenceID 缓存id
     * @param key          数据的key值
     * @return 返回字符串数组
     */
    public static Set<String> getPreferenceStringArray(Context context, String preferenceID,
                                                       String key, Set<String> pValue) {
        SharedPreferences mSharedPreferences =
                context.getSharedPreferences(preferenceID, Context.MODE_PRIVATE);
        if (mSharedPreferences.contains(key)) {
            // The returned set is held by SharedPreferences itself; callers should copy it before
            // changing it.
            return mSharedPreferences.getStringSet(key, pValue);
        }
        return pValue;
    }

    /**
     * 判断数据库中的表是否存在
     *
     * @param db        数据库实例
     * @param tableName 要检测的表名
     * @return true表示已存在，false表示不存在
     */
    public static boolean checkDbTableExist(SQLiteDatabase db, String tableName) {
        // A null database or an empty name returns false without running a query.
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }
        boolean exsit = false;
        String sql =
                "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
        // The name is bound as a parameter and matched against sqlite_master; e.g. an existing
        // table named books gives a count of 1 and so true.
        Cursor cursor = db.rawQuery(sql, new String[]{tableName});
        if (cursor != null) {
            // count(*) 总是返回一行，需要读取计数值
            if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                exsit = true;
            }
            cursor.close();
        }
        return exsit;
    }

    /**
     * 删除表中所有数据
     *
     * @param db        数据库实例
     * @param tableName 表名
     */
    public static void deleteTableData(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return;
        }
        // Checking first keeps SQL from running on a table that does not exist; delete without a
        // WHERE clause removes all rows but keeps the table and its schema.
        if (checkDbTableExist(db, tableName)) {
            String sql =
                    "delete from " + tableName;
            db.execSQL(sql);
        }
    }

    /**
     * 删除表（清空表的数据和结构）
     *
     * @param db        数据库实例
     * @param tableName 表名
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return;
        }
        // Drop removes the table definition, so a later insert needs the table to be created
        // again.
        if (checkDbTableExist(db, tableName)) {
            String sql =
                    "drop table " + tableName;
            db.execSQL(sql);
        }
    }

    /**
     * Reads column names from a one-row query; the cursor knows its columns even when the table
     * has no rows, and getColumnIndex gives -1 for a missing name. Unlike the other helpers this
     * is an instance method.
     */
    public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询一行
            cursor = db.rawQuery("select * from " + tableName + " limit 1", null);
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;

        } catch (Exception e) {
            // 查询失败视为列不存在
        } finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
