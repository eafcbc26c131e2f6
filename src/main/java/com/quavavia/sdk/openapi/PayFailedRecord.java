/*
 * Immutable record of one failed payment: open id, order id, amount as text, creation time and how
 * many retries it has had.
 */
package com.quavavia.sdk.openapi;

/**
 * A payment whose server balance check failed, kept for a retry.
 */
public class PayFailedRecord {
	private final String openId;
	private final String orderId;
	private final String amount;
	private final String createTime;
	/**
	 * Fixed per record, so a retry with a higher count needs a new record.
	 */
	private final int retryCount;

	/**
	 * Starts a fresh record with no creation time and zero retries.
	 */
	public PayFailedRecord(String openId, String orderId, String amount) {
		this(openId, orderId, amount, null, 0);
	}

	public PayFailedRecord(String openId, String orderId, String amount, String createTime, int retryCount) {
		this.openId = openId;
		this.orderId = orderId;
		this.amount = amount;
		this.createTime = createTime;
		this.retryCount = retryCount;
	}

	public String getOpenId() {
		return openId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * Milliseconds since the epoch, as stored.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public int getRetryCount() {
		return retryCount;
	}
}
