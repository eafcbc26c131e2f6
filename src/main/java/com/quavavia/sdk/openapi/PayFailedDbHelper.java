/*
 * A SQLite helper for the local table of failed payment orders. Each row holds an openid, an order
 * id, an amount, a retry count and a creation time, and PayFailedStore does the reads and writes.
 * Raising the version drops the table and builds it again, so stored orders do not survive an
 * upgrade.
 */
package com.quavavia.sdk.openapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class PayFailedDbHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_NAME = "llsdk_db_table_ysdk_p";
	
	public static final String openid = "openid";
	public static final String orderid = "orderid";
	public static final String amount = "amount";
	public static final String count = "count";
	public static final String create_time = "create_time";
	
	private final String tag = getClass().getSimpleName();

	public PayFailedDbHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	public PayFailedDbHelper(Context context) {
		// Default file name and version. Opening with a higher version than the one on disk runs
		// onUpgrade.
		this(context, "llsdk_db_ysdk.db", 2);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {	
		StringBuffer create = new StringBuffer();
		create.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
			.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(openid).append(" VARCHAR(255), ")
			.append(orderid).append(" VARCHAR(255), ")
			.append(amount).append(" VARCHAR(50), ")
			.append(count).append(" INTEGER DEFAULT `0`, ")
			.append(create_time).append(" VARCHAR(13))");
		db.execSQL(create.toString());
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration: any version increase deletes every stored failed order before the table is
		// recreated.
		if(newVersion > oldVersion){
			StringBuffer drop = new StringBuffer();
			drop.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
			db.execSQL(drop.toString());
			
			onCreate(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Defers to SQLiteOpenHelper, whose default downgrade handling throws instead of opening
		// the database.
		super.onDowngrade(db, oldVersion, newVersion);
	}

}
