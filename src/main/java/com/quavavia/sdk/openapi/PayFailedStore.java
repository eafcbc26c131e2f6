/*
 * A process-wide singleton over PayFailedDbHelper with package-private insert, query-all, delete,
 * lookup and count-increment operations on the failed-order table. Each operation opens the
 * writable database and catches SQLException, printing the stack trace and returning a default
 * (-1, null or false) instead of throwing. The table has no unique constraint on order id, so
 * callers check hasOrder before insert to keep one row per order.
 */
package com.quavavia.sdk.openapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavavia.sdklib.utils.IOUtils;
import com.quavavia.sdklib.utils.LLLog;
import com.quavavia.sdklib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PayFailedStore {
	
	private static PayFailedStore instance;
	private PayFailedDbHelper dbHelper;
	private final String tag = getClass().getSimpleName();
	
	private PayFailedStore(Context context){
		dbHelper = new PayFailedDbHelper(context);
	}
	
	/**
	 * Keeps the application context, so a passed Activity is not held. The context given on later
	 * calls is ignored once the instance exists.
	 */
	static PayFailedStore getInstance(Context context){
		if(null == instance){
			synchronized (PayFailedStore.class) {
				if(null == instance)
					instance = new PayFailedStore(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	long insert(PayFailedRecord failedRecord){
		// -1 is also what SQLiteDatabase.insert returns on failure, so a null record, an exception
		// and a failed insert all give the same result.
		long resultId = -1;	
		if(null != failedRecord){
			try {
				SQLiteDatabase dbManager = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put(PayFailedDbHelper.openid, failedRecord.getOpenId());
				cv.put(PayFailedDbHelper.orderid, failedRecord.getOrderId());
				cv.put(PayFailedDbHelper.amount, failedRecord.getAmount());
				// count is not set, so the column default of 0 applies. The time is stored as
				// epoch milliseconds in text.
				cv.put(PayFailedDbHelper.create_time, String.valueOf(System.currentTimeMillis()));			
				resultId = dbManager.insert(PayFailedDbHelper.TABLE_NAME, null, cv);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return resultId;
	}
	
	List<PayFailedRecord> queryAll(){
		// Stays null, not an empty list, when the table has no rows or the query fails, so callers
		// must check for null.
		List<PayFailedRecord> failedRecords = null;
		Cursor c = null;
		try {
			SQLiteDatabase dbManager = dbHelper.getWritableDatabase();			 
			 StringBuffer select = new StringBuffer();
			 select.append("SELECT * FROM ").append(PayFailedDbHelper.TABLE_NAME);
			 c = dbManager.rawQuery(select.toString(), null);

			if(null != c && c.getCount() > 0){
				LLLog.e(tag, "ysdk getPayFailedLists not null");
				failedRecords = new ArrayList<PayFailedRecord>();
				while(c.moveToNext()){
					// Columns are looked up by name, so their order in the table does not matter.
					failedRecords.add(new PayFailedRecord(c.getString(c.getColumnIndex(PayFailedDbHelper.openid)), c.getString(c.getColumnIndex(PayFailedDbHelper.orderid)), 
						c.getString(c.getColumnIndex(PayFailedDbHelper.amount)), c.getString(c.getColumnIndex(PayFailedDbHelper.create_time)),
						c.getInt(c.getColumnIndex(PayFailedDbHelper.count))));
				}
			}
			IOUtils.closeCursor(c);
		} catch (SQLException e) {
			e.printStackTrace();
			failedRecords = null;
		}
		return failedRecords;
	}
	
	/**
	 * Ids that StringUtils.isEmpty rejects do nothing. Otherwise every row with that order id is
	 * removed.
	 */
	void deleteByOrderId(String orderId){
		if(!StringUtils.isEmpty(orderId)){
			try {
				SQLiteDatabase dbManager = dbHelper.getWritableDatabase();
				 StringBuffer delete = new StringBuffer();
				 delete.append(PayFailedDbHelper.orderid).append("=?");
				 dbManager.delete(PayFailedDbHelper.TABLE_NAME, delete.toString(), new String[]{orderId});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True as soon as one row matches. False for rejected ids or on an SQL error.
	 */
	boolean hasOrder(String orderId){
		boolean result = false;
		Cursor c = null;
		if(!StringUtils.isEmpty(orderId)){
			try {
				StringBuffer select = new StringBuffer();
				SQLiteDatabase dbManager = dbHelper.getWritableDatabase();
				select.append("SELECT * FROM ")
					  .append(PayFailedDbHelper.TABLE_NAME)
					  .append(" WHERE ")
					  .append(PayFailedDbHelper.orderid).append("=?");
				c = dbManager.rawQuery(select.toString(), new String[]{orderId});
				if(null != c && c.moveToNext()){
					result = true;
				}
				IOUtils.closeCursor(c);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return result;
		}
		return result;
	}
	
	void incrementCount(String orderId){
		if(!StringUtils.isEmpty(orderId)){
			try {
				SQLiteDatabase dbManager = dbHelper.getWritableDatabase();
				StringBuffer sb = new StringBuffer();
				sb.append("UPDATE ").append(PayFailedDbHelper.TABLE_NAME)
				   .append(" SET ").append(PayFailedDbHelper.count).append("=").append(PayFailedDbHelper.count).append("+1")
				   .append(" WHERE ").append(PayFailedDbHelper.orderid).append("=?");
				 // The increment happens inside one UPDATE statement instead of a read-then-write,
				 // and the order id is a bound argument. An unknown id updates no rows.
				 dbManager.execSQL(sb.toString(), new Object[]{orderId});
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
