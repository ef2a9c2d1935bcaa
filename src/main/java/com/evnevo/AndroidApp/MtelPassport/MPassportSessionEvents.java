/*
 * Acts as a static hub for passport events. Screens register listeners, and the passport code
 * calls the on… methods. Each of those methods passes its event to every listener registered at
 * that moment, in the order they were added. There is no instance state: all callers share the two
 * lists.
 */
package com.evnevo.AndroidApp.MtelPassport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passport login and logout events. Screens add and remove their listeners on the UI thread while
 * the plug-in fires events from its worker threads, so the lists are copy-on-write.
 */
public class MPassportSessionEvents {

	public interface AuthListener {
		public void onAuthSucceed(_InterfaceMPassportRT mpp, String mediaType);
		public void onAuthFail(_InterfaceMPassportRT mpp, Exception error);
	}

	public interface LogoutListener {
		public void onLogoutBegin(_InterfaceMPassportRT mpp);
		public void onLogoutFinish(_InterfaceMPassportRT mpp);
		public void onLogoutError(_InterfaceMPassportRT mpp, Exception error);
	}

	/**
	 * The lists are static, so a listener that is never removed stays reachable for the life of
	 * the process and keeps receiving events.
	 */
	private static final List<AuthListener> ltAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static final List<LogoutListener> ltLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		// Adding the same listener twice makes it hear each event twice; one remove call drops
		// only one of those entries.
		ltAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		ltAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		ltLogoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		ltLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess(_InterfaceMPassportRT mpp, String mediaType) {
		// The loop walks a snapshot, so a listener may remove itself inside its callback, and one
		// added during the loop hears only later events. A listener that throws stops the ones
		// after it from hearing this event.
		for (AuthListener listener : ltAuthListeners)
			listener.onAuthSucceed(mpp, mediaType);
	}

	public static void onLoginError(_InterfaceMPassportRT mpp, Exception error) {
		for (AuthListener listener : ltAuthListeners)
			listener.onAuthFail(mpp, error);
	}

	public static void onLogoutBegin(_InterfaceMPassportRT mpp) {
		for (LogoutListener listener : ltLogoutListeners)
			listener.onLogoutBegin(mpp);
	}

	public static void onLogoutFinish(_InterfaceMPassportRT mpp) {
		for (LogoutListener listener : ltLogoutListeners)
			listener.onLogoutFinish(mpp);
	}

	public static void onLogoutError(_InterfaceMPassportRT mpp, Exception error) {
		for (LogoutListener listener : ltLogoutListeners)
			listener.onLogoutError(mpp, error);
	}
}
