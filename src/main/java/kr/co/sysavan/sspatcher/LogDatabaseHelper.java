/*
 * Keeps the SQLite file that buffers web log entries: one table of status and JSON data text rows,
 * created on first open, then dropped and recreated when the schema version rises. Recreating the
 * table discards every queued row.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LogDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "weblog";
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "ssweblog.db";

    public LogDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns have no constraints, so callers address rows through SQLite's implicit
        // _rowid_.
        String query = String.format("CREATE TABLE %s ( _status TEXT, _data TEXT );", TABLE_NAME);
        db.execSQL(query);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String query = String.format("DROP TABLE IF EXISTS weblog");
        db.execSQL(query);
        onCreate(db);
    }

}
