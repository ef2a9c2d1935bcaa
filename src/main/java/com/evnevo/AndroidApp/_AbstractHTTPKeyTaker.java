/*
 * Loads data per key on a new thread and keeps the result with the time it was made and the
 * language it was asked in. getData answers at once from those maps while the data is fresh and,
 * when required, in the current language. Otherwise it queues the caller, and only the first
 * caller for a key starts a load. When the load ends, the worker stamps time and language, stores
 * the data, then empties that key's queue and calls every queued callback.
 */
package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.Tools.Net.NetUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Like _AbstractHTTPTaker, for data that comes in several pieces told apart by a key I (null is
 * a key too): each key has its own data, creation time, language and running load.
 *
 * @param <D> data type
 * @param <I> key type
 */
public abstract class _AbstractHTTPKeyTaker<D, I> {

	public static boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;

	protected _AbstractResourceTaker rt;
	protected boolean HTTP_USEETAG = true;
	/**
	 * loadingData sets this to false for the key before dataProcess runs; if it is true when the
	 * load ends, the stored creation time is not replaced.
	 */
	protected Map<I, Boolean> isSetDataCreationTime = new HashMap<I, Boolean>();

	private Map<I, D> mpCurrentData = new HashMap<I, D>();
	private Map<I, Calendar> mpCreationTime = new HashMap<I, Calendar>();
	private Map<I, String> mpDataLang = new HashMap<I, String>();
	/**
	 * A key is present only while a load for it runs; its vector holds the callers waiting on that
	 * load.
	 */
	private Map<I, Vector<BasicCallBack<D>>> mpCallBack = new HashMap<I, Vector<BasicCallBack<D>>>();

	public _AbstractHTTPKeyTaker(_AbstractResourceTaker rt) {
		this.rt = rt;
	}

	protected abstract String getHTTPUrl(String strLang, I objKey);

	protected abstract D dataProcess(String strLang, I objKey, String strData) throws Exception;

	protected abstract String getDataKeyPrefix(I objKey);

	protected abstract boolean isExpired(Calendar gcDataCreationTime, I objKey);

	protected abstract boolean isRequiredLang();

	protected int getHTTPTimeout(I objKey) {
		return _AbstractResourceTaker.HTTP_TIMEOUT;
	}

	/** @return true when a load was started, false when answered from the kept data */
	public boolean getData(final I objKey, BasicCallBack<D> cb) {
		D data;
		Calendar gc;
		String strLang;
		// Reads a consistent snapshot under the lock, then calls the subclass checks outside it.
		synchronized (this) {
			data = mpCurrentData.get(objKey);
			gc = mpCreationTime.get(objKey);
			strLang = mpDataLang.get(objKey);
		}
		if (data != null && gc != null && !isExpired(gc, objKey)
				&& (!isRequiredLang() || rt.getCurrentLang().equals(strLang))) {
			cb.recivedData(data);
			return false;
		}
		synchronized (this) {
			Vector<BasicCallBack<D>> vt = mpCallBack.get(objKey);
			// A load for this key is already running, so the caller just waits on it.
			if (vt != null) {
				vt.add(cb);
				return true;
			}
			vt = new Vector<BasicCallBack<D>>();
			vt.add(cb);
			mpCallBack.put(objKey, vt);
		}
		// The language is read before the thread starts, so the data is recorded under the
		// language it was asked in.
		final String strCurrentLang = rt.getCurrentLang();
		new Thread(getClass().getName()) {
			@Override
			public void run() {
				D newData;
				try {
					newData = loadingData(strCurrentLang, objKey);
				} catch (Exception e) {
					if (ISDEBUG) Log.d(_AbstractHTTPKeyTaker.this.getClass().getName(), "loadingData fail", e);
					// Removing the queue lets the next getData for this key start a fresh load;
					// callbacks run outside the lock.
					for (BasicCallBack<D> c : takeCallBacks(objKey)) c.onFail(e);
					return;
				}
				synchronized (_AbstractHTTPKeyTaker.this) {
					// A missing entry counts as false, so the time is stamped now.
					if (!Boolean.TRUE.equals(isSetDataCreationTime.get(objKey))) {
						mpCreationTime.put(objKey, Calendar.getInstance());
						isSetDataCreationTime.put(objKey, true);
					}
					mpDataLang.put(objKey, strCurrentLang);
				}
				setCurrentData(objKey, newData);
				for (BasicCallBack<D> c : takeCallBacks(objKey)) c.recivedData(newData);
			}
		}.start();
		return true;
	}

	private synchronized List<BasicCallBack<D>> takeCallBacks(I objKey) {
		Vector<BasicCallBack<D>> vt = mpCallBack.remove(objKey);
		return vt == null ? new ArrayList<BasicCallBack<D>>() : vt;
	}

	protected synchronized void setCurrentData(I objKey, D data) {
		mpCurrentData.put(objKey, data);
	}

	/** GET of getHTTPUrl, handed to dataProcess. */
	protected D loadingData(String strLang, I objKey) throws Exception {
		String strData = NetUtil.getResult(getHTTPUrl(strLang, objKey), null, getHTTPTimeout(objKey), null, null,
				"UTF-8", rt.getUserAgent());
		synchronized (this) {
			isSetDataCreationTime.put(objKey, false);
		}
		return dataProcess(strLang, objKey, strData);
	}

	/**
	 * Running loads still reach their callers, because mpCallBack is not cleared.
	 */
	public synchronized void freeMemory() {
		mpCurrentData.clear();
		mpCreationTime.clear();
		mpDataLang.clear();
		isSetDataCreationTime.clear();
	}
}
