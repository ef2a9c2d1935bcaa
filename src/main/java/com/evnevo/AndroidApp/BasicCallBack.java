package com.evnevo.AndroidApp;

/**
 * Receives the result of an asynchronous call: the data, or the failure.
 */
public interface BasicCallBack<T> {
	public void recivedData(T data);

	public void onFail(Exception e);
}
