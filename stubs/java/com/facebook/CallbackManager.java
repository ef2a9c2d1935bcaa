// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager. The stand-in LoginManager signs in without
 * a sign-in screen, so no activity result is ever its own: onActivityResult handles none.
 */
public interface CallbackManager {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
