package com.evnevo.AndroidApp;

import com.evnevo.Tools.Net.NetUtil;

/**
 * A taker whose data is the answer of an HTTP GET, turned into K by dataProcess.
 */
public abstract class _AbstractHTTPTaker<K> extends _AbstractTaker<K> {

	/** Whether the answer is cached with its ETag / Last-Modified (file-cached subclasses). */
	protected boolean HTTP_USEETAG = true;

	public _AbstractHTTPTaker(_AbstractResourceTaker rt) {
		super(rt);
	}

	protected abstract String getHTTPUrl(String strLang);

	protected abstract K dataProcess(String strLang, String strData) throws Exception;

	/** Reads the answer as text and hands it to dataProcess(String, String). */
	protected K dataProcess(String strLang, NetUtil.InputStreamHTTPResult result) throws Exception {
		return dataProcess(strLang, result.getDataAsString());
	}

	protected int getHTTPTimeout() {
		return _AbstractResourceTaker.HTTP_TIMEOUT;
	}

	/** Called just before the request. */
	protected void processHttpCallBegin() {
	}

	/** Called when the answer (of the given size) has arrived. */
	protected void processHttpCallResponsed(long lngDataLength) {
	}

	@Override
	protected K loadingData(String strLang) throws Exception {
		processHttpCallBegin();
		NetUtil.InputStreamHTTPResult result = NetUtil.getResultInputStreamExtend(getHTTPUrl(strLang), null, null,
				getHTTPTimeout(), null, null, "UTF-8", rt.getUserAgent());
		processHttpCallResponsed(result.getDataLength());
		isSetDataLang = false;
		isSetDataCreationTime = false;
		return dataProcess(strLang, result);
	}
}
