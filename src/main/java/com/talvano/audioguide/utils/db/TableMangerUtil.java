/*
 * Stores download records for guides in the download_history table, keyed by rel_id, with every
 * method working on an SQLiteDatabase the caller passes in. The update methods first look the
 * record up through getDownloadedList and then either update or insert, so the rows that reader
 * returns decide which path they take. Readers sort by creat_time, newest first. All methods are
 * synchronized on the instance, so calls are serialized only among callers sharing one
 * TableMangerUtil object.
 */
package com.talvano.audioguide.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvano.audioguide.activity.myGuide.GuideInfo;
import com.talvano.audioguide.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class TableMangerUtil {
    private static final String TABLE_DOWNLOAD_LIST = "download_history";
    private static final String TABLE_PAYSTATUS = "download_history";

    private static final String REL_ID = "rel_id";
    private static final String TITLE = "title";
    private static final String FILE_NAME = "file_name";
    private static final String ADDRESS = "address";
    private static final String IMG_URL = "img_url";
    private static final String PRICE = "price";
    private static final String PAY_STATE = "pay_state";
    private static final String DOWNLOAD_PB = "download_pb" ;
    private static final String CREAT_TIME = "creat_time";

    /**
     * 插入一条下载
     *
     * @param guideInfo
     */
    public synchronized long insertDownloadedList(SQLiteDatabase db, GuideInfo guideInfo) {

        // Copies each GuideInfo field the table stores, with getSub going into the address column.
        ContentValues values = new ContentValues();
        values.put(REL_ID, guideInfo.getId());
        values.put(TITLE, guideInfo.getName());
        values.put(FILE_NAME, guideInfo.getFileName());
        values.put(ADDRESS, guideInfo.getSub());
        values.put(IMG_URL, guideInfo.getImgUrl());
        values.put(PRICE, guideInfo.getPrice());
        values.put(PAY_STATE, guideInfo.getPayState());
        values.put(DOWNLOAD_PB, guideInfo.getDownloadPb());

        // creat_time is a zero-padded yyyy-MM-dd HH:mm:ss string, so sorting it as text gives the
        // same order as sorting by time, which the ORDER BY queries below rely on.
        String time = CommonUtil.dateFormat(null,
                "yyyy-MM-dd HH:mm:ss");
        values.put(CREAT_TIME, time);

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        long res = db.insert(TABLE_DOWNLOAD_LIST, null, values);

        return res;
    }

    /**
     * 删除所有下载历史记录
     */
    public synchronized long deleteDownloadedList(SQLiteDatabase db) {
        long count = 0 ;
        // A null where clause removes every row; the -1 check keeps the returned count from going
        // negative.
        count = db.delete(TABLE_DOWNLOAD_LIST, null, null);
        if(count == -1) {
            count = 0 ;
        }

        return count;
    }


    /**
     * 根据ID 删除下载记录
     *
     * @param id
     */
    public synchronized long deleteById(SQLiteDatabase db, String id) {
        long count;
        // rel_id is not unique in the schema, so every row with this id is removed; id is bound to
        // the placeholder rather than joined into the SQL text.
        String where = REL_ID + " = ?";
        String[] whereValue = {id};
        count = db.delete(TABLE_DOWNLOAD_LIST, where, whereValue);
        if(count == -1) {
            count = 0 ;
            Log.e("DBUtil---deleteById", "删除完成插入失败");
        }
        return count;
    }

    /**
     * 获取下载记录列表，relId 为空时获取全部
     */
    public synchronized List<GuideInfo> getDownloadedList(SQLiteDatabase db, String relId) {

        String sql = "select * from " + TABLE_DOWNLOAD_LIST;

        // The argument array must match the ? placeholders: with a relId it holds one value, and
        // without one it becomes null because the query then has no where clause.
        String[] relIdArray = {relId};
        if (!CommonUtil.isEmptyOrNull(relId)) {
            sql = sql + " where "
                    + REL_ID + " = ?" + " order by " + CREAT_TIME + " DESC";
        } else {
            relIdArray = null;
            sql = sql + " order by " + CREAT_TIME + " DESC";
        }

        Cursor cursor = db.rawQuery(sql, relIdArray);
        List<GuideInfo> guideInfoList = new ArrayList<>();
        while (cursor.moveToNext()) {

            String  title;
            // Rows with an empty title are skipped, so callers that test the list size treat a
            // rel_id that has only title-less rows as absent.
            if (!CommonUtil.isEmptyOrNull(cursor.getString(cursor
                    .getColumnIndex(TITLE)))) {
                GuideInfo guideInfo = new GuideInfo();
                guideInfo.setId(cursor.getString(cursor
                        .getColumnIndex(REL_ID)));

                title = cursor.getString(cursor.getColumnIndex(TITLE));
                guideInfo.setName(title);
                guideInfo.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
                guideInfo.setSub(cursor.getString(cursor
                        .getColumnIndex(ADDRESS)));
                guideInfo.setImgUrl(cursor.getString(cursor
                        .getColumnIndex(IMG_URL)));
                guideInfo.setPrice(cursor.getString(cursor
                        .getColumnIndex(PRICE)));
                guideInfo.setDownloadPb(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_PB)));
                guideInfo.setPayState(cursor.getInt(cursor
                        .getColumnIndex(PAY_STATE)));

                guideInfoList.add(guideInfo);
            }
        }
        cursor.close();
        return guideInfoList;
    }


    /**
     * 更新 下载数据
     *
     * @param guideInfo
     */
    public synchronized void updateDownloadedList(SQLiteDatabase db, GuideInfo guideInfo) {

        // Works as an upsert: with no titled row for this id the record is inserted, otherwise
        // every row with the id is overwritten.
        List<GuideInfo> downloadedList = getDownloadedList(db, guideInfo.getId());

        if (downloadedList.size() == 0) {

            insertDownloadedList(db, guideInfo);

        } else {
            // Unlike insertDownloadedList this leaves file_name out, so an update keeps the stored
            // file name; creat_time is refreshed, which moves the record to the top of the
            // newest-first lists.
            ContentValues values = new ContentValues();

            values.put(REL_ID, guideInfo.getId());
            values.put(TITLE, guideInfo.getName());
            values.put(ADDRESS, guideInfo.getSub());
            values.put(IMG_URL, guideInfo.getImgUrl());
            values.put(PRICE, guideInfo.getPrice());
            values.put(DOWNLOAD_PB, guideInfo.getDownloadPb());
            values.put(PAY_STATE, guideInfo.getPayState());


            String time = CommonUtil.dateFormat(null,
                    "yyyy-MM-dd HH:mm:ss");
            values.put(CREAT_TIME, time);

            String where = REL_ID + " = ?";
            String[] whereValue = {guideInfo.getId()};

            db.update(TABLE_DOWNLOAD_LIST, values, where,
                    whereValue);


        }
    }

    /**
     * 更新 付款状态
     *
     */
    public synchronized void updatePayStatus(SQLiteDatabase db, String relId, int payState) {

        // Either path changes pay_state only for rows matching relId; the lookup decides between
        // updating those rows and adding a new one.
        List<GuideInfo> downloadedList = getDownloadedList(db, relId);

        if (downloadedList.size() > 0) {
            ContentValues values = new ContentValues();
            values.put(PAY_STATE, payState);
            // 更新付款状态
            String where = REL_ID + " = ?";
            String[] whereValue = {relId};
            db.update(TABLE_DOWNLOAD_LIST, values, where, whereValue);

        } else { // 插入新纪录
            // The new row carries only rel_id, pay_state and creat_time, with no title, so the
            // list readers in this class skip it; getPayStatus and setDownloadProgress still reach
            // it.
            ContentValues values = new ContentValues();
            values.put(REL_ID, relId);
            values.put(PAY_STATE, payState);
            String time = CommonUtil.dateFormat(null, "yyyy-MM-dd HH:mm:ss");
            values.put(CREAT_TIME, time);

            db.insert(TABLE_DOWNLOAD_LIST, null, values);
        }
    }

    /**
     * 更新 下载状态
     *
     */
    public synchronized void updateDownloadStatus(SQLiteDatabase db, String relId, long downloadPb) {

        List<GuideInfo> downloadedList = getDownloadedList(db, relId);

        // Only updates: when no titled row exists for relId, nothing is written.
        if (downloadedList.size() > 0) {
            ContentValues values = new ContentValues();
            values.put(DOWNLOAD_PB, downloadPb);

            // 更新下载状态
            String where = REL_ID + " = ?";
            String[] whereValue = {relId};
            db.update(TABLE_DOWNLOAD_LIST, values, where, whereValue);

        }
    }

    /**
     * 获取 下载数据
     * @param guideId
     */
    public synchronized GuideInfo getDownloadGuideInfo(SQLiteDatabase db, String guideId) {

        // Same filter and ordering as getDownloadedList, with the same rule that an empty guideId
        // drops the filter.
        String sql = "select * from " + TABLE_DOWNLOAD_LIST;

        String[] relIdArray = {guideId};
        if (!CommonUtil.isEmptyOrNull(guideId)) {
            sql = sql + " where "
                    + REL_ID + " = ?" + " order by " + CREAT_TIME + " DESC";
        } else {
            relIdArray = null;
            sql = sql + " order by " + CREAT_TIME + " DESC";
        }

        Cursor cursor = db.rawQuery(sql, relIdArray);
        // A GuideInfo is returned even when nothing matches, holding only its default values.
        GuideInfo guideInfo = new GuideInfo();
        // Each titled row overwrites the same object in turn, so with newest-first ordering the
        // oldest titled row wins. With an empty guideId, for example, the result is the oldest
        // titled record in the whole table.
        while (cursor.moveToNext()) {

            String  title;
            if (!CommonUtil.isEmptyOrNull(cursor.getString(cursor
                    .getColumnIndex(TITLE)))) {

                guideInfo.setId(cursor.getString(cursor
                        .getColumnIndex(REL_ID)));

                title = cursor.getString(cursor.getColumnIndex(TITLE));
                guideInfo.setName(title);

                guideInfo.setSub(cursor.getString(cursor
                        .getColumnIndex(ADDRESS)));
                guideInfo.setImgUrl(cursor.getString(cursor
                        .getColumnIndex(IMG_URL)));
                guideInfo.setPrice(cursor.getString(cursor
                        .getColumnIndex(PRICE)));

                guideInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex(FILE_NAME)));

                guideInfo.setDownloadPb(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_PB)));
                guideInfo.setPayState(cursor.getInt(cursor
                        .getColumnIndex(PAY_STATE)));
            }
        }
        cursor.close();
        return guideInfo;
    }

    /**
     * 获取 下载数据
     * @param fileName
     */
    public synchronized GuideInfo getDownloadGuideInfoByFileName(SQLiteDatabase db, String fileName) {

        // Same lookup as getDownloadGuideInfo, but matched on file_name, with the same
        // oldest-row-wins and empty-result behaviour.
        String sql = "select * from " + TABLE_DOWNLOAD_LIST;

        String[] relIdArray = {fileName};
        if (!CommonUtil.isEmptyOrNull(fileName)) {
            sql = sql + " where "
                    + FILE_NAME + " = ?" + " order by " + CREAT_TIME + " DESC";
        } else {
            relIdArray = null;
            sql = sql + " order by " + CREAT_TIME + " DESC";
        }

        Cursor cursor = db.rawQuery(sql, relIdArray);
        GuideInfo guideInfo = new GuideInfo();
        while (cursor.moveToNext()) {

            String  title;
            if (!CommonUtil.isEmptyOrNull(cursor.getString(cursor
                    .getColumnIndex(TITLE)))) {

                guideInfo.setId(cursor.getString(cursor
                        .getColumnIndex(REL_ID)));

                title = cursor.getString(cursor.getColumnIndex(TITLE));
                guideInfo.setName(title);

                guideInfo.setSub(cursor.getString(cursor
                        .getColumnIndex(ADDRESS)));
                guideInfo.setImgUrl(cursor.getString(cursor
                        .getColumnIndex(IMG_URL)));
                guideInfo.setPrice(cursor.getString(cursor
                        .getColumnIndex(PRICE)));

                guideInfo.setFileName(cursor.getString(cursor
                        .getColumnIndex(FILE_NAME)));

                guideInfo.setDownloadPb(cursor.getLong(cursor.getColumnIndex(DOWNLOAD_PB)));
                guideInfo.setPayState(cursor.getInt(cursor
                        .getColumnIndex(PAY_STATE)));
            }
        }
        cursor.close();
        return guideInfo;
    }

    /**
     * 获取 relId
     * @param fileName
     */
    public synchronized String getRelId(SQLiteDatabase db, String fileName) {

        // There is no ORDER BY, so when several rows share a file name the one returned is
        // whichever SQLite yields first. An empty fileName drops the filter and reads the first
        // row of the whole table.
        String sql = "select rel_id" + " from " + TABLE_DOWNLOAD_LIST;

        String[] relIdArray = {fileName};
        if (!CommonUtil.isEmptyOrNull(fileName)) {
            sql = sql + " where "
                    + FILE_NAME + " = ?" ;
        } else {
            relIdArray = null;
        }

        Cursor cursor = db.rawQuery(sql, relIdArray);
        // Stays empty when no row matches.
        String relId = "" ;
        if (cursor.moveToNext()) {
            relId = cursor.getString(cursor
                    .getColumnIndex(REL_ID));
        }
        cursor.close();
        return relId;
    }

    /**
     * 获取 付款状态
     *
     */
    public synchronized int getPayStatus(SQLiteDatabase db, String relId) {

        // relId is always bound here, with no empty check like the readers above.
        String sql = "select pay_state" + " from " + TABLE_DOWNLOAD_LIST;

        String[] relIdArray = {relId};
        sql = sql + " where "
                + REL_ID + " = ?" ;

        Cursor cursor = db.rawQuery(sql, relIdArray);
        // Returns 0 when no row matches. This read does not skip title-less rows, so it sees pay
        // states stored by the insert path of updatePayStatus.
        int payStatus = 0 ;
        if (cursor.moveToNext()) {
            payStatus = cursor.getInt(cursor
                    .getColumnIndex(PAY_STATE));
        }
        cursor.close();
        return payStatus;
    }

    /**
     * 设置 下载进度
     *
     */
    public synchronized void setDownloadProgress(SQLiteDatabase db, String relId, long progress) {

            // Plain update with no existence check: an unknown relId changes nothing, and
            // title-less rows are updated too.
            ContentValues values = new ContentValues();
            values.put(DOWNLOAD_PB, progress);
            // 更新下载进度
            String where = REL_ID + " = ?";
            String[] whereValue = {relId};
            db.update(TABLE_DOWNLOAD_LIST, values, where, whereValue);

    }
}
