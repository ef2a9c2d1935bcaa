// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

/**
 * Stand-in for the Facebook access token tracker: hears each change of the current token on the
 * main thread while it tracks; it starts tracking when it is made.
 */
public abstract class AccessTokenTracker {
	private boolean isTracking = false;

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		isTracking = true;
		AccessToken.addTracker(this);
	}

	public void stopTracking() {
		isTracking = false;
		AccessToken.removeTracker(this);
	}

	public boolean isTracking() {
		return isTracking;
	}
}
