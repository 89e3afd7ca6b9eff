/*
 * Opens the SQLite database xiji at schema version 2 through one shared helper. onCreate builds
 * the download_history and paystatus tables, and onUpgrade adds paystatus to databases that were
 * created at an older version.
 */
package com.talvano.audioguide.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper mInstance = null;
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on devices whose database has a
	 * lower version.
	 */
	private static final int DATABASE_VERSION = 2 ;
    
	// 下载历史记录表
	private static final String CREATE_TABLE_DW_HISTORY = "CREATE TABLE download_history" +
			" ( id INTEGER NOT NULL DEFAULT 1 PRIMARY KEY AUTOINCREMENT, rel_id TEXT, title TEXT, file_name TEXT, address TEXT, " +
			"img_url TEXT, price TEXT, count TEXT, pay_state INTEGER, download_pb integer, creat_time TEXT);" ;
    
    // 已付款记录表
    private static final String CREATE_TABLE_PAY_STATUS = "CREATE TABLE IF NOT EXISTS paystatus" +
            " ( id INTEGER NOT NULL DEFAULT 1 PRIMARY KEY AUTOINCREMENT, rel_id TEXT, pay_state INTEGER);" ;
	/**
	 * 获取帮助类对象
	 * @param context
	 */
	protected DatabaseHelper(Context context) {
		super(context, "xiji", null, DATABASE_VERSION );
	}
    
    /**
     * 单例模式
     * @param context
     */
    public static synchronized DatabaseHelper getInstance (Context context) {
        if(mInstance == null) {
            // Only the context from the first call is kept; later callers get this same helper
            // whatever context they pass.
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }
    
    /**
     * 关闭SQLite
     */
    public static synchronized void destoryInstance () {
        if(mInstance != null) {
            mInstance.close();
        }
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建下载历史记录表
		db.execSQL(CREATE_TABLE_DW_HISTORY);
        // 创建付款记录表
		db.execSQL(CREATE_TABLE_PAY_STATUS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// paystatus is created with IF NOT EXISTS, so this step is harmless on any version change;
		// download_history is left as it is.
		if( oldVersion != newVersion ){
            // 创建付款记录表
            db.execSQL(CREATE_TABLE_PAY_STATUS);
		}
	}

}
