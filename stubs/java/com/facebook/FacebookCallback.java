// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

/**
 * Stand-in for the Facebook SDK's result callback.
 */
public interface FacebookCallback<RESULT> {
	public void onSuccess(RESULT result);

	public void onCancel();

	public void onError(FacebookException error);
}
