/*
 * Opens a SQLite file that stores events as rows of id, data and time text in one table, and
 * creates that table when the file is first made.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Event 정보를 저장하기 위한 DB
 *
 */
class EventHistoryDb extends SQLiteOpenHelper {
	
	/** DB 이름, 테이블명, 버전 */
	private static final String DB_NAME = "sspatcher.db";
	private static final String EVENT_TABLE = "event";
	private static final int DB_VERSION = 2;

	public static final int ActDelete = 1;
	public static final int ActInsert = 2;
	public static final int ActUpdate = 3;
	public static final int ActInsertOrUpdate = 4;

	public EventHistoryDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Returns the table name, not the file name.
	 */
	public static String getEventHistoryDBName() {
		return EVENT_TABLE;
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format("CREATE TABLE %s ( _event_Id TEXT, _data TEXT, _attime TEXT );", EVENT_TABLE));
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
    }

	/**
	 * Any version change drops the table and recreates it empty, so stored events are discarded
	 * rather than migrated.
	 */
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);
		onCreate(db);
	}
}
