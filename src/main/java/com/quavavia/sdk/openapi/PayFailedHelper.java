/*
 * Records and reads failed payment orders: an order id that is already stored has its count
 * raised, a new one gets a row, and loading returns every stored row.
 */
package com.quavavia.sdk.openapi;

import android.content.Context;

import java.util.List;

public class PayFailedHelper {
	
	public static void toggleFailedOrder(Context context, PayFailedRecord record){
		if(null != record){
			if(PayFailedStore.getInstance(context).hasOrder(record.getOrderId()))
				PayFailedStore.getInstance(context).incrementCount(record.getOrderId());
			else
				PayFailedStore.getInstance(context).insert(record);
		}
	}
	
	public static List<PayFailedRecord> loadFailedOrders(Context context){
		return PayFailedStore.getInstance(context).queryAll();
	}

}
