// Stand-in (stubs/java) for the Facebook Android SDK, which no registry serves; not the real library.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager: the SDK's requests (the sign-in) register a
 * callback under their request code, and the activity that started one hands its activity result
 * to onActivityResult, which gives it to that callback.
 */
public interface CallbackManager {
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/** What a request registers to hear its activity result. */
	public interface Callback {
		public boolean onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	/** The manager Factory.create gives: one callback a request code. */
	public static final class Impl implements CallbackManager {
		private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

		public synchronized void registerCallback(int requestCode, Callback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Callback callback;
			synchronized (this) {
				callback = callbacks.get(requestCode);
			}
			return callback != null && callback.onActivityResult(resultCode, data);
		}
	}
}
