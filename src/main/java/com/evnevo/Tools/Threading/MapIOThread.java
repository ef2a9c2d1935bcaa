package com.evnevo.Tools.Threading;

import java.util.Map;

/**
 * A thread that runs kickOff on its input map; the output map, or what it threw, is kept.
 */
public abstract class MapIOThread extends Thread {

	protected Map mpInput;
	protected Map mpOutput;
	protected Throwable throwable;

	public MapIOThread(Map mpInput) {
		this.mpInput = mpInput;
	}

	public abstract Map kickOff(Map mpInput) throws Throwable;

	@Override
	public void run() {
		try {
			mpOutput = kickOff(mpInput);
		} catch (Throwable t) {
			throwable = t;
		}
	}
}
