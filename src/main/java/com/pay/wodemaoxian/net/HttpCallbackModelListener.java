/*
 * Generic callback: onFinish receives a finished result of type T, onError the exception that
 * replaced it.
 */
package com.pay.wodemaoxian.net;

public interface HttpCallbackModelListener<T> {
	void onFinish(T response);
	void onError(Exception e);
	
}
