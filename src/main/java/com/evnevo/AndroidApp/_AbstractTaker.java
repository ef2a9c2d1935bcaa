package com.evnevo.AndroidApp;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Loads one piece of data in the background and keeps it: getData answers from the kept data
 * while it is not expired (and in the current language where that matters), else loads it again.
 * Callers that ask while a load runs wait for the same load.
 */
public abstract class _AbstractTaker<K> {

	public static boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;

	protected _AbstractResourceTaker rt;
	protected boolean bnCalling = false;
	protected Vector<BasicCallBack<K>> vtCallBack = new Vector<BasicCallBack<K>>();
	protected boolean isSetDataCreationTime = false;
	protected boolean isSetDataLang = false;

	private K currentData;
	private Calendar gcDataCreationTime;
	private String strDataLang;

	public _AbstractTaker(_AbstractResourceTaker rt) {
		this.rt = rt;
	}

	protected abstract K loadingData(String strLang) throws Exception;

	protected abstract String getDataKeyPrefix();

	protected abstract boolean isRequiredLang();

	protected abstract boolean isExpired(Calendar gcDataCreationTime);

	/** @return true when a load was started (the callback is called later), false when answered now */
	public boolean getData(BasicCallBack<K> cb) {
		K data = currentData;
		if (data != null && gcDataCreationTime != null && !isExpired(gcDataCreationTime)
				&& (!isRequiredLang() || rt.getCurrentLang().equals(strDataLang))) {
			cb.recivedData(data);
			return false;
		}
		loadData(cb);
		return true;
	}

	public K getCurrentData() {
		return currentData;
	}

	protected void setCurrentData(K data) {
		currentData = data;
	}

	protected void setDataCreationTime(Calendar gc) {
		gcDataCreationTime = gc;
		isSetDataCreationTime = true;
	}

	protected void setDataLang(String strLang) {
		strDataLang = strLang;
		isSetDataLang = true;
	}

	/** Starts a load in a new thread unless one runs; cb is told when it ends. */
	protected void loadData(BasicCallBack<K> cb) {
		synchronized (this) {
			vtCallBack.add(cb);
			if (bnCalling) return;
			bnCalling = true;
		}
		final String strLang = rt.getCurrentLang();
		new Thread(getClass().getName()) {
			@Override
			public void run() {
				K newData;
				isSetDataCreationTime = false;
				isSetDataLang = false;
				try {
					newData = loadingData(strLang);
				} catch (Exception e) {
					if (ISDEBUG) Log.d(_AbstractTaker.this.getClass().getName(), "loadingData fail", e);
					onError(e);
					processFail(e);
					return;
				}
				if (!isSetDataCreationTime) setDataCreationTime(Calendar.getInstance());
				if (!isSetDataLang) setDataLang(strLang);
				setCurrentData(newData);
				processCompleted(newData);
			}
		}.start();
	}

	private List<BasicCallBack<K>> takeCallBacks() {
		synchronized (this) {
			List<BasicCallBack<K>> list = new ArrayList<BasicCallBack<K>>(vtCallBack);
			vtCallBack.clear();
			bnCalling = false;
			return list;
		}
	}

	protected void processCompleted(K data) {
		for (BasicCallBack<K> cb : takeCallBacks()) {
			cb.recivedData(data);
		}
	}

	protected void processFail(Exception e) {
		for (BasicCallBack<K> cb : takeCallBacks()) {
			cb.onFail(e);
		}
	}

	/** Called with each failure before the callbacks hear of it. */
	protected void onError(Exception e) {
	}

	public void freeMemory() {
		currentData = null;
		gcDataCreationTime = null;
		isSetDataCreationTime = false;
		isSetDataLang = false;
	}
}
