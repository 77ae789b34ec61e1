/*
 * Persists messages for one user in a per-user SQLite table named message_ plus the user id. The
 * constructor creates the table if missing; each save removes any row with the same message_id and
 * inserts the new one, and queryPage and count read the table back. A row keeps the whole message
 * as JSON in message_entity beside copies of message_id, createtime and is_read; reads rebuild the
 * bean from the JSON and then take is_read from its column. Each database operation opens its own
 * DatabaseHelper connection and closes it before returning.
 */
package com.renmelio.novel.fastread.doudou.module.message.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.renmelio.common.fastread.doudou.app.Xutils;
import com.renmelio.common.fastread.doudou.app.database.DatabaseHelper;
import com.renmelio.common.fastread.doudou.common.business.commonbean.MessageBean;
import com.renmelio.common.fastread.doudou.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * message 消息存储
 *
 */
public class MessageStore {
    private String tableName;

    public MessageStore(String userid) {
        // For example, user id 42 gives the table message_42.
        tableName = "message_" + userid;
        createTable();
        onInit();
    }

    private void createTable() {
        SQLiteDatabase db = new DatabaseHelper(Xutils.getContext()).getWritableDatabase();
        db.execSQL(getCreateTableSql());
        db.close();
    }

    @NonNull
    public String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + tableName + "(_id INTEGER PRIMARY KEY,message_id TEXT," +
                    "createtime TEXT,extras TEXT,is_read INTEGER,message_entity TEXT)";
    }

    /**
     * 存储message 数据
     */
    public void save(MessageBean bean) {
        SQLiteDatabase db = new DatabaseHelper(Xutils.getContext()).getWritableDatabase();
        // message_id has no unique constraint, so replace alone would just add another row; the
        // delete first keeps one row per message_id.
        db.delete(tableName, "message_id=?", new String[]{String.valueOf(bean.message_id)});
        db.replace(tableName, null, toContentValues(bean));
        onWriteDone();
        db.close();
    }

    private ContentValues toContentValues(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("message_id", bean.message_id);
        values.put("message_entity", JsonUtils.bean2Json(bean));
        // createtime is stored as its text form.
        values.put("createtime", bean.createtime + "");
        values.put("is_read", bean.is_read);
        return values;
    }

    private void onWriteDone() {
    }

    /**
     * 分页查询数据
     */
    public List<MessageBean> queryPage(int limit, int offset) {
        SQLiteDatabase db = new DatabaseHelper(Xutils.getContext()).getReadableDatabase();
        // Rows come back in _id order. A re-saved message is deleted and inserted again, so it
        // moves to the end; limit 20 with offset 40 returns rows 41 to 60.
        Cursor cursor = db.rawQuery("select * from " + tableName + " order by _id limit " + limit + " offset " + offset, null);
        List<MessageBean> messageBeans = parseCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return messageBeans;
    }

    public int count() {
        int i = 0;
        SQLiteDatabase db = new DatabaseHelper(Xutils.getContext()).getReadableDatabase();
        // Counts by stepping the cursor through every row of the table.
        Cursor cursor = db.rawQuery("select * from " + tableName, null);
        while (cursor != null && cursor.moveToNext()) {
            i++;
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return i;
    }

    private List<MessageBean> parseCursor(Cursor cursor) {
        List<MessageBean> messageBeans = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            String src = cursor.getString(cursor.getColumnIndex("message_entity"));
            // The is_read column replaces the value inside the stored JSON, so the column is what
            // decides read state on load.
            int read = cursor.getInt(cursor.getColumnIndex("is_read"));
            MessageBean messageBean = JsonUtils.json2Bean(src, MessageBean.class);
            messageBean.is_read = read;
            messageBeans.add(messageBean);
        }
        return messageBeans;
    }

    private void onInit() {
    }

}
