/*
 * Callback pair: onFinish receives a finished String result, onError the exception that replaced
 * it.
 */
package com.pay.wodemaoxian.net;

public interface HttpCallbackStringListener {
	
	void onFinish(String response);
	
	void onError(Exception e);
}
