/*
 * Callback pair: onFinish receives a finished byte array result, onError the exception that
 * replaced it.
 */
package com.pay.wodemaoxian.net;

public interface HttpCallbackBytesListener {
	void onFinish(byte[] response);
	void onError(Exception e);
}
